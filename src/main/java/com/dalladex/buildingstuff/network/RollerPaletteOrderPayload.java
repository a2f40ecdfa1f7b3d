/*
 * Server-side handler that steps either the order or the weight of one dye in the palette of a
 * gradient roller held on the cursor in an open menu. The payload names a main-inventory slot plus
 * two flags. handle checks that the carried item is a roller and that the slot holds a dye, then
 * makes one of four RollerPaletteData calls. It writes the roller back as the carried stack so the
 * change reaches the client.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RollerPaletteOrderPayload(int inventorySlot, boolean increment, boolean editOrder) implements CustomPacketPayload {
    public static final Type<RollerPaletteOrderPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "roller_palette_order"));

    public static final StreamCodec<FriendlyByteBuf, RollerPaletteOrderPayload> STREAM_CODEC =
            CustomPacketPayload.codec(RollerPaletteOrderPayload::write, RollerPaletteOrderPayload::new);

    /**
     * Reads the slot as a VarInt, then increment, then editOrder, matching write; swapping the two
     * booleans on one side would turn order edits into weight edits.
     */
    private RollerPaletteOrderPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.inventorySlot);
        buf.writeBoolean(this.increment);
        buf.writeBoolean(this.editOrder);
    }

    public static void handle(RollerPaletteOrderPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack roller = player.containerMenu.getCarried();
            if (!(roller.getItem() instanceof GradientRollerItem)) {
                return;
            }

            // A negative or out-of-range slot index drops the request.
            if (payload.inventorySlot < 0 || payload.inventorySlot >= player.getInventory().items.size()) {
                return;
            }

            ItemStack stackInSlot = player.getInventory().items.get(payload.inventorySlot);
            if (!(stackInSlot.getItem() instanceof DyeItem)) {
                return;
            }

            // editOrder chooses between order and weight, and increment chooses the direction:
            // editOrder true with increment false lowers the order, while editOrder false with
            // increment true raises the weight.
            if (payload.editOrder) {
                if (payload.increment) {
                    RollerPaletteData.incrementOrder(roller, stackInSlot);
                } else {
                    RollerPaletteData.decrementOrder(roller, stackInSlot);
                }
            } else if (payload.increment) {
                RollerPaletteData.incrementWeight(roller, stackInSlot);
            } else {
                RollerPaletteData.decrementWeight(roller, stackInSlot);
            }

            // Reassigning the carried stack and broadcasting sends the edited roller to the
            // client's cursor.
            player.containerMenu.setCarried(roller);
            player.containerMenu.broadcastChanges();
        });
    }

    @Override
    public Type<RollerPaletteOrderPayload> type() {
        return TYPE;
    }
}
