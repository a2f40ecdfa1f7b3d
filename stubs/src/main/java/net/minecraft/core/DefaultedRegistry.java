// Stand-in of the game for running the mod here.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
