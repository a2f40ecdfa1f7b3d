/*
 * Server-side handler that stores the gradient and dither modes sent by the client on the gradient
 * roller in the player's main hand. Both values are written through RollerPaletteData exactly as
 * received, and the inventory is marked changed afterwards. Any other main-hand item makes the
 * request a no-op.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RollerSettingsPayload(int gradientMode, int ditherMode) implements CustomPacketPayload {
    public static final Type<RollerSettingsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "roller_settings"));

    public static final StreamCodec<FriendlyByteBuf, RollerSettingsPayload> STREAM_CODEC =
            CustomPacketPayload.codec(RollerSettingsPayload::write, RollerSettingsPayload::new);

    /**
     * Reads the two VarInts in the order write emits them: gradient mode, then dither mode.
     */
    private RollerSettingsPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.gradientMode);
        buf.writeVarInt(this.ditherMode);
    }

    public static void handle(RollerSettingsPayload payload, IPayloadContext context) {
        // Deferred to the game thread so the stack is edited there rather than on the network
        // thread.
        context.enqueueWork(() -> {
            ItemStack stack = context.player().getMainHandItem();
            if (!(stack.getItem() instanceof GradientRollerItem)) {
                return;
            }

            RollerPaletteData.setGradientMode(stack, payload.gradientMode);
            RollerPaletteData.setDitherMode(stack, payload.ditherMode);
            context.player().getInventory().setChanged();
        });
    }

    @Override
    public Type<RollerSettingsPayload> type() {
        return TYPE;
    }
}
