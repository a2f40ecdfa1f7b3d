// Stand-in of the game for running the mod here.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return CHAR_WIDTH * text.codePointCount(0, text.length());
    }
}
