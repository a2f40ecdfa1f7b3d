// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/** A block with its properties, their first values as default, and one state per combination. */
public class Block implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    private final SoundType soundType;
    private final boolean replaceable;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(SoundType soundType, boolean replaceable, Property<?>... properties) {
        this.soundType = soundType;
        this.replaceable = replaceable;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().get(0));
        }
        this.defaultState = this.state(values);
    }

    public Block(SoundType soundType, Property<?>... properties) {
        this(soundType, false, properties);
    }

    private BlockState state(Map<Property<?>, Comparable<?>> values) {
        return this.states.computeIfAbsent(values, key -> new BlockState(this, key));
    }

    public BlockState stateWith(Map<Property<?>, Comparable<?>> values, Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return this.state(changed);
    }

    public final BlockState defaultBlockState() {
        return this.defaultState;
    }

    public boolean isAir() {
        return false;
    }

    public boolean isReplaceable() {
        return this.replaceable;
    }

    public SoundType getSoundType() {
        return this.soundType;
    }

    @Override
    public Item asItem() {
        Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
        return item == null ? Items.AIR : item;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
            @Nullable Entity entity, ItemStack tool) {
        Item item = state.getBlock().asItem();
        // Drops are the block's own item whatever the tool or level; the game rolls the block's
        // loot table, so here stone gives stone and silk touch or fortune change nothing.
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide && !stack.isEmpty()) {
            // Spawns the stack exactly at the block centre; the game adds a small random offset
            // and drops nothing when the doTileDrops rule is off.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack));
        }
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** Axis from the clicked face, horizontal facing against the player, facing against the look, bottom slabs. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The game's base Block just returns its default state; here every block sets its axis,
        // facings and slab type itself.
        BlockState state = this.defaultState;
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            state = state.setValue(BlockStateProperties.AXIS, context.getClickedFace().getAxis());
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, context.getNearestLookingDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            state = state.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        }
        return state;
    }

    /** Turns the horizontal properties by the rotation. */
    public BlockState rotate(BlockState state, LevelAccessor level, BlockPos pos, Rotation rotation) {
        // Unlike the game, where a block keeps its state unless it overrides rotation, every block
        // here turns its facings, horizontal axis and 16-step rotation.
        int turns = rotation.ordinal();
        BlockState rotated = state;
        for (int i = 0; i < turns; i++) {
            if (rotated.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                rotated = rotated.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        rotated.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise());
            }
            if (rotated.hasProperty(BlockStateProperties.FACING)) {
                rotated = rotated.setValue(BlockStateProperties.FACING, rotated.getValue(BlockStateProperties.FACING).getClockWise());
            }
            if (rotated.hasProperty(BlockStateProperties.AXIS) && rotated.getValue(BlockStateProperties.AXIS).isHorizontal()) {
                rotated = rotated.setValue(BlockStateProperties.AXIS,
                        rotated.getValue(BlockStateProperties.AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
            if (rotated.hasProperty(BlockStateProperties.ROTATION_16)) {
                rotated = rotated.setValue(BlockStateProperties.ROTATION_16, (rotated.getValue(BlockStateProperties.ROTATION_16) + 4) % 16);
            }
        }
        return rotated;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
