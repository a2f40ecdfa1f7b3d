// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with one value for each of its properties; the block keeps one instance per combination. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean isAir() {
        return this.block.isAir();
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(this.block));
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        // Ignores the context; in the game the block can decide from it, as a bottom slab does
        // when a second slab is placed into it.
        return this.block.isReplaceable();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        // Always true: every block survives anywhere here, while the game asks the block, so a
        // torch, for one, needs support.
        return true;
    }

    public SoundType getSoundType() {
        return this.block.getSoundType();
    }

    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return this.block.getSoundType();
    }

    public Collection<Property<?>> getProperties() {
        return this.values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return this.values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return this.values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!this.values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        }
        return (T) this.values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!this.values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.block);
        }
        return this.block.stateWith(this.values, property, value);
    }

    @Override
    public String toString() {
        return this.block + (this.values.isEmpty() ? "" : this.values.toString());
    }
}
