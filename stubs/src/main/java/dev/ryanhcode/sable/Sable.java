// Stand-in of the game for running the mod here.
package dev.ryanhcode.sable;

/** The Sable mod as the mod reaches it by reflection: its helper over the sub-levels of each level. */
public final class Sable {
    public static final SableHelper HELPER = new SableHelper();

    private Sable() {
    }
}
