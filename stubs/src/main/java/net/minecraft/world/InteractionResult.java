// Stand-in of the game for running the mod here.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
