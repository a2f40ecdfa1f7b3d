// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    BOTTOM,
    TOP,
    DOUBLE
}
