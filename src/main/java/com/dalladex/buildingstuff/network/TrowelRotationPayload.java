/*
 * Sets the rotation mode of the trowel in the player's main hand from a var-int sent by the
 * client. The handler runs on the game thread and does nothing when the held item is not a
 * BaseTrowelItem. Before storing the index and syncing the menu, it wraps the index into the mode
 * count the trowel reports for this player and stack.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrowelRotationPayload(int rotationMode) implements CustomPacketPayload {
    public static final Type<TrowelRotationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "trowel_rotation"));
    public static final StreamCodec<FriendlyByteBuf, TrowelRotationPayload> STREAM_CODEC = CustomPacketPayload.codec(TrowelRotationPayload::write, TrowelRotationPayload::new);

    private TrowelRotationPayload(FriendlyByteBuf buffer) {
        this(buffer.readVarInt());
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(this.rotationMode);
    }

    public static void handle(TrowelRotationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getMainHandItem();
            if (!(stack.getItem() instanceof BaseTrowelItem trowel)) {
                return;
            }
            // Raising the count to at least 1 keeps floorMod from dividing by zero if the trowel
            // reports no modes; in that case every index maps to 0.
            int count = Math.max(1, trowel.getRotationModeCount(player, stack));
            // floorMod keeps the stored index in 0..count-1 even for negative input; with count 4,
            // -1 becomes 3 and 5 becomes 1.
            TrowelSelectionData.setRotationMode(stack, Math.floorMod(payload.rotationMode(), count));
            player.containerMenu.broadcastChanges();
        });
    }

    @Override
    public Type<TrowelRotationPayload> type() {
        return TYPE;
    }
}
