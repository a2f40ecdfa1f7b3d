// Stand-in of the game for running the mod here.
package net.minecraft.world.damagesource;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;

/** What caused damage: the entity responsible and the one that hit (a projectile, or the same entity). */
public class DamageSource {
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public @Nullable Entity getEntity() {
        return this.causingEntity;
    }

    public @Nullable Entity getDirectEntity() {
        return this.directEntity;
    }
}
