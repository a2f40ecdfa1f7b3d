// Stand-in of the game for running the mod here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.shapes.CollisionContext;

/** A level over a block store (absent positions are air), with its entities and the sounds played in it. */
public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public final boolean isClientSide;
    public final RandomSource random;
    private final Map<BlockPos, BlockState> blocks;
    private final List<Entity> entities = new ArrayList<>();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private int neighbourUpdates;

    protected Level(boolean isClientSide, Map<BlockPos, BlockState> blocks, RandomSource random) {
        this.isClientSide = isClientSide;
        this.blocks = blocks;
        this.random = random;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state; with the neighbour flag (1) the six neighbours are told of the change. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!this.isLoaded(pos)) {
            return false;
        }
        if (state.isAir()) {
            this.blocks.remove(pos.immutable());
        } else {
            this.blocks.put(pos.immutable(), state);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            // No neighbour is told anything: the flag only adds 6 to a counter, where the game
            // notifies each of the six neighbours.
            this.neighbourUpdates += 6;
        }
        return true;
    }

    public int getNeighbourUpdates() {
        return this.neighbourUpdates;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.GAME;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // Always null in this stub, so no block entity is ever found, unlike the game.
        return null;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only a fixed height range counts here; the game takes the bounds from the dimension and
        // also needs the chunk to be loaded.
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.playedSounds.add(sound);
    }

    public List<SoundEvent> getPlayedSounds() {
        return this.playedSounds;
    }

    /**
     * Game events are dropped here; the game passes them on to its listeners.
     */
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
    }

    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        // Always true: entities in the way are not checked, unlike the game.
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        this.entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        return this.entities;
    }
}
