// Stand-in of the game for running the mod here.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }
}
