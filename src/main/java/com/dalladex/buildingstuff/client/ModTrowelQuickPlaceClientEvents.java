/*
 * Runs a client-side, two-corner area selection for trowel items and sends the result to the
 * server. An Alt+right-click on a block records the first corner. Each client tick then projects
 * the player's aim onto the selection plane to move the opposite corner. A second right-click
 * sends both corners, the hit block, mode, face and order in a TrowelQuickPlacePacket. All state
 * lives in static fields: a non-null firstPos is what makes a selection active, and discard resets
 * every field together. While a selection is active, Ctrl, scroll and Tab adjust it, and a render
 * hook draws translucent faces plus an outline over the selected cells.
 */
package com.dalladex.buildingstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dalladex.buildingstuff.compat.SableCompat;
import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.TrowelQuickPlaceMode;
import com.dalladex.buildingstuff.item.TrowelSelectionData;
import com.dalladex.buildingstuff.network.TrowelQuickPlacePacket;
import com.dalladex.buildingstuff.network.TrowelReplacementModePayload;
import com.dalladex.buildingstuff.network.TrowelRotationPayload;
import com.dalladex.buildingstuff.network.TrowelUndoPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "donsbuildingstuff", value = Dist.CLIENT)
public final class ModTrowelQuickPlaceClientEvents {
    /**
     * Packed 0xRRGGBB value that onRenderLevelStage splits into float channels; it is used while a
     * hover corner exists.
     */
    private static final int PREVIEW_COLOR = 0x68C586;
    /**
     * Used with INVALID_ALPHA instead of the preview colour and alpha whenever hoveredPos is null,
     * that is, when no target could be resolved this tick.
     */
    private static final int INVALID_COLOR = 0xC5B548;
    private static final float PREVIEW_ALPHA = 0.46F;
    private static final float INVALID_ALPHA = 0.28F;
    /**
     * Every preview face and outline edge is pushed this far outward, so a single face spans 1 + 2
     * * 0.002 = 1.004 units and sits just outside the block's own surfaces.
     */
    private static final float PREVIEW_INSET = 0.002F;
    /**
     * Sampled as a 3x3 grid; renderConnectedFace selects one ninth of it using UV steps of one
     * third.
     */
    private static final ResourceLocation PREVIEW_TEXTURE = ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "textures/misc/quick_place_preview.png");
    /**
     * First corner; it is non-null exactly while a selection is active, which is all isActive
     * tests.
     */
    private static BlockPos firstPos;
    /**
     * Opposite corner after projection onto the plane and clamping to the span limit. Null when
     * nothing could be targeted this tick; that switches the preview to the invalid colour and
     * makes right-click refuse to confirm.
     */
    private static BlockPos hoveredPos;
    /**
     * The block actually hit at activation. It differs from firstPos when placement resolves to a
     * neighbouring cell, and it is sent to the server as recorded.
     */
    private static BlockPos anchorPos;
    /**
     * Face that fixes the selection plane. resolveModeFace keeps it on the Y axis in FLOOR mode
     * and horizontal in WALL mode.
     */
    private static Direction activationFace = Direction.UP;
    private static TrowelQuickPlaceMode mode = TrowelQuickPlaceMode.FLOOR;
    /**
     * Order value sent with the placement; it is 0 whenever the held item offers no order modes or
     * has gradient enabled.
     */
    private static int selectedOrder;
    /**
     * Ctrl state seen on the previous tick, so the mode flips once per press instead of on every
     * tick Ctrl is held.
     */
    private static boolean controlWasDown;
    /**
     * Text of the last action-bar status; setting it to null forces the next showSelectionStatus
     * call to display again.
     */
    private static String lastStatusText;

    private ModTrowelQuickPlaceClientEvents() {
    }

    /**
     * While a selection is active, right-click confirms it, or cancels it with Shift. Otherwise
     * Alt+right-click on a block starts one. Cancelling the event keeps the vanilla use action
     * from also running on that click.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only the press of the right button is handled; releases and other buttons pass through
        // untouched.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        // Nothing happens while a screen is open, so clicks inside menus are never consumed.
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }

        var heldItem = player.getMainHandItem();
        if (heldItem.getItem() instanceof GradientRollerItem) {
            return;
        }
        if (!(heldItem.getItem() instanceof BaseTrowelItem trowelItem) || !player.mayBuild()) {
            return;
        }

        // The event is cancelled for every click during a selection, including clicks that do
        // nothing, so none of them reaches vanilla placement.
        if (isActive()) {
            event.setCanceled(true);
            if (player.isShiftKeyDown()) {
                discard(player, true);
                return;
            }

            // With no resolved hover the click is swallowed but the selection stays open, letting
            // the player aim again.
            if (firstPos == null || hoveredPos == null) {
                return;
            }

            // The mode travels as its ordinal and the face as its 3D data value. The silent
            // discard afterwards leaves the next click free to start a new selection.
            PacketDistributor.sendToServer(new TrowelQuickPlacePacket(anchorPos, firstPos, hoveredPos, mode.ordinal(), activationFace.get3DDataValue(), selectedOrder));
            discard(player, false);
            return;
        }

        // A new selection is only started with Alt held
        if ((event.getModifiers() & GLFW.GLFW_MOD_ALT) == 0) {
            return;
        }

        // Only a block hit can start a selection; misses and entity hits give null here.
        var hitResult = getBlockHit(minecraft.hitResult);
        if (hitResult == null) {
            return;
        }

        // firstPos can be the clicked block itself or the cell a placement would use, depending on
        // resolveTargetPos.
        var clickedPos = resolveTargetPos(player, heldItem, trowelItem, hitResult);
        if (clickedPos == null) {
            return;
        }

        firstPos = clickedPos;
        hoveredPos = clickedPos;
        anchorPos = hitResult.getBlockPos();
        // The clicked face picks the starting mode, and resolveModeFace then coerces that face to
        // one the chosen mode accepts.
        mode = TrowelQuickPlaceMode.fromFace(hitResult.getDirection());
        activationFace = resolveModeFace(player, hitResult.getDirection(), mode);
        selectedOrder = resolveSelectedOrder(player, heldItem);
        // Seeding with the current Ctrl state stops a Ctrl key already held during the click from
        // toggling the mode on the first tick.
        controlWasDown = Screen.hasControlDown();
        player.displayClientMessage(Component.translatable("status.donsbuildingstuff.quick_place.start"), true);
        // Cleared so showSelectionStatus always displays, replacing the start message in the
        // action bar straight away.
        lastStatusText = null;
        showSelectionStatus(player, heldItem);
        event.setCanceled(true);
    }

    /**
     * Captures scrolling only during a selection. Only diamond trowels without gradient actually
     * cycle through their order list.
     */
    @SubscribeEvent
    public static void onMouseScrolling(InputEvent.MouseScrollingEvent event) {
        if (!isActive()) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }

        var heldItem = player.getMainHandItem();
        if (heldItem.getItem() instanceof GradientRollerItem) {
            return;
        }
        if (!(heldItem.getItem() instanceof BaseTrowelItem)) {
            return;
        }

        // Cancelled before the gradient and item checks, so the hotbar slot never changes during a
        // selection even when the order stays the same.
        event.setCanceled(true);
        if (TrowelSelectionData.isGradientEnabled(heldItem)) {
            return;
        }
        if (!(heldItem.getItem() instanceof DiamondTrowelItem) || event.getScrollDeltaY() == 0.0D) {
            return;
        }

        List<Integer> orderModes = DiamondTrowelItem.getQuickPlaceOrderModes(player, heldItem);
        if (orderModes.isEmpty()) {
            return;
        }

        // If the stored order is no longer offered, for example because the stack changed, it is
        // re-derived before stepping.
        if (!orderModes.contains(selectedOrder)) {
            selectedOrder = resolveSelectedOrder(player, heldItem);
        }

        // Trace with modes [1, 3, 5] and selectedOrder 5: scrolling down gives index 2 - 1 = 1,
        // which is 3. Scrolling up gives floorMod(3, 3) = 0, which is 1, wrapping around. Math.max
        // turns an indexOf of -1 into 0.
        int currentOrderIndex = Math.max(0, orderModes.indexOf(selectedOrder));
        int direction = event.getScrollDeltaY() > 0.0D ? 1 : -1;
        selectedOrder = orderModes.get(Math.floorMod(currentOrderIndex + direction, orderModes.size()));
        showSelectionStatus(player, heldItem);
    }

    /**
     * Ctrl+Z sends an undo request when the player has instabuild abilities and holds a trowel.
     * Tab either toggles the replacement selection or cycles the rotation mode.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Ctrl+Z is tested first and always returns, so it never reaches the Tab logic and works
        // with or without an active selection.
        if (event.getKey() == GLFW.GLFW_KEY_Z && event.getAction() == GLFW.GLFW_PRESS && Screen.hasControlDown()) {
            var minecraft = Minecraft.getInstance();
            var player = minecraft.player;
            if (player != null && player.getAbilities().instabuild && player.getMainHandItem().getItem() instanceof BaseTrowelItem) {
                PacketDistributor.sendToServer(new TrowelUndoPayload());
            }
            return;
        }

        if (event.getKey() != GLFW.GLFW_KEY_TAB || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }

        var heldItem = player.getMainHandItem();
        if (heldItem.getItem() instanceof GradientRollerItem) {
            return;
        }
        if (!(heldItem.getItem() instanceof BaseTrowelItem trowelItem) || !player.mayBuild()) {
            return;
        }

        // Replacement toggling wins over rotation only during a selection, with a
        // replacement-capable trowel and a shovel or pickaxe in the off hand.
        if (isActive() && trowelItem.isReplacementCapable() && isReplacementTool(player.getOffhandItem())) {
            // Flips between ALL and MATCHING; any stored value other than ALL becomes ALL.
            int nextMode = TrowelSelectionData.getReplacementSelectionMode(heldItem) == BaseTrowelItem.REPLACEMENT_SELECTION_ALL
                    ? BaseTrowelItem.REPLACEMENT_SELECTION_MATCHING
                    : BaseTrowelItem.REPLACEMENT_SELECTION_ALL;
            // Written to the local stack first so the status built below already shows the new
            // mode; the payload carries the same value to the server.
            TrowelSelectionData.setReplacementSelectionMode(heldItem, nextMode);
            PacketDistributor.sendToServer(new TrowelReplacementModePayload(nextMode));
            // Tab is also bound to the player list; releasing that mapping keeps the list from
            // opening on this press.
            minecraft.options.keyPlayerList.setDown(false);
            lastStatusText = null;
            showSelectionStatus(player, heldItem);
            return;
        }

        // Math.max keeps the modulus at 1 or more, so a count of 0 yields mode 0 rather than
        // dividing by zero. Trace with count 4 and current mode 3: floorMod(4, 4) = 0.
        int rotationModes = Math.max(1, trowelItem.getRotationModeCount(player, heldItem));
        int nextRotationMode = Math.floorMod(TrowelSelectionData.getRotationMode(heldItem) + 1, rotationModes);
        TrowelSelectionData.setRotationMode(heldItem, nextRotationMode);
        PacketDistributor.sendToServer(new TrowelRotationPayload(nextRotationMode));
        minecraft.options.keyPlayerList.setDown(false);
        // During a selection the rotation is folded into the status line; otherwise a standalone
        // rotation message is shown.
        if (isActive()) {
            lastStatusText = null;
            showSelectionStatus(player, heldItem);
        } else {
            player.displayClientMessage(Component.translatable("status.donsbuildingstuff.rotation", trowelItem.getRotationStatusLabel(player, heldItem)), true);
        }
    }

    /**
     * Refreshes an active selection once per tick. It toggles the mode on a Ctrl press, keeps the
     * order valid, and recomputes hoveredPos from the current aim.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!isActive()) {
            // Reset while idle, so no Ctrl state carries over; activation seeds it again.
            controlWasDown = false;
            return;
        }

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        // Losing the player or level, opening a screen, or switching away from a trowel ends the
        // selection without a message.
        if (player == null
                || minecraft.level == null
                || minecraft.screen != null
                || player.getMainHandItem().getItem() instanceof GradientRollerItem
                || !(player.getMainHandItem().getItem() instanceof BaseTrowelItem trowelItem)) {
            discard(player, false);
            return;
        }

        boolean controlDown = Screen.hasControlDown();
        // Rising edge only: Ctrl is down this tick but was up on the last one.
        if (controlDown && !controlWasDown) {
            mode = mode.next();
            // The previous face is coerced for the new mode. Going from FLOOR to WALL therefore
            // turns a vertical face into a horizontal one derived from the player's facing.
            activationFace = resolveModeFace(player, activationFace, mode);
            player.displayClientMessage(Component.translatable(mode.getStatusTranslationKey()), true);
            lastStatusText = null;
        }
        controlWasDown = controlDown;
        // Re-checked every tick because the stack's order list or gradient flag can change while
        // the selection is open.
        selectedOrder = normalizeSelectedOrder(player, player.getMainHandItem(), selectedOrder);

        var liveTargetPos = resolveCurrentTargetPos(minecraft, player, trowelItem);
        // With no target, firstPos is kept but the hover becomes invalid, which changes the
        // preview colour and blocks confirmation.
        if (liveTargetPos == null) {
            hoveredPos = null;
            showSelectionStatus(player, player.getMainHandItem());
            return;
        }

        // The live target is first projected onto the plane through firstPos for the current face,
        // then clamped with the trowel's span limit from the registries.
        int maxSpan = trowelItem.getQuickPlaceMaxSpan(player.getMainHandItem(), minecraft.level.registryAccess());
        BlockPos projectedPos = mode.project(firstPos, liveTargetPos, activationFace);
        hoveredPos = mode.clampToMaxSpan(firstPos, projectedPos, activationFace, maxSpan);
        showSelectionStatus(player, player.getMainHandItem());
    }

    /**
     * Runs after particles and draws textured translucent faces on the outer surfaces of the
     * selected cells, plus one line box around their bounds.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Keys off firstPos directly. The tick handler already discards invalid selections, so
        // only the held trowel is checked again here.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || firstPos == null) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (minecraft.level == null || player == null || !(player.getMainHandItem().getItem() instanceof BaseTrowelItem trowelItem)) {
            return;
        }

        int maxSpan = trowelItem.getQuickPlaceMaxSpan(player.getMainHandItem(), minecraft.level.registryAccess());

        // Without a hover only the first cell is shown, and an empty result also falls back to it,
        // so the get(0) calls below always find an element.
        List<BlockPos> previewPositions = hoveredPos == null
                ? List.of(firstPos)
                : mode.collectPositions(firstPos, hoveredPos, activationFace, maxSpan);
        if (previewPositions.isEmpty()) {
            previewPositions = List.of(firstPos);
        }
        int color = hoveredPos == null ? INVALID_COLOR : PREVIEW_COLOR;
        // Splits 0xRRGGBB into floats: for 0xFF8000, red = 255 / 255 = 1.0, green = 0x80 / 255 ≈
        // 0.502, blue = 0.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        float alpha = hoveredPos == null ? INVALID_ALPHA : PREVIEW_ALPHA;
        var bufferSource = minecraft.renderBuffers().bufferSource();
        var renderType = RenderType.entityTranslucent(PREVIEW_TEXTURE);
        var lineRenderType = RenderType.lines();
        var cameraPos = event.getCamera().getPosition();
        // The first previewed cell alone decides which space the whole preview is drawn in.
        boolean usePreciseTransform = SableCompat.isSubLevelPosition(minecraft.level, previewPositions.get(0));
        Vec3 localCameraPos = usePreciseTransform
                ? SableCompat.transformToLocal(minecraft.level, previewPositions.get(0), cameraPos)
                : Vec3.ZERO;

        event.getPoseStack().pushPose();
        if (usePreciseTransform) {
            // Sub-level positions are rendered in the sub-level's local space
            var buffer = bufferSource.getBuffer(renderType);
            // The pose now maps sub-level local coordinates. Vertices are given with
            // localCameraPos subtracted, and connected texturing is off, so each face shows the
            // centre tile.
            applySubLevelRenderPose(event.getPoseStack(), minecraft.level, previewPositions.get(0), cameraPos, localCameraPos);
            renderSelectionPreview(event.getPoseStack(), buffer, previewPositions, red, green, blue, alpha, false, localCameraPos);
            var lineBuffer = bufferSource.getBuffer(lineRenderType);
            // The outline alpha is raised by 0.25 and capped at 1, so 0.46 becomes 0.71 and 0.28
            // becomes 0.53.
            renderSelectionOutline(
                    event.getPoseStack(),
                    lineBuffer,
                    previewPositions,
                    red,
                    green,
                    blue,
                    Math.min(1.0F, alpha + 0.25F),
                    localCameraPos
            );
        } else {
            // In plain world space the camera offset is applied once to the pose, so block
            // coordinates can be used directly as vertex positions.
            event.getPoseStack().translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
            var buffer = bufferSource.getBuffer(renderType);
            renderSelectionPreview(event.getPoseStack(), buffer, previewPositions, red, green, blue, alpha, true, Vec3.ZERO);
            var lineBuffer = bufferSource.getBuffer(lineRenderType);
            renderSelectionOutline(
                    event.getPoseStack(),
                    lineBuffer,
                    previewPositions,
                    red,
                    green,
                    blue,
                    Math.min(1.0F, alpha + 0.25F),
                    Vec3.ZERO
            );
        }
        event.getPoseStack().popPose();
        // Both batches are flushed right after the pose is popped, so the preview is drawn during
        // this stage.
        bufferSource.endBatch(renderType);
        bufferSource.endBatch(lineRenderType);
    }

    private static boolean isActive() {
        return firstPos != null;
    }

    /**
     * Restores every field to its starting value. showMessage controls only the cancel message,
     * and a null player is accepted because the tick handler calls this when the player is gone.
     */
    private static void discard(LocalPlayer player, boolean showMessage) {
        firstPos = null;
        hoveredPos = null;
        anchorPos = null;
        activationFace = Direction.UP;
        mode = TrowelQuickPlaceMode.FLOOR;
        selectedOrder = 0;
        controlWasDown = false;
        lastStatusText = null;
        if (showMessage && player != null) {
            player.displayClientMessage(Component.translatable("status.donsbuildingstuff.quick_place.cancel"), true);
        }
    }

    /**
     * Computes the bounding box of all cells so each face can tell whether it lies on a near edge,
     * the middle or a far edge of the area. It then emits the faces not shared with another
     * selected cell.
     */
    private static void renderSelectionPreview(PoseStack poseStack, VertexConsumer vertexConsumer, List<BlockPos> previewPositions, float red, float green, float blue, float alpha, boolean connectedTexture, Vec3 renderOffset) {
        if (previewPositions.isEmpty()) {
            return;
        }
        var firstPreviewPos = previewPositions.get(0);
        // A HashSet gives constant-time neighbour lookups for large areas, and duplicate positions
        // collapse into one entry.
        Set<BlockPos> selectedPositions = previewPositions.size() == 1 ? Set.of(firstPreviewPos) : new HashSet<>(previewPositions);
        // The bounds start from the first cell, which is why the loop begins at index 1.
        int minX = firstPreviewPos.getX();
        int minY = firstPreviewPos.getY();
        int minZ = firstPreviewPos.getZ();
        int maxX = firstPreviewPos.getX();
        int maxY = firstPreviewPos.getY();
        int maxZ = firstPreviewPos.getZ();
        for (int i = 1; i < previewPositions.size(); i++) {
            BlockPos pos = previewPositions.get(i);
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        var pose = poseStack.last().pose();

        for (var blockPos : previewPositions) {
            renderVisibleFaces(pose, vertexConsumer, blockPos, selectedPositions, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha, connectedTexture, renderOffset);
        }
    }

    /**
     * Skips a face when the neighbour on that side is also selected, so adjacent cells merge into
     * one surface. A 2x1 floor, for example, draws 10 faces instead of 12.
     */
    private static void renderVisibleFaces(Matrix4f pose, VertexConsumer consumer, BlockPos blockPos, Set<BlockPos> selectedPositions, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, float red, float green, float blue, float alpha, boolean connectedTexture, Vec3 renderOffset) {
        for (var direction : Direction.values()) {
            if (selectedPositions.contains(blockPos.relative(direction))) {
                continue;
            }

            renderConnectedFace(pose, consumer, blockPos, direction, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha, connectedTexture, renderOffset);
        }
    }

    /**
     * Expands the unit cube by PREVIEW_INSET on every side and picks a tile of the 3x3 texture for
     * the face. It then emits one quad whose normal is the face direction.
     */
    private static void renderConnectedFace(Matrix4f pose, VertexConsumer consumer, BlockPos blockPos, Direction direction, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, float red, float green, float blue, float alpha, boolean connectedTexture, Vec3 renderOffset) {
        float minBlockX = (float) (blockPos.getX() - renderOffset.x) - PREVIEW_INSET;
        float minBlockY = (float) (blockPos.getY() - renderOffset.y) - PREVIEW_INSET;
        float minBlockZ = (float) (blockPos.getZ() - renderOffset.z) - PREVIEW_INSET;
        float maxBlockX = minBlockX + 1.0F + 2 * PREVIEW_INSET;
        float maxBlockY = minBlockY + 1.0F + 2 * PREVIEW_INSET;
        float maxBlockZ = minBlockZ + 1.0F + 2 * PREVIEW_INSET;
        float minU;
        float maxU;
        float minV;
        float maxV;
        if (connectedTexture) {
            // Column and row select a corner, edge or centre tile. On a 3-wide floor the cell at
            // minX gets column 0, the middle cell column 1, and the cell at maxX column 2.
            int uIndex = getFaceColumn(direction, blockPos, minX, minZ, maxX, maxZ);
            int vIndex = getFaceRow(direction, blockPos, minY, minZ, maxY, maxZ);

            // Tile index i covers i/3 to (i+1)/3, so index 2 spans U from 2/3 to 1.
            minU = uIndex / 3.0F;
            maxU = (uIndex + 1) / 3.0F;
            minV = vIndex / 3.0F;
            maxV = (vIndex + 1) / 3.0F;
        } else {
            // Uses the centre tile, 1/3 to 2/3 on both axes, for every face when connected
            // texturing is off.
            minU = 1.0F / 3.0F;
            maxU = 2.0F / 3.0F;
            minV = 1.0F / 3.0F;
            maxV = 2.0F / 3.0F;
        }

        Vec3 topLeft;
        Vec3 topRight;
        Vec3 bottomRight;
        Vec3 bottomLeft;
        // Corner order sets how the texture lies on each face. SOUTH and EAST begin from the max
        // side, which matches the mirrored column indexes chosen for them.
        switch (direction) {
            case UP -> {
                topLeft = new Vec3(minBlockX, maxBlockY, minBlockZ);
                topRight = new Vec3(maxBlockX, maxBlockY, minBlockZ);
                bottomRight = new Vec3(maxBlockX, maxBlockY, maxBlockZ);
                bottomLeft = new Vec3(minBlockX, maxBlockY, maxBlockZ);
            }
            case DOWN -> {
                topLeft = new Vec3(minBlockX, minBlockY, minBlockZ);
                topRight = new Vec3(maxBlockX, minBlockY, minBlockZ);
                bottomRight = new Vec3(maxBlockX, minBlockY, maxBlockZ);
                bottomLeft = new Vec3(minBlockX, minBlockY, maxBlockZ);
            }
            case NORTH -> {
                topLeft = new Vec3(minBlockX, maxBlockY, minBlockZ);
                topRight = new Vec3(maxBlockX, maxBlockY, minBlockZ);
                bottomRight = new Vec3(maxBlockX, minBlockY, minBlockZ);
                bottomLeft = new Vec3(minBlockX, minBlockY, minBlockZ);
            }
            case SOUTH -> {
                topLeft = new Vec3(maxBlockX, maxBlockY, maxBlockZ);
                topRight = new Vec3(minBlockX, maxBlockY, maxBlockZ);
                bottomRight = new Vec3(minBlockX, minBlockY, maxBlockZ);
                bottomLeft = new Vec3(maxBlockX, minBlockY, maxBlockZ);
            }
            case WEST -> {
                topLeft = new Vec3(minBlockX, maxBlockY, minBlockZ);
                topRight = new Vec3(minBlockX, maxBlockY, maxBlockZ);
                bottomRight = new Vec3(minBlockX, minBlockY, maxBlockZ);
                bottomLeft = new Vec3(minBlockX, minBlockY, minBlockZ);
            }
            case EAST -> {
                topLeft = new Vec3(maxBlockX, maxBlockY, maxBlockZ);
                topRight = new Vec3(maxBlockX, maxBlockY, minBlockZ);
                bottomRight = new Vec3(maxBlockX, minBlockY, minBlockZ);
                bottomLeft = new Vec3(maxBlockX, minBlockY, maxBlockZ);
            }
            default -> {
                return;
            }
        }

        // Calls the UV-bounded overload; the normal is the face's unit step, so UP gives (0, 1,
        // 0).
        addQuad(pose, consumer, topLeft, topRight, bottomRight, bottomLeft, minU, minV, maxU, maxV, red, green, blue, alpha, direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /**
     * Draws a single box around the axis-aligned bounds of all cells rather than one per cell. The
     * far bounds add 1 because a block coordinate names the cell's minimum corner.
     */
    private static void renderSelectionOutline(PoseStack poseStack, VertexConsumer consumer, List<BlockPos> previewPositions, float red, float green, float blue, float alpha, Vec3 renderOffset) {
        if (previewPositions.isEmpty()) {
            return;
        }

        // Sentinels start at the integer extremes so the first cell sets all six bounds.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (var blockPos : previewPositions) {
            minX = Math.min(minX, blockPos.getX());
            minY = Math.min(minY, blockPos.getY());
            minZ = Math.min(minZ, blockPos.getZ());
            maxX = Math.max(maxX, blockPos.getX());
            maxY = Math.max(maxY, blockPos.getY());
            maxZ = Math.max(maxZ, blockPos.getZ());
        }

        LevelRenderer.renderLineBox(
                poseStack,
                consumer,
                (float) (minX - renderOffset.x) - PREVIEW_INSET,
                (float) (minY - renderOffset.y) - PREVIEW_INSET,
                (float) (minZ - renderOffset.z) - PREVIEW_INSET,
                (float) (maxX - renderOffset.x) + 1.0F + PREVIEW_INSET,
                (float) (maxY - renderOffset.y) + 1.0F + PREVIEW_INSET,
                (float) (maxZ - renderOffset.z) + 1.0F + PREVIEW_INSET,
                red,
                green,
                blue,
                alpha
        );
    }

    /**
     * Pose operations post-multiply, so a vertex is scaled first, then shifted by the rotation
     * point relative to the local camera, then rotated by the orientation, and finally moved from
     * the camera to the render position.
     */
    private static void applySubLevelRenderPose(PoseStack poseStack, Level level, BlockPos worldPos, Vec3 cameraPos, Vec3 localCameraPos) {
        Vec3 renderPosition = SableCompat.getRenderPosition(level, worldPos);
        Vec3 renderRotationPoint = SableCompat.getRenderRotationPoint(level, worldPos);
        Vec3 renderScale = SableCompat.getRenderScale(level, worldPos);

        poseStack.translate(renderPosition.x - cameraPos.x, renderPosition.y - cameraPos.y, renderPosition.z - cameraPos.z);
        poseStack.mulPose(SableCompat.getRenderOrientation(level, worldPos));
        poseStack.translate(
                -(renderRotationPoint.x - localCameraPos.x),
                -(renderRotationPoint.y - localCameraPos.y),
                -(renderRotationPoint.z - localCameraPos.z)
        );
        poseStack.scale((float) renderScale.x, (float) renderScale.y, (float) renderScale.z);
    }

    /**
     * Maps a cell to column 0, 1 or 2 along the face's horizontal axis; SOUTH and EAST are
     * mirrored because their quads run from the max side.
     */
    private static int getFaceColumn(Direction direction, BlockPos blockPos, int minX, int minZ, int maxX, int maxZ) {
        return switch (direction) {
            case UP, DOWN, NORTH -> edgeIndex(blockPos.getX(), minX, maxX);
            case SOUTH -> mirroredEdgeIndex(blockPos.getX(), minX, maxX);
            case WEST -> edgeIndex(blockPos.getZ(), minZ, maxZ);
            case EAST -> mirroredEdgeIndex(blockPos.getZ(), minZ, maxZ);
        };
    }

    /**
     * Top and bottom faces take their row from Z; side faces take it from Y, with the top of the
     * area as row 0.
     */
    private static int getFaceRow(Direction direction, BlockPos blockPos, int minY, int minZ, int maxY, int maxZ) {
        return switch (direction) {
            case UP, DOWN -> edgeIndex(blockPos.getZ(), minZ, maxZ);
            case NORTH, SOUTH, WEST, EAST -> verticalEdgeIndex(blockPos.getY(), minY, maxY);
        };
    }

    /**
     * Returns 0 at or below min, 2 at or above max and 1 otherwise. When min equals max the min
     * test wins, so a single-cell span gives 0.
     */
    private static int edgeIndex(int value, int min, int max) {
        if (value <= min) {
            return 0;
        }
        if (value >= max) {
            return 2;
        }
        return 1;
    }

    /**
     * Mirror of edgeIndex; when min equals max it returns 2, because the min test comes first.
     */
    private static int mirroredEdgeIndex(int value, int min, int max) {
        if (value <= min) {
            return 2;
        }
        if (value >= max) {
            return 0;
        }
        return 1;
    }

    /**
     * Max is tested first, so a one-high area gets row 0.
     */
    private static int verticalEdgeIndex(int value, int min, int max) {
        if (value >= max) {
            return 0;
        }
        if (value <= min) {
            return 2;
        }
        return 1;
    }

    private static void addQuad(Matrix4f pose, VertexConsumer consumer, Vec3 topLeft, Vec3 topRight, Vec3 bottomRight, Vec3 bottomLeft, float red, float green, float blue, float alpha, float normalX, float normalY, float normalZ) {
        addQuad(pose, consumer, topLeft, topRight, bottomRight, bottomLeft, 0.0F, 0.0F, 1.0F, 1.0F, red, green, blue, alpha, normalX, normalY, normalZ);
    }

    /**
     * Vertices go topLeft, topRight, bottomRight, bottomLeft, and each gets the UV corner matching
     * its position.
     */
    private static void addQuad(Matrix4f pose, VertexConsumer consumer, Vec3 topLeft, Vec3 topRight, Vec3 bottomRight, Vec3 bottomLeft, float minU, float minV, float maxU, float maxV, float red, float green, float blue, float alpha, float normalX, float normalY, float normalZ) {
        addVertex(pose, consumer, (float) topLeft.x, (float) topLeft.y, (float) topLeft.z, minU, minV, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(pose, consumer, (float) topRight.x, (float) topRight.y, (float) topRight.z, maxU, minV, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(pose, consumer, (float) bottomRight.x, (float) bottomRight.y, (float) bottomRight.z, maxU, maxV, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(pose, consumer, (float) bottomLeft.x, (float) bottomLeft.y, (float) bottomLeft.z, minU, maxV, red, green, blue, alpha, normalX, normalY, normalZ);
    }

    /**
     * Full-bright light and no overlay keep the preview's brightness independent of world
     * lighting.
     */
    private static void addVertex(Matrix4f pose, VertexConsumer consumer, float x, float y, float z, float u, float v, float red, float green, float blue, float alpha, float normalX, float normalY, float normalZ) {
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(normalX, normalY, normalZ);
    }

    /**
     * Builds the status from the mode, the area size, and optional order, rotation and replacement
     * labels. It is sent only when its text differs from the last one, so calls on every tick do
     * not resend an unchanged line.
     */
    private static void showSelectionStatus(LocalPlayer player, ItemStack heldItem) {
        if (player == null || firstPos == null) {
            return;
        }

        // Before any hover exists, the size reads 1 by 1.
        BlockPos displayEndPos = hoveredPos == null ? firstPos : hoveredPos;
        int[] dimensions = getSelectionSize(displayEndPos);
        MutableComponent selectedOrderLabel = getSelectedOrderLabel(selectedOrder);
        MutableComponent replacementLabel = getReplacementLabel(player, heldItem);
        // Rotation is mentioned only when the stack's mode is above ROTATION_MODE_AUTO.
        Component rotationLabel = TrowelSelectionData.getRotationMode(heldItem) > BaseTrowelItem.ROTATION_MODE_AUTO && heldItem.getItem() instanceof BaseTrowelItem trowelItem
                ? trowelItem.getRotationStatusLabel(player, heldItem)
                : null;

        // Four translation keys cover the combinations of having or lacking an order label and a
        // rotation label.
        MutableComponent status = selectedOrderLabel != null
                ? (rotationLabel != null
                ? Component.translatable(
                "status.donsbuildingstuff.quick_place.selection_with_order_and_rotation",
                Component.translatable(mode.getStatusTranslationKey()),
                dimensions[0],
                dimensions[1],
                selectedOrderLabel,
                rotationLabel
        )
                : Component.translatable(
                "status.donsbuildingstuff.quick_place.selection_with_order",
                Component.translatable(mode.getStatusTranslationKey()),
                dimensions[0],
                dimensions[1],
                selectedOrderLabel
        ))
                : (rotationLabel != null
                ? Component.translatable(
                "status.donsbuildingstuff.quick_place.selection_with_rotation",
                Component.translatable(mode.getStatusTranslationKey()),
                dimensions[0],
                dimensions[1],
                rotationLabel
        )
                : Component.translatable(
                "status.donsbuildingstuff.quick_place.selection",
                Component.translatable(mode.getStatusTranslationKey()),
                dimensions[0],
                dimensions[1]
        ));

        if (replacementLabel != null) {
            status.append(Component.literal(" | "))
                    .append(Component.translatable("status.donsbuildingstuff.replacement_mode", replacementLabel));
        }

        // Compared as resolved text, so two components that display identically count as the same
        // message.
        String serialized = status.getString();
        if (serialized.equals(lastStatusText)) {
            return;
        }
        lastStatusText = serialized;

        player.displayClientMessage(status, true);
    }

    /**
     * Returns the area's width and height on the plane, counting both corners; corners at x 3 and
     * x 7 give 5. FLOOR uses X and Z, and WALL uses Z and Y on an X-axis face, otherwise X and Y.
     */
    private static int[] getSelectionSize(BlockPos displayEndPos) {
        return switch (mode) {
            case FLOOR -> new int[]{
                    Math.abs(displayEndPos.getX() - firstPos.getX()) + 1,
                    Math.abs(displayEndPos.getZ() - firstPos.getZ()) + 1
            };
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                    ? new int[]{
                    Math.abs(displayEndPos.getZ() - firstPos.getZ()) + 1,
                    Math.abs(displayEndPos.getY() - firstPos.getY()) + 1
                }
                    : new int[]{
                    Math.abs(displayEndPos.getX() - firstPos.getX()) + 1,
                    Math.abs(displayEndPos.getY() - firstPos.getY()) + 1
            };
        };
    }

    /**
     * Returns 0 for non-diamond trowels, for gradient mode and for an empty order list. An order
     * still on the list is kept; otherwise DiamondTrowelItem supplies the stack's selected order.
     */
    private static int normalizeSelectedOrder(LocalPlayer player, ItemStack heldItem, int currentSelectedOrder) {
        if (!(heldItem.getItem() instanceof DiamondTrowelItem)) {
            return 0;
        }
        if (TrowelSelectionData.isGradientEnabled(heldItem)) {
            return 0;
        }

        List<Integer> orderModes = DiamondTrowelItem.getQuickPlaceOrderModes(player, heldItem);
        if (orderModes.isEmpty()) {
            return 0;
        }

        if (orderModes.contains(currentSelectedOrder)) {
            return currentSelectedOrder;
        }

        return DiamondTrowelItem.getSelectedOrder(player, heldItem);
    }

    private static MutableComponent getSelectedOrderLabel(int currentSelectedOrder) {
        // Orders at or below QUICK_PLACE_NO_ORDER get no label, which selects the status keys
        // without an order.
        if (currentSelectedOrder <= BaseTrowelItem.QUICK_PLACE_NO_ORDER) {
            return null;
        }

        ItemStack heldItem = Minecraft.getInstance().player == null
                ? ItemStack.EMPTY
                : Minecraft.getInstance().player.getMainHandItem();
        // A blank stored name falls back to a translated label containing the order number.
        String orderLabel = TrowelSelectionData.getOrderName(heldItem, currentSelectedOrder);
        return Component.literal(orderLabel.isBlank()
                ? Component.translatable("screen.donsbuildingstuff.palette_editor.order", currentSelectedOrder).getString()
                : orderLabel);
    }

    /**
     * Returns null unless the replacement conditions used for Tab hold, so the replacement suffix
     * appears only when Tab would toggle it.
     */
    private static MutableComponent getReplacementLabel(LocalPlayer player, ItemStack heldItem) {
        if (!(heldItem.getItem() instanceof BaseTrowelItem trowelItem) || !trowelItem.isReplacementCapable() || !isReplacementTool(player.getOffhandItem())) {
            return null;
        }
        return TrowelSelectionData.getReplacementSelectionMode(heldItem) == BaseTrowelItem.REPLACEMENT_SELECTION_ALL
                ? Component.translatable("status.donsbuildingstuff.replacement_mode.all")
                : Component.translatable("status.donsbuildingstuff.replacement_mode.matching");
    }

    /**
     * Starting from 0 means the stack's selected order is used, unless 0 is itself on the order
     * list.
     */
    private static int resolveSelectedOrder(LocalPlayer player, ItemStack heldItem) {
        if (heldItem.getItem() instanceof DiamondTrowelItem && TrowelSelectionData.isGradientEnabled(heldItem)) {
            return 0;
        }
        return normalizeSelectedOrder(player, heldItem, 0);
    }

    /**
     * The type is checked as well as the class because a miss can still be returned as a
     * BlockHitResult.
     */
    private static BlockHitResult getBlockHit(HitResult hitResult) {
        return hitResult instanceof BlockHitResult blockHitResult && hitResult.getType() == HitResult.Type.BLOCK
                ? blockHitResult
                : null;
    }

    /**
     * In a replacement setup the hit block itself is the target. Otherwise BlockPlaceContext gives
     * the cell a placement would use: the hit block when it can be replaced, else its neighbour on
     * the clicked face.
     */
    private static BlockPos resolveTargetPos(LocalPlayer player, ItemStack heldItem, BaseTrowelItem trowelItem, BlockHitResult hitResult) {
        if (trowelItem.isReplacementCapable() && isReplacementTool(player.getOffhandItem())) {
            return hitResult.getBlockPos();
        }

        var context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, heldItem, hitResult);
        return context.getClickedPos();
    }

    /**
     * Prefers a real block hit. With nothing under the crosshair during a selection, it falls back
     * to the look ray meeting the selection plane.
     */
    private static BlockPos resolveCurrentTargetPos(Minecraft minecraft, LocalPlayer player, BaseTrowelItem trowelItem) {
        BlockHitResult hitResult = getBlockHit(minecraft.hitResult);
        if (hitResult != null) {
            BlockPos resolvedPos = resolveTargetPos(player, player.getMainHandItem(), trowelItem, hitResult);
            if (resolvedPos != null) {
                return resolvedPos;
            }
        }

        if (firstPos == null) {
            return null;
        }

        // Nothing is targeted: intersect the look ray with the selection plane instead
        return projectLookToSelectionPlane(player, trowelItem);
    }

    /**
     * Intersects the look ray with the plane through the centre of firstPos, using distance =
     * (plane - eye) / direction. Trace for FLOOR with firstPos y 64, eye y 66.6 and look y -0.5:
     * planeY is 64.5, so distance = (64.5 - 66.6) / -0.5 = 4.2. For sub-levels the eye and
     * direction are first moved into local space.
     */
    private static BlockPos projectLookToSelectionPlane(LocalPlayer player, BaseTrowelItem trowelItem) {
        Vec3 eyePosition = player.getEyePosition();
        Vec3 lookDirection = player.getLookAngle();
        boolean usePreciseTransform = SableCompat.isSubLevelPosition(player.level(), firstPos);
        if (usePreciseTransform) {
            eyePosition = SableCompat.transformToLocal(player.level(), firstPos, eyePosition);
            lookDirection = SableCompat.transformDirectionToLocal(player.level(), firstPos, lookDirection).normalize();
        }

        double distance;
        switch (mode) {
            case FLOOR -> {
                // A ray nearly parallel to the plane gives no usable hit.
                if (Math.abs(lookDirection.y) < 1.0E-5D) {
                    return null;
                }

                double planeY = firstPos.getY() + 0.5D;
                distance = (planeY - eyePosition.y) / lookDirection.y;
            }
            case WALL -> {
                if (activationFace.getAxis() == Direction.Axis.X) {
                    if (Math.abs(lookDirection.x) < 1.0E-5D) {
                        return null;
                    }

                    double planeX = firstPos.getX() + 0.5D;
                    distance = (planeX - eyePosition.x) / lookDirection.x;
                } else {
                    if (Math.abs(lookDirection.z) < 1.0E-5D) {
                        return null;
                    }

                    double planeZ = firstPos.getZ() + 0.5D;
                    distance = (planeZ - eyePosition.z) / lookDirection.z;
                }
            }
            default -> {
                return null;
            }
        }

        // A distance of zero or less means the plane lies at or behind the eye.
        if (distance <= 0.0D) {
            return null;
        }

        Vec3 hitPosition = eyePosition.add(lookDirection.scale(distance));
        return switch (mode) {
            // The fixed axis is copied from firstPos, so the result stays on the plane despite
            // floating-point error.
            case FLOOR -> new BlockPos((int) Math.floor(hitPosition.x), firstPos.getY(), (int) Math.floor(hitPosition.z));
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                    ? new BlockPos(firstPos.getX(), (int) Math.floor(hitPosition.y), (int) Math.floor(hitPosition.z))
                    : new BlockPos((int) Math.floor(hitPosition.x), (int) Math.floor(hitPosition.y), firstPos.getZ());
        };
    }

    /**
     * FLOOR keeps an UP or DOWN face and otherwise uses UP. WALL keeps a horizontal face; from a
     * vertical face it takes the side opposite the player's facing, so a player facing north gets
     * SOUTH, with SOUTH as the fallback.
     */
    private static Direction resolveModeFace(LocalPlayer player, Direction currentFace, TrowelQuickPlaceMode modeToResolve) {
        if (modeToResolve == TrowelQuickPlaceMode.FLOOR) {
            return currentFace.getAxis() == Direction.Axis.Y ? currentFace : Direction.UP;
        }

        if (currentFace.getAxis().isHorizontal()) {
            return currentFace;
        }

        Direction playerFacing = player.getDirection();
        return playerFacing.getAxis().isHorizontal() ? playerFacing.getOpposite() : Direction.SOUTH;
    }

    /**
     * A shovel or pickaxe in the off hand is what turns placement into replacement for capable
     * trowels.
     */
    private static boolean isReplacementTool(ItemStack stack) {
        return stack.getItem() instanceof ShovelItem || stack.getItem() instanceof PickaxeItem;
    }
}
