/*
 * Server-side handler for the palette editor screen, editing palette settings on the main-hand
 * gradient roller or trowel. The five integers form a multiplexed command: inventorySlot picks the
 * action (-5 window position, -2 collapse an order, -3 mix mode, -4 gradient toggle, 0 and up a
 * material slot). The other fields are read differently per action, and booleans are sent as
 * weight above zero. Roller edits go to RollerPaletteData and trowel edits to TrowelSelectionData.
 * Each path that edits a stack ends by marking the player's inventory changed.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PaletteEditorPayload(int inventorySlot, int order, int weight, int gradientMode, int ditherMode) implements CustomPacketPayload {
    public static final Type<PaletteEditorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "palette_editor"));

    public static final StreamCodec<FriendlyByteBuf, PaletteEditorPayload> STREAM_CODEC =
            CustomPacketPayload.codec(PaletteEditorPayload::write, PaletteEditorPayload::new);

    /**
     * Five VarInts are read in the order write emits them.
     */
    private PaletteEditorPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(inventorySlot);
        buf.writeVarInt(order);
        buf.writeVarInt(weight);
        buf.writeVarInt(gradientMode);
        buf.writeVarInt(ditherMode);
    }

    public static void handle(PaletteEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ItemStack stack = context.player().getMainHandItem();

            // Window-position command: order picks the window, while weight and gradientMode carry
            // its two position values; ditherMode is unused here.
            if (payload.inventorySlot == -5) {
                // -2 maps to "materials", -1 to "settings", and a positive order n to "order_n" (3
                // gives "order_3"); 0, or anything below -2, gives an empty key and the request is
                // dropped.
                String windowKey = switch (payload.order) {
                    case -2 -> "materials";
                    case -1 -> "settings";
                    default -> payload.order > 0 ? "order_" + payload.order : "";
                };
                if (windowKey.isEmpty()) {
                    return;
                }
                if (stack.getItem() instanceof GradientRollerItem) {
                    RollerPaletteData.setWindowPosition(
                            stack,
                            windowKey,
                            payload.weight,
                            payload.gradientMode);
                } else if (stack.getItem() instanceof BaseTrowelItem) {
                    TrowelSelectionData.setWindowPosition(
                            stack,
                            windowKey,
                            payload.weight,
                            payload.gradientMode);
                } else {
                    return;
                }
                context.player().getInventory().setChanged();
                return;
            }

            // For the roller, gradient and dither modes are written on every non-window command,
            // before the action-specific edits.
            if (stack.getItem() instanceof GradientRollerItem) {
                RollerPaletteData.setGradientMode(stack, payload.gradientMode);
                RollerPaletteData.setDitherMode(stack, payload.ditherMode);
                // Collapse command: order names the order group, and weight above zero means
                // collapsed.
                if (payload.inventorySlot == -2) {
                    RollerPaletteData.setOrderCollapsed(stack, payload.order, payload.weight > 0);
                }

                // Slot edit accepts only a dye in that slot; weight is floored at 0 and order is
                // clamped to 0..RollerPaletteData.MAX_ORDER, so order -1 becomes 0 and an
                // oversized order becomes the maximum.
                if (payload.inventorySlot >= 0 && payload.inventorySlot < context.player().getInventory().items.size()) {
                    ItemStack slotStack = context.player().getInventory().items.get(payload.inventorySlot);
                    if (slotStack.getItem() instanceof DyeItem) {
                        RollerPaletteData.setWeight(stack, slotStack.getItem(), Math.max(0, payload.weight));
                        RollerPaletteData.setOrder(stack, slotStack.getItem(), Math.max(0, Math.min(RollerPaletteData.MAX_ORDER, payload.order)));
                    }
                }
            } else if (stack.getItem() instanceof BaseTrowelItem) {
                // Modes are written for every trowel command except a gradient toggle that
                // switches gradient off, so turning it off leaves the stored modes untouched.
                if (payload.inventorySlot != -4 || payload.weight > 0) {
                    TrowelSelectionData.setGradientMode(stack, payload.gradientMode);
                    TrowelSelectionData.setDitherMode(stack, payload.ditherMode);
                }
                if (payload.inventorySlot == -2) {
                    TrowelSelectionData.setOrderCollapsed(stack, payload.order, payload.weight > 0);
                }
                // -3 sets mix mode on when weight is above zero; -4 does the same for the gradient
                // flag.
                if (payload.inventorySlot == -3) {
                    TrowelSelectionData.setMixMode(stack, payload.weight > 0);
                }
                if (payload.inventorySlot == -4) {
                    TrowelSelectionData.setGradientEnabled(stack, payload.weight > 0);
                    if (payload.weight > 0) {
                        TrowelSelectionData.setGradientMode(stack, payload.gradientMode);
                        TrowelSelectionData.setDitherMode(stack, payload.ditherMode);
                    }
                }

                // Trowel slot edit clamps order to 1..DiamondTrowelItem.MAX_ORDER, unlike the
                // roller's lower bound of 0, so order 0 becomes 1; weight is floored at 0, and
                // both are stored together under the material's block key.
                if (payload.inventorySlot >= 0 && payload.inventorySlot < context.player().getInventory().items.size()) {
                    ItemStack slotStack = context.player().getInventory().items.get(payload.inventorySlot);
                    if (BaseTrowelItem.isSelectableMaterial(slotStack)) {
                        String key = TrowelSelectionData.getBlockKey(slotStack);
                        int targetWeight = Math.max(0, payload.weight);
                        TrowelSelectionData.setOrderWeight(stack, key, Math.max(1, Math.min(DiamondTrowelItem.MAX_ORDER, payload.order)), targetWeight);
                    }
                }
            } else {
                // Items that are neither roller nor trowel are ignored without marking the
                // inventory changed.
                return;
            }

            context.player().getInventory().setChanged();
        });
    }

    @Override
    public Type<PaletteEditorPayload> type() {
        return TYPE;
    }
}
