// Stand-in of the game for running the mod here.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
