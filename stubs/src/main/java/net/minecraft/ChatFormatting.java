// Stand-in of the game for running the mod here.
package net.minecraft;

public enum ChatFormatting {
    GOLD,
    GRAY,
    DARK_GRAY
}
