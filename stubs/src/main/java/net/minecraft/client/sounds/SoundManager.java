// Stand-in of the game for running the mod here.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    /**
     * Only records the sound; the game plays it.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public List<SoundInstance> played() {
        return Collections.unmodifiableList(played);
    }

    public void clear() {
        played.clear();
    }
}
