/*
 * Server-side handler for a client request that raises or lowers the placement order of one
 * inventory material on a diamond trowel held on the cursor in an open menu. The payload carries a
 * main-inventory slot index and a direction flag. handle looks up the material in that slot and
 * edits the trowel's selection data through TrowelSelectionData. It then writes the stack back as
 * the carried item so the menu resyncs to the client.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DiamondTrowelOrderPayload(int inventorySlot, boolean increment) implements CustomPacketPayload {
    public static final Type<DiamondTrowelOrderPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "diamond_trowel_order"));

    /**
     * Decoding mirrors write field for field: the slot as a VarInt, then the flag as a boolean, so
     * changing one side without the other desynchronises the stream.
     */
    public static final StreamCodec<FriendlyByteBuf, DiamondTrowelOrderPayload> STREAM_CODEC =
            CustomPacketPayload.codec(DiamondTrowelOrderPayload::write, DiamondTrowelOrderPayload::new);

    private DiamondTrowelOrderPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.inventorySlot);
        buf.writeBoolean(this.increment);
    }

    public static void handle(DiamondTrowelOrderPayload payload, IPayloadContext context) {
        // enqueueWork defers the edit so inventory and menu state are read and changed on the game
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack trowel = player.containerMenu.getCarried();
            if (!(trowel.getItem() instanceof DiamondTrowelItem)) {
                return;
            }

            // The slot index is bounds-checked against the main inventory list, and a negative or
            // out-of-range value drops the request silently.
            if (payload.inventorySlot < 0 || payload.inventorySlot >= player.getInventory().items.size()) {
                return;
            }

            ItemStack stackInSlot = player.getInventory().items.get(payload.inventorySlot);
            if (!BaseTrowelItem.isSelectableMaterial(stackInSlot)) {
                return;
            }

            if (payload.increment) {
                // A material whose stored weight is zero or below is given weight 1 before its
                // order is raised; a positive weight is left as it is.
                if (TrowelSelectionData.getWeight(trowel, stackInSlot) <= 0) {
                    TrowelSelectionData.setWeight(trowel, TrowelSelectionData.getBlockKey(stackInSlot), 1);
                }
                TrowelSelectionData.incrementOrder(trowel, stackInSlot, DiamondTrowelItem.MAX_ORDER);
            } else {
                // Lowering is skipped when the order is already 0 or less, so this handler does
                // not call decrementOrder on an order that is not positive.
                if (TrowelSelectionData.getOrder(trowel, stackInSlot) > 0) {
                    TrowelSelectionData.decrementOrder(trowel, stackInSlot);
                }
            }

            // Reassigning the carried stack and broadcasting pushes the changed trowel to the
            // client's cursor.
            player.containerMenu.setCarried(trowel);
            player.containerMenu.broadcastChanges();
        });
    }

    @Override
    public Type<DiamondTrowelOrderPayload> type() {
        return TYPE;
    }
}
