// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

public enum StairsShape {
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
