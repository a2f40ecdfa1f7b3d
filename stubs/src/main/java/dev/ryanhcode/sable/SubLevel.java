// Stand-in of the game for running the mod here.
package dev.ryanhcode.sable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;

/** A box of local block positions (min to max, inclusive) shown in the world through its pose. */
public record SubLevel(BlockPos min, BlockPos max, Pose renderPose) {
    public boolean contains(Position pos) {
        return pos.x() >= this.min.getX() && pos.x() < this.max.getX() + 1
                && pos.y() >= this.min.getY() && pos.y() < this.max.getY() + 1
                && pos.z() >= this.min.getZ() && pos.z() < this.max.getZ() + 1;
    }
}
