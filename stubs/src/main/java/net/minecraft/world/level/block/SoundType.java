// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Keeps only the place sound; the game's also has break, step, hit and fall.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, SoundEvents.STONE_PLACE);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, SoundEvents.WOOD_PLACE);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, SoundEvents.WOOL_PLACE);
    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch;
    }

    public SoundEvent getPlaceSound() {
        return this.placeSound;
    }
}
