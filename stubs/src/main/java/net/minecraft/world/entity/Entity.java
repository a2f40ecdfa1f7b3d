// Stand-in of the game for running the mod here.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thing in a level with a position and a look (yaw and pitch in degrees). */
public abstract class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    protected final RandomSource random;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
        this.random = RandomSource.create();
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public Level level() {
        return this.level;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public Vec3 position() {
        return this.position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public float getEyeHeight() {
        // Zero here; the game takes it from the entity's size and pose.
        return 0.0F;
    }

    public Vec3 getEyePosition() {
        return this.position.add(new Vec3(0.0D, this.getEyeHeight(), 0.0D));
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(this.yRot);
        double pitch = Math.toRadians(this.xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        Vec3 look = this.getLookAngle();
        return Direction.getNearest(look.x, 0.0D, look.z);
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void discard() {
        // Only sets a flag; the game also takes the entity out of its level.
        this.removed = true;
    }
}
