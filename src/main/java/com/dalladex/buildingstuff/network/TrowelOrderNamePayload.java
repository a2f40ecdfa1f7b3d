/*
 * Server-side handler that renames one order group on the main-hand gradient roller or trowel. The
 * payload holds an order number and a name of up to ten characters. handle checks for the roller
 * type first, then the trowel type. It passes the order and name unchanged to the matching data
 * class before marking the inventory changed.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrowelOrderNamePayload(int order, String name) implements CustomPacketPayload {
    /**
     * Caps the name in characters, both in the record and on the wire.
     */
    private static final int MAX_TITLE_LENGTH = 10;

    public static final Type<TrowelOrderNamePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "trowel_order_name"));

    public static final StreamCodec<FriendlyByteBuf, TrowelOrderNamePayload> STREAM_CODEC =
            CustomPacketPayload.codec(TrowelOrderNamePayload::write, TrowelOrderNamePayload::new);

    /**
     * Every construction path, including the buffer constructor through this(...), runs this
     * compact constructor: null becomes an empty name and longer names are cut, so "Foundations"
     * (11 characters) becomes "Foundation".
     */
    public TrowelOrderNamePayload {
        name = name == null ? "" : name.substring(0, Math.min(name.length(), MAX_TITLE_LENGTH));
    }

    private TrowelOrderNamePayload(FriendlyByteBuf buf) {
        // readUtf with the cap rejects a longer incoming string during decoding; write can use the
        // same cap because the constructor has already trimmed the name.
        this(buf.readVarInt(), buf.readUtf(MAX_TITLE_LENGTH));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.order);
        buf.writeUtf(this.name, MAX_TITLE_LENGTH);
    }

    public static void handle(TrowelOrderNamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().getMainHandItem().getItem() instanceof GradientRollerItem) {
                RollerPaletteData.setOrderName(
                        context.player().getMainHandItem(),
                        payload.order,
                        payload.name);
            } else if (context.player().getMainHandItem().getItem() instanceof BaseTrowelItem) {
                TrowelSelectionData.setOrderName(
                        context.player().getMainHandItem(),
                        payload.order,
                        payload.name);
            } else {
                return;
            }
            context.player().getInventory().setChanged();
        });
    }

    @Override
    public Type<TrowelOrderNamePayload> type() {
        return TYPE;
    }
}
