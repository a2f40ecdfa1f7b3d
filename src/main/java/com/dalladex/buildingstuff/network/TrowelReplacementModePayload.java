/*
 * Carries a replacement selection mode from the client to the server and stores it on the trowel
 * in the player's main hand. The mode travels as a single var-int. The handler runs its work on
 * the game thread through enqueueWork and ignores the packet unless the held item is a
 * replacement-capable trowel. It then writes the mode into the stack and broadcasts menu changes.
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

public record TrowelReplacementModePayload(int replacementMode) implements CustomPacketPayload {
    public static final Type<TrowelReplacementModePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "trowel_replacement_mode"));
    public static final StreamCodec<FriendlyByteBuf, TrowelReplacementModePayload> STREAM_CODEC = CustomPacketPayload.codec(TrowelReplacementModePayload::write, TrowelReplacementModePayload::new);

    private TrowelReplacementModePayload(FriendlyByteBuf buffer) {
        this(buffer.readVarInt());
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(this.replacementMode);
    }

    public static void handle(TrowelReplacementModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getMainHandItem();
            if (!(stack.getItem() instanceof BaseTrowelItem trowel) || !trowel.isReplacementCapable()) {
                return;
            }
            // Any value other than REPLACEMENT_SELECTION_ALL is stored as
            // REPLACEMENT_SELECTION_MATCHING, so an unexpected int from the client (for example 7)
            // becomes MATCHING instead of being stored raw.
            int mode = payload.replacementMode() == BaseTrowelItem.REPLACEMENT_SELECTION_ALL ? BaseTrowelItem.REPLACEMENT_SELECTION_ALL : BaseTrowelItem.REPLACEMENT_SELECTION_MATCHING;
            TrowelSelectionData.setReplacementSelectionMode(stack, mode);
            // Syncs the changed main-hand stack back to the client, so the client's copy shows the
            // new mode.
            player.containerMenu.broadcastChanges();
        });
    }

    @Override
    public Type<TrowelReplacementModePayload> type() {
        return TYPE;
    }
}
