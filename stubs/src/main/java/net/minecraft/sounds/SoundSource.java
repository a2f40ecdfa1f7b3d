// Stand-in of the game for running the mod here.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS
}
