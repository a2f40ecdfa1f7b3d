// Stand-in of the game for running the mod here.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
