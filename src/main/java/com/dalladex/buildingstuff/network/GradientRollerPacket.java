/*
 * Server-side handler for a gradient roller area-dye request from the client. The payload carries
 * an anchor block, the drag start and end, a quick-place mode ordinal and a face id. handle
 * rebuilds the end corner by projecting it through the mode and clamping it to the roller's span
 * limit for this player. It then checks that the start sits near the anchor and that the anchor is
 * loaded and within reach. Only after these checks does it call applyDyeArea on the roller in the
 * main hand.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.compat.SableCompat;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.TrowelQuickPlaceMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GradientRollerPacket(
        BlockPos anchor,
        BlockPos from,
        BlockPos to,
        int modeOrdinal,
        int faceId) implements CustomPacketPayload {
    public static final Type<GradientRollerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "gradient_roller"));

    /**
     * Decoding reads three block positions and then two VarInts, in the same order that write
     * emits them.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientRollerPacket> STREAM_CODEC =
            CustomPacketPayload.codec(GradientRollerPacket::write, GradientRollerPacket::new);

    private GradientRollerPacket(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readBlockPos(), buf.readBlockPos(), buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.anchor);
        buf.writeBlockPos(this.from);
        buf.writeBlockPos(this.to);
        buf.writeVarInt(this.modeOrdinal);
        buf.writeVarInt(this.faceId);
    }

    public static void handle(GradientRollerPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getMainHandItem();
            if (!(stack.getItem() instanceof GradientRollerItem roller) || !(player.level() instanceof ServerLevel level)) {
                return;
            }

            TrowelQuickPlaceMode mode = TrowelQuickPlaceMode.fromOrdinal(payload.modeOrdinal);
            // from3DDataValue folds any integer onto the six faces through its absolute remainder
            // modulo 6, so an out-of-range id still yields a face.
            Direction face = Direction.from3DDataValue(payload.faceId);

            // The client's end corner is not used directly: it is projected for the mode and face,
            // then clamped to getGradientMaxSpan for this player.
            BlockPos rawTo = mode.project(payload.from, payload.to, face);
            BlockPos to = mode.clampToMaxSpan(payload.from, rawTo, face, roller.getGradientMaxSpan(player));

            // Squared distance above 4.0 means the block centres are more than 2 blocks apart; a
            // start at (0,0,0) with anchor (2,0,0) gives 4 and passes, while anchor (2,1,0) gives
            // 5 and is rejected.
            if (SableCompat.distanceSquaredWithSubLevels(
                    level, Vec3.atCenterOf(payload.from), Vec3.atCenterOf(payload.anchor)) > 4.0D) {
                return;
            }

            if (!level.isLoaded(payload.anchor) || !level.isLoaded(payload.from)
                    || !isWithinReach(level, player, payload.anchor)) {
                return;
            }

            roller.applyDyeArea(level, player, payload.from, to, mode, face);
        });
    }

    /**
     * Measures from the eye position to the block centre and allows 2 blocks beyond the player's
     * block interaction range, comparing squared values; a range of 4.5 gives 6.5, so the squared
     * limit is 42.25.
     */
    private static boolean isWithinReach(ServerLevel level, Player player, BlockPos pos) {
        double reach = player.blockInteractionRange() + 2.0D;
        return SableCompat.distanceSquaredWithSubLevels(
                level, player.getEyePosition(), Vec3.atCenterOf(pos)) <= reach * reach;
    }

    @Override
    public Type<GradientRollerPacket> type() {
        return TYPE;
    }
}
