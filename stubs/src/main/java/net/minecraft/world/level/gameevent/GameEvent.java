// Stand-in of the game for running the mod here.
package net.minecraft.world.level.gameevent;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(String name) {
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = new Holder.Reference<>(
            ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("game_event")),
                    ResourceLocation.withDefaultNamespace("block_place")), new GameEvent("block_place"));

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity entity, @Nullable BlockState state) {
            return new Context(entity, state);
        }
    }
}
