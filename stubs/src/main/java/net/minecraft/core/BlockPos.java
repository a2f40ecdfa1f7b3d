// Stand-in of the game for running the mod here.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
    }

    public BlockPos relative(Direction dir) {
        return this.offset(dir.getStepX(), dir.getStepY(), dir.getStepZ());
    }

    public BlockPos above() {
        return this.relative(Direction.UP);
    }
}
