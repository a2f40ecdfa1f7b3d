/*
 * An empty payload that asks the server to undo the player's most recent quick placement. It
 * writes and reads no bytes, so the packet type alone carries the request. The handler defers the
 * undo to the game thread through enqueueWork and passes only the sending player.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.BaseTrowelItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrowelUndoPayload() implements CustomPacketPayload {
    public static final Type<TrowelUndoPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "trowel_undo"));
    public static final StreamCodec<FriendlyByteBuf, TrowelUndoPayload> STREAM_CODEC = CustomPacketPayload.codec(TrowelUndoPayload::write, TrowelUndoPayload::new);

    /**
     * The buffer is not read because write puts nothing on the wire; reading here would desync the
     * stream.
     */
    private TrowelUndoPayload(FriendlyByteBuf buffer) {
        this();
    }

    private void write(FriendlyByteBuf buffer) {
    }

    public static void handle(TrowelUndoPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BaseTrowelItem.undoLastQuickPlace(context.player()));
    }

    @Override
    public Type<TrowelUndoPayload> type() {
        return TYPE;
    }
}
