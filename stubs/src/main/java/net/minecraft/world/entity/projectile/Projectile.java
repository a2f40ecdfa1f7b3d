// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.projectile;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A shot thing that remembers who shot it. */
public class Projectile extends Entity {
    private final @Nullable Entity owner;

    public Projectile(Level level, @Nullable Entity owner) {
        super(level);
        this.owner = owner;
    }

    public @Nullable Entity getOwner() {
        return this.owner;
    }
}
