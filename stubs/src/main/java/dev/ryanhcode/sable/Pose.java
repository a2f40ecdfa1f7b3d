// Stand-in of the game for running the mod here.
package dev.ryanhcode.sable;

import org.joml.Quaternionf;
import org.joml.Vector3d;

import net.minecraft.world.phys.Vec3;

/** Where a sub-level shows: local positions turn about the rotation point, scale, then sit at the position. */
public record Pose(Vec3 position, Vec3 rotationPoint, Vec3 scale, Quaternionf orientation) {
    public Vec3 transformPosition(Vec3 local) {
        Vec3 offset = local.subtract(this.rotationPoint);
        Vector3d turned = this.orientation.transform(
                new Vector3d(offset.x * this.scale.x, offset.y * this.scale.y, offset.z * this.scale.z));
        return this.position.add(new Vec3(turned.x, turned.y, turned.z));
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vec3 offset = world.subtract(this.position);
        Vector3d turned = this.orientation.transformInverse(new Vector3d(offset.x, offset.y, offset.z));
        return this.rotationPoint.add(new Vec3(turned.x / this.scale.x, turned.y / this.scale.y, turned.z / this.scale.z));
    }

    public Vec3 transformNormalInverse(Vec3 normal) {
        Vector3d turned = this.orientation.transformInverse(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(turned.x, turned.y, turned.z);
    }
}
