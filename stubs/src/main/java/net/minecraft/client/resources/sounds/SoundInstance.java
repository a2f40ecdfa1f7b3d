// Stand-in of the game for running the mod here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getEvent();

    float getVolume();

    float getPitch();
}
