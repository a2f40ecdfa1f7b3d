// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final EnumProperty<Direction.Axis> AXIS = new EnumProperty<>("axis", List.of(Direction.Axis.values()));
    public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = new EnumProperty<>("axis", List.of(Direction.Axis.X, Direction.Axis.Z));
    public static final DirectionProperty FACING = new DirectionProperty("facing", List.of(Direction.values()));
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final IntegerProperty ROTATION_16 = new IntegerProperty("rotation", 0, 15);
    public static final EnumProperty<StairsShape> STAIRS_SHAPE = new EnumProperty<>("shape", List.of(StairsShape.values()));
    public static final EnumProperty<SlabType> SLAB_TYPE = new EnumProperty<>("type", List.of(SlabType.values()));

    private BlockStateProperties() {
    }
}
