// Stand-in of the game for running the mod here.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
