// Stand-in of the game for running the mod here.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
