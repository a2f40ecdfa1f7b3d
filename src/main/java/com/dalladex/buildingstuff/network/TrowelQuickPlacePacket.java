/*
 * Server-side handler for a trowel quick-place drag, covering any trowel type in the main hand.
 * The payload carries the anchor, the drag start and end, a mode ordinal, a face id and the
 * selected order. handle derives the clamped end corner from the trowel's own span limit and runs
 * the distance, loaded and reach checks. It then passes everything, including the selected order,
 * to quickPlaceArea on the trowel. The flow matches the gradient roller packet, differing in the
 * span source and the extra order field.
 */
package com.dalladex.buildingstuff.network;

import com.dalladex.buildingstuff.compat.SableCompat;
import com.dalladex.buildingstuff.item.BaseTrowelItem;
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

/**
 * Sent client → server for a trowel quick-place. The server recomputes the final
 * corner from (mode, from, to, face) and clamps it to the trowel's max span itself.
 */
public record TrowelQuickPlacePacket(
        BlockPos anchor,
        BlockPos from,
        BlockPos to,
        int modeOrdinal,
        int faceId,
        int selectedOrder) implements CustomPacketPayload {
    public static final Type<TrowelQuickPlacePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "trowel_quick_place"));

    /**
     * Decoding reads three block positions, then mode, face and selected order as VarInts, in the
     * order write emits them; a new field must be added to both at the same position.
     */
    public static final StreamCodec<FriendlyByteBuf, TrowelQuickPlacePacket> STREAM_CODEC =
            CustomPacketPayload.codec(TrowelQuickPlacePacket::write, TrowelQuickPlacePacket::new);

    private TrowelQuickPlacePacket(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readBlockPos(), buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.anchor);
        buf.writeBlockPos(this.from);
        buf.writeBlockPos(this.to);
        buf.writeVarInt(this.modeOrdinal);
        buf.writeVarInt(this.faceId);
        buf.writeVarInt(this.selectedOrder);
    }

    public static void handle(TrowelQuickPlacePacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getMainHandItem();
            // Requests are ignored unless a trowel is in the main hand and the player's level is a
            // server level.
            if (!(stack.getItem() instanceof BaseTrowelItem trowel) || !(player.level() instanceof ServerLevel level)) {
                return;
            }

            TrowelQuickPlaceMode mode = TrowelQuickPlaceMode.fromOrdinal(payload.modeOrdinal);
            // Any integer face id maps to one of the six faces through its absolute remainder
            // modulo 6.
            Direction face = Direction.from3DDataValue(payload.faceId);

            BlockPos rawTo = mode.project(payload.from, payload.to, face);
            // The span limit is asked of the trowel for this specific stack, together with the
            // level's registry access.
            BlockPos to = mode.clampToMaxSpan(
                    payload.from,
                    rawTo,
                    face,
                    trowel.getQuickPlaceMaxSpan(stack, level.registryAccess()));

            // Reject packets whose start position lies too far from the anchor.
            if (SableCompat.distanceSquaredWithSubLevels(
                    level, Vec3.atCenterOf(payload.from), Vec3.atCenterOf(payload.anchor)) > 4.0D) {
                // The 4.0 threshold is squared, so it allows up to 2 blocks: a start at (1,1,1)
                // against anchor (0,0,0) gives 3 and passes, while (2,1,0) gives 5 and fails.
                return;
            }

            // Reject packets whose anchor is not loaded or lies out of the player's reach.
            if (!level.isLoaded(payload.anchor) || !level.isLoaded(payload.from)
                    || !isWithinReach(level, player, payload.anchor)) {
                return;
            }

            // selectedOrder is passed through as sent, while the end corner is the server's
            // clamped value rather than payload.to.
            trowel.quickPlaceArea(level, player, stack, payload.from, to, mode, face, payload.selectedOrder);
        });
    }

    /**
     * Reach is the player's block interaction range plus 2 blocks, measured from the eye to the
     * block centre and compared squared; a range of 4.5 allows 6.5 blocks, or 42.25 squared.
     */
    private static boolean isWithinReach(ServerLevel level, Player player, BlockPos pos) {
        double reach = player.blockInteractionRange() + 2.0D;
        return SableCompat.distanceSquaredWithSubLevels(
                level, player.getEyePosition(), Vec3.atCenterOf(pos)) <= reach * reach;
    }

    @Override
    public Type<TrowelQuickPlacePacket> type() {
        return TYPE;
    }
}
