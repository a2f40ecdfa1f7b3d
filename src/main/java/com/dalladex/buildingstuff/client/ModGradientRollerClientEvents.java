/*
 * Runs the client side of the gradient roller's two-click area selection and its preview. An
 * Alt+right-click on a block, with the roller in the main hand, stores that block as the first
 * corner, picks a mode from the clicked face and starts the selection. Each client tick then moves
 * the hovered corner to the crosshair block, or to where the look ray meets the selection plane. A
 * second right-click sends both corners, the mode and the face to the server and clears the state.
 * All handlers share the static fields below, and a non-null firstPos marks a selection as active.
 */
package com.dalladex.buildingstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dalladex.buildingstuff.compat.SableCompat;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelQuickPlaceMode;
import com.dalladex.buildingstuff.network.GradientRollerPacket;
import com.dalladex.buildingstuff.network.RollerSettingsPayload;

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
import net.minecraft.world.item.ItemStack;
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
public final class ModGradientRollerClientEvents {

    /**
     * RGB colours packed as 0xRRGGBB. The first tints a selection that has a hovered corner; the
     * second tints one whose hovered corner is null.
     */
    private static final int PREVIEW_COLOR = 0x68C586;
    private static final int INVALID_COLOR = 0xC5B548;
    private static final float PREVIEW_ALPHA = 0.46F;
    private static final float INVALID_ALPHA = 0.28F;
    /**
     * Grows every preview cube and the outline by this much on each side, so the quads sit just
     * outside the block surfaces they cover instead of sharing a plane with them and flickering.
     */
    private static final float PREVIEW_INSET = 0.002F;
    /**
     * Read as a 3×3 grid of tiles. renderConnectedFace picks corner, edge or centre tiles, so the
     * border is drawn around the whole selection rather than around each block.
     */
    private static final ResourceLocation PREVIEW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "textures/misc/quick_place_preview.png");
    /**
     * firstPos is the fixed corner and also serves as the active flag. hoveredPos is the moving
     * corner and is null while no target is found. anchorPos is set together with firstPos and
     * goes first in the packet.
     */
    private static BlockPos firstPos;
    private static BlockPos hoveredPos;
    private static BlockPos anchorPos;
    /**
     * Gives the plane orientation: X or Z axis for WALL, Y axis for FLOOR. resolveModeFace keeps
     * it consistent with mode whenever either changes.
     */
    private static Direction activationFace = Direction.UP;
    private static TrowelQuickPlaceMode mode = TrowelQuickPlaceMode.FLOOR;
    /**
     * Ctrl state from the previous tick, so that holding Ctrl cycles the mode once per press
     * instead of on every tick.
     */
    private static boolean controlWasDown;
    /**
     * Last action-bar status text. showSelectionStatus skips repeats of it, and setting it to null
     * forces the next status to be shown.
     */
    private static String lastStatusText;

    private ModGradientRollerClientEvents() {
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof GradientRollerItem roller) || !player.mayBuild()) {
            return;
        }

        if (isActive()) {
            event.setCanceled(true);
            if (player.isShiftKeyDown()) {
                discard(player, true);
                return;
            }

            // No target this tick. The click is still swallowed and the selection stays active, so
            // the player can aim again and click.
            if (firstPos == null || hoveredPos == null) {
                return;
            }

            PacketDistributor.sendToServer(new GradientRollerPacket(
                    anchorPos,
                    firstPos,
                    hoveredPos,
                    mode.ordinal(),
                    activationFace.get3DDataValue()));
            // Reset without the cancel message once the packet is queued.
            discard(player, false);
            return;
        }

        if ((event.getModifiers() & GLFW.GLFW_MOD_ALT) == 0) {
            return;
        }

        BlockHitResult hitResult = getBlockHit(minecraft.hitResult);
        if (hitResult == null) {
            return;
        }

        BlockPos clickedPos = hitResult.getBlockPos();
        firstPos = clickedPos;
        hoveredPos = clickedPos;
        anchorPos = clickedPos;
        // The mode comes from the clicked face, and resolveModeFace then fits that face to the
        // mode.
        mode = TrowelQuickPlaceMode.fromFace(hitResult.getDirection());
        activationFace = resolveModeFace(player, hitResult.getDirection(), mode);
        // Seed the edge detector with Ctrl's current state, so a Ctrl held during the click does
        // not cycle the mode on the next tick.
        controlWasDown = Screen.hasControlDown();
        lastStatusText = null;
        // This records its text in lastStatusText, so the start message shown next stays in the
        // action bar until the selection text changes.
        showSelectionStatus(player);
        player.displayClientMessage(Component.translatable("status.donsbuildingstuff.gradient.start"), true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!isActive()) {
            controlWasDown = false;
            return;
        }

        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            discard(player, false);
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof GradientRollerItem roller)) {
            discard(player, false);
            return;
        }

        boolean controlDown = Screen.hasControlDown();
        // Rising edge of Ctrl: advance the mode and refit the face. For example, changing to WALL
        // from an UP face while facing north gives SOUTH.
        if (controlDown && !controlWasDown) {
            mode = mode.next();
            activationFace = resolveModeFace(player, activationFace, mode);
            lastStatusText = null;
        }
        controlWasDown = controlDown;

        BlockPos targetPos = resolveCurrentTargetPos(minecraft, player);
        // Nothing to aim at. A null hoveredPos makes the preview use the invalid colour and makes
        // the confirming click do nothing.
        if (targetPos == null) {
            hoveredPos = null;
            showSelectionStatus(player);
            return;
        }

        // The target goes through mode.project and then mode.clampToMaxSpan, using this player's
        // span, before it becomes the hovered corner.
        BlockPos projectedPos = mode.project(firstPos, targetPos, activationFace);
        hoveredPos = mode.clampToMaxSpan(firstPos, projectedPos, activationFace, roller.getGradientMaxSpan(player));
        showSelectionStatus(player);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (event.getKey() != GLFW.GLFW_KEY_TAB || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof GradientRollerItem roller)) {
            return;
        }

        // Shift+Tab advances the dither mode and plain Tab the gradient mode, each written as the
        // current value plus one.
        if (Screen.hasShiftDown()) {
            RollerPaletteData.setDitherMode(held, RollerPaletteData.getDitherMode(held) + 1);
        } else {
            RollerPaletteData.setGradientMode(held, RollerPaletteData.getGradientMode(held) + 1);
        }

        // The values are read back from the stack after the write, so the server receives what the
        // setters stored.
        PacketDistributor.sendToServer(
                new RollerSettingsPayload(
                        RollerPaletteData.getGradientMode(held),
                        RollerPaletteData.getDitherMode(held)
                )
        );
        // Tab is the player-list key by default. Marking that key released keeps the list from
        // showing on this press.
        minecraft.options.keyPlayerList.setDown(false);
        player.displayClientMessage(
                Component.translatable(
                        "status.donsbuildingstuff.gradient.config",
                        roller.getGradientModeLabel(held),
                        roller.getDitherModeLabel(held)
                ),
                true
        );
        // Cleared so the next tick shows the selection status again, replacing this message while
        // a selection is active.
        lastStatusText = null;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || firstPos == null) {
            return;
        }

        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof GradientRollerItem roller)) {
            return;
        }

        // Without a hovered corner only firstPos is shown, and an empty result falls back to it as
        // well. The drawing code therefore always receives at least one position.
        List<BlockPos> overlayPositions = hoveredPos == null
                ? List.of(firstPos)
                : mode.collectPositions(firstPos, hoveredPos, activationFace, roller.getGradientMaxSpan(player));
        if (overlayPositions.isEmpty()) {
            overlayPositions = List.of(firstPos);
        }

        int color = hoveredPos == null ? INVALID_COLOR : PREVIEW_COLOR;
        // Unpack into floats from 0 to 1. For example, 0xFF8000 gives red 1.0, green 128/255 ≈
        // 0.502 and blue 0.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        float alpha = hoveredPos == null ? INVALID_ALPHA : PREVIEW_ALPHA;

        var bufferSource = minecraft.renderBuffers().bufferSource();
        RenderType previewRenderType = RenderType.entityTranslucent(PREVIEW_TEXTURE);
        RenderType outlineRenderType = RenderType.lines();
        Vec3 cameraPos = event.getCamera().getPosition();
        // The first position decides, for the whole list, whether the SableCompat sub-level path
        // is used. On that path the camera is converted into that position's local frame.
        boolean onSubLevel = SableCompat.isSubLevelPosition(minecraft.level, overlayPositions.get(0));
        Vec3 nativeCameraPos = onSubLevel
                ? SableCompat.transformToLocal(minecraft.level, overlayPositions.get(0), cameraPos)
                : Vec3.ZERO;

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Sub-level path: the pose carries the sub-level placement and vertices are offset by the
        // local camera. worldSpace is false, so every face uses the centre tile.
        if (onSubLevel) {
            VertexConsumer previewConsumer = bufferSource.getBuffer(previewRenderType);
            applySubLevelRenderPose(poseStack, minecraft.level, overlayPositions.get(0), cameraPos, nativeCameraPos);
            renderSelectionPreview(poseStack, previewConsumer, overlayPositions, red, green, blue, alpha, false, nativeCameraPos);

            VertexConsumer lineConsumer = bufferSource.getBuffer(outlineRenderType);
            // The outline is more opaque than the fill: 0.46 becomes 0.71 and 0.28 becomes 0.53,
            // capped at 1.
            renderSelectionOutline(poseStack, lineConsumer, overlayPositions, red, green, blue, Math.min(1.0F, alpha + 0.25F), nativeCameraPos);
        } else {
            // World path: one camera translation, block coordinates with no offset, and tiles
            // chosen by edge position.
            poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
            VertexConsumer previewConsumer = bufferSource.getBuffer(previewRenderType);
            renderSelectionPreview(poseStack, previewConsumer, overlayPositions, red, green, blue, alpha, true, Vec3.ZERO);

            VertexConsumer lineConsumer = bufferSource.getBuffer(outlineRenderType);
            renderSelectionOutline(poseStack, lineConsumer, overlayPositions, red, green, blue, Math.min(1.0F, alpha + 0.25F), Vec3.ZERO);
        }
        poseStack.popPose();

        // Flush both batches so the preview draws in this stage. The vertices were transformed
        // when they were added, so popping the pose first does not move them.
        bufferSource.endBatch(previewRenderType);
        bufferSource.endBatch(outlineRenderType);
    }

    private static boolean isActive() {
        return firstPos != null;
    }

    /**
     * Returns every selection field to its idle value, which makes isActive false. player can be
     * null when onClientTick calls this, hence the guard on the message.
     */
    private static void discard(LocalPlayer player, boolean sendMessage) {
        firstPos = null;
        hoveredPos = null;
        anchorPos = null;
        activationFace = Direction.UP;
        mode = TrowelQuickPlaceMode.FLOOR;
        controlWasDown = false;
        lastStatusText = null;
        if (sendMessage && player != null) {
            player.displayClientMessage(Component.translatable("status.donsbuildingstuff.gradient.cancel"), true);
        }
    }

    /**
     * Builds the action-bar line from the mode label, the two side lengths and the roller's
     * labels. It is displayed only when its text differs from the last one shown, so identical
     * ticks send nothing.
     */
    private static void showSelectionStatus(LocalPlayer player) {
        if (player == null || firstPos == null) {
            return;
        }

        BlockPos previewPos = hoveredPos == null ? firstPos : hoveredPos;
        int[] dimensions = getSelectionSize(previewPos);
        ItemStack held = player.getMainHandItem();
        // Both callers reach this point only after checking that the main hand holds a
        // GradientRollerItem.
        GradientRollerItem roller = (GradientRollerItem) held.getItem();
        MutableComponent status = Component.translatable(
                "status.donsbuildingstuff.gradient.selection",
                Component.translatable(mode.getStatusTranslationKey()),
                dimensions[0],
                dimensions[1],
                roller.getGradientModeLabel(held),
                roller.getDitherModeLabel(held)
        );

        String statusText = status.getString();
        if (statusText.equals(lastStatusText)) {
            return;
        }

        lastStatusText = statusText;
        player.displayClientMessage(status, true);
    }

    /**
     * Returns the two in-plane side lengths, counting both corners. FLOOR uses X and Z; WALL uses
     * Z and Y on an X-axis face, and X and Y otherwise. Example: FLOOR from (0,64,0) to (3,64,-2)
     * gives {4, 3}.
     */
    private static int[] getSelectionSize(BlockPos previewPos) {
        return switch (mode) {
            case FLOOR -> new int[]{
                    Math.abs(previewPos.getX() - firstPos.getX()) + 1,
                    Math.abs(previewPos.getZ() - firstPos.getZ()) + 1
            };
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                    ? new int[]{
                    Math.abs(previewPos.getZ() - firstPos.getZ()) + 1,
                    Math.abs(previewPos.getY() - firstPos.getY()) + 1
            }
                    : new int[]{
                    Math.abs(previewPos.getX() - firstPos.getX()) + 1,
                    Math.abs(previewPos.getY() - firstPos.getY()) + 1
            };
        };
    }

    /**
     * The type check matters because a miss can also be a BlockHitResult, with type MISS.
     */
    private static BlockHitResult getBlockHit(HitResult hitResult) {
        return hitResult instanceof BlockHitResult blockHitResult && hitResult.getType() == HitResult.Type.BLOCK
                ? blockHitResult
                : null;
    }

    /**
     * Prefers the block under the crosshair. Otherwise the look ray is intersected with the
     * selection plane, so the corner can be dragged across empty space.
     */
    private static BlockPos resolveCurrentTargetPos(Minecraft minecraft, LocalPlayer player) {
        BlockHitResult directHit = getBlockHit(minecraft.hitResult);
        if (directHit != null) {
            return directHit.getBlockPos();
        }
        if (firstPos == null) {
            return null;
        }
        return projectLookToSelectionPlane(player);
    }

    /**
     * Intersects the eye ray with the plane through the middle of firstPos's block. That plane is
     * y = firstPos.y + 0.5 for FLOOR, or x or z + 0.5 for WALL depending on the face axis. On a
     * sub-level the eye and look vector are first converted into its local frame.
     */
    private static BlockPos projectLookToSelectionPlane(LocalPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        boolean onSubLevel = SableCompat.isSubLevelPosition(player.level(), firstPos);
        if (onSubLevel) {
            start = SableCompat.transformToLocal(player.level(), firstPos, start);
            look = SableCompat.transformDirectionToLocal(player.level(), firstPos, look).normalize();
        }

        double distance;
        switch (mode) {
            case FLOOR -> {
                // Guards the division below, since a near-zero component would put the hit at a
                // huge or infinite distance.
                if (Math.abs(look.y) < 0.00001D) {
                    return null;
                }

                double planeY = firstPos.getY() + 0.5D;
                // Example: eye at y 66.62, plane at 64.5 and look.y -0.5 give (64.5 - 66.62) /
                // -0.5 = 4.24 blocks along the ray.
                distance = (planeY - start.y) / look.y;
            }
            case WALL -> {
                if (activationFace.getAxis() == Direction.Axis.X) {
                    if (Math.abs(look.x) < 0.00001D) {
                        return null;
                    }

                    double planeX = firstPos.getX() + 0.5D;
                    distance = (planeX - start.x) / look.x;
                } else {
                    if (Math.abs(look.z) < 0.00001D) {
                        return null;
                    }

                    double planeZ = firstPos.getZ() + 0.5D;
                    distance = (planeZ - start.z) / look.z;
                }
            }
            default -> {
                return null;
            }
        }

        // Negative when the player looks away from the plane, and zero when the eye lies on it.
        if (distance <= 0.0D) {
            return null;
        }

        Vec3 hitVec = start.add(look.scale(distance));
        // Floor the two in-plane coordinates and pin the third to firstPos, so the result stays on
        // the selection's layer. Flooring keeps negative values right: -0.3 gives block -1.
        return switch (mode) {
            case FLOOR -> new BlockPos(
                    (int) Math.floor(hitVec.x),
                    firstPos.getY(),
                    (int) Math.floor(hitVec.z)
            );
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                    ? new BlockPos(
                    firstPos.getX(),
                    (int) Math.floor(hitVec.y),
                    (int) Math.floor(hitVec.z)
            )
                    : new BlockPos(
                    (int) Math.floor(hitVec.x),
                    (int) Math.floor(hitVec.y),
                    firstPos.getZ()
            );
        };
    }

    /**
     * FLOOR keeps UP or DOWN and otherwise uses UP. WALL keeps a horizontal face; a vertical one
     * is replaced by the side facing the player, so a player facing east gets WEST, with SOUTH as
     * the fallback.
     */
    private static Direction resolveModeFace(LocalPlayer player, Direction incomingFace, TrowelQuickPlaceMode nextMode) {
        if (nextMode == TrowelQuickPlaceMode.FLOOR) {
            return incomingFace.getAxis() == Direction.Axis.Y ? incomingFace : Direction.UP;
        }

        if (incomingFace.getAxis().isHorizontal()) {
            return incomingFace;
        }

        Direction playerFacing = player.getDirection();
        return playerFacing.getAxis().isHorizontal() ? playerFacing.getOpposite() : Direction.SOUTH;
    }

    /**
     * Draws the selection as a single shell. A block face is emitted only when the neighbour in
     * that direction is not selected, so faces between two selected blocks are skipped.
     */
    private static void renderSelectionPreview(
            PoseStack poseStack,
            VertexConsumer consumer,
            List<BlockPos> positions,
            float red,
            float green,
            float blue,
            float alpha,
            boolean worldSpace,
            Vec3 localCameraPos
    ) {
        if (positions.isEmpty()) {
            return;
        }

        BlockPos firstPreviewPos = positions.get(0);
        // Used for the neighbour test. The HashSet also absorbs duplicate positions in the list.
        Set<BlockPos> previewSet = positions.size() == 1 ? Set.of(firstPreviewPos) : new HashSet<>(positions);

        // The bounds start at the first position, which is why the loop below starts at index 1.
        int minX = firstPreviewPos.getX();
        int minY = firstPreviewPos.getY();
        int minZ = firstPreviewPos.getZ();
        int maxX = firstPreviewPos.getX();
        int maxY = firstPreviewPos.getY();
        int maxZ = firstPreviewPos.getZ();
        for (int i = 1; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        Matrix4f matrix = poseStack.last().pose();
        for (BlockPos pos : positions) {
            for (Direction face : Direction.values()) {
                BlockPos neighbor = pos.relative(face);
                if (previewSet.contains(neighbor)) {
                    continue;
                }

                renderConnectedFace(
                        matrix,
                        consumer,
                        pos,
                        face,
                        minX,
                        minY,
                        minZ,
                        maxX,
                        maxY,
                        maxZ,
                        red,
                        green,
                        blue,
                        alpha,
                        worldSpace,
                        localCameraPos
                );
            }
        }
    }

    /**
     * Emits one quad for a face of the cube at pos, relative to localCameraPos and grown by
     * PREVIEW_INSET. For example, x 10 with a zero offset spans 9.998 to 11.002.
     */
    private static void renderConnectedFace(
            Matrix4f matrix,
            VertexConsumer consumer,
            BlockPos pos,
            Direction face,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ,
            float red,
            float green,
            float blue,
            float alpha,
            boolean worldSpace,
            Vec3 localCameraPos
    ) {
        float x0 = (float) (pos.getX() - localCameraPos.x) - PREVIEW_INSET;
        float y0 = (float) (pos.getY() - localCameraPos.y) - PREVIEW_INSET;
        float z0 = (float) (pos.getZ() - localCameraPos.z) - PREVIEW_INSET;
        float x1 = x0 + 1.0F + PREVIEW_INSET * 2.0F;
        float y1 = y0 + 1.0F + PREVIEW_INSET * 2.0F;
        float z1 = z0 + 1.0F + PREVIEW_INSET * 2.0F;
        float u0;
        float u1;
        float v0;
        float v1;
        // Each tile is a third of the texture: column 0 maps u to 0..1/3, 1 to 1/3..2/3 and 2 to
        // 2/3..1. Without worldSpace the centre tile is used.
        if (worldSpace) {
            int column = getFaceColumn(face, pos, minX, minZ, maxX, maxZ);
            int row = getFaceRow(face, pos, minY, minZ, maxY, maxZ);
            u0 = column / 3.0F;
            u1 = (column + 1) / 3.0F;
            v0 = row / 3.0F;
            v1 = (row + 1) / 3.0F;
        } else {
            u0 = 1.0F / 3.0F;
            u1 = 2.0F / 3.0F;
            v0 = 1.0F / 3.0F;
            v1 = 2.0F / 3.0F;
        }

        Vec3 a;
        Vec3 b;
        Vec3 c;
        Vec3 d;
        // Corners a, b, c and d receive UVs (u0,v0), (u1,v0), (u1,v1) and (u0,v1), so a is the
        // tile's top-left. The column and row helpers depend on which corner each face lists
        // first.
        switch (face) {
            case UP -> {
                a = new Vec3(x0, y1, z0);
                b = new Vec3(x1, y1, z0);
                c = new Vec3(x1, y1, z1);
                d = new Vec3(x0, y1, z1);
            }
            case DOWN -> {
                a = new Vec3(x0, y0, z0);
                b = new Vec3(x1, y0, z0);
                c = new Vec3(x1, y0, z1);
                d = new Vec3(x0, y0, z1);
            }
            case NORTH -> {
                a = new Vec3(x0, y1, z0);
                b = new Vec3(x1, y1, z0);
                c = new Vec3(x1, y0, z0);
                d = new Vec3(x0, y0, z0);
            }
            case SOUTH -> {
                a = new Vec3(x1, y1, z1);
                b = new Vec3(x0, y1, z1);
                c = new Vec3(x0, y0, z1);
                d = new Vec3(x1, y0, z1);
            }
            case WEST -> {
                a = new Vec3(x0, y1, z0);
                b = new Vec3(x0, y1, z1);
                c = new Vec3(x0, y0, z1);
                d = new Vec3(x0, y0, z0);
            }
            case EAST -> {
                a = new Vec3(x1, y1, z1);
                b = new Vec3(x1, y1, z0);
                c = new Vec3(x1, y0, z0);
                d = new Vec3(x1, y0, z1);
            }
            default -> {
                return;
            }
        }

        addQuad(matrix, consumer, a, b, c, d, u0, v0, u1, v1, red, green, blue, alpha, face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /**
     * Draws one line box around the bounding box of all positions, so interior edges are not
     * outlined. The max corners get +1 so the box encloses the far blocks.
     */
    private static void renderSelectionOutline(PoseStack poseStack, VertexConsumer consumer, List<BlockPos> positions, float red, float green, float blue, float alpha, Vec3 localCameraPos) {
        if (positions.isEmpty()) {
            return;
        }

        // Extremes start at the opposite integer limits; the early return ensures at least one
        // position overwrites them.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : positions) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        LevelRenderer.renderLineBox(
                poseStack,
                consumer,
                (float) (minX - localCameraPos.x) - PREVIEW_INSET,
                (float) (minY - localCameraPos.y) - PREVIEW_INSET,
                (float) (minZ - localCameraPos.z) - PREVIEW_INSET,
                (float) (maxX - localCameraPos.x) + 1.0F + PREVIEW_INSET,
                (float) (maxY - localCameraPos.y) + 1.0F + PREVIEW_INSET,
                (float) (maxZ - localCameraPos.z) + 1.0F + PREVIEW_INSET,
                red,
                green,
                blue,
                alpha
        );
    }

    /**
     * Translates to the render position relative to the camera, rotates, shifts by the rotation
     * point relative to the local camera, then scales. With unit scale the camera offsets cancel
     * against the vertex offsets, so a local point p lands at renderPosition − camera +
     * orientation·(p − rotationPoint).
     */
    private static void applySubLevelRenderPose(PoseStack poseStack, Level level, BlockPos referencePos, Vec3 cameraPos, Vec3 localCameraPos) {
        Vec3 renderPosition = SableCompat.getRenderPosition(level, referencePos);
        Vec3 rotationPoint = SableCompat.getRenderRotationPoint(level, referencePos);
        Vec3 renderScale = SableCompat.getRenderScale(level, referencePos);

        poseStack.translate(renderPosition.x - cameraPos.x, renderPosition.y - cameraPos.y, renderPosition.z - cameraPos.z);
        poseStack.mulPose(SableCompat.getRenderOrientation(level, referencePos));
        poseStack.translate(
                -(rotationPoint.x - localCameraPos.x),
                -(rotationPoint.y - localCameraPos.y),
                -(rotationPoint.z - localCameraPos.z)
        );
        poseStack.scale((float) renderScale.x, (float) renderScale.y, (float) renderScale.z);
    }

    /**
     * SOUTH and EAST quads start at the high X or Z corner. Their index is mirrored so that column
     * 0 still goes to the block on the tile's left edge.
     */
    private static int getFaceColumn(Direction face, BlockPos pos, int minX, int minZ, int maxX, int maxZ) {
        return switch (face) {
            case UP, DOWN, NORTH -> edgeIndex(pos.getX(), minX, maxX);
            case SOUTH -> mirroredEdgeIndex(pos.getX(), minX, maxX);
            case WEST -> edgeIndex(pos.getZ(), minZ, maxZ);
            case EAST -> mirroredEdgeIndex(pos.getZ(), minZ, maxZ);
        };
    }

    /**
     * Top and bottom faces step along Z. Side faces step along Y, with the highest layer in row 0
     * because their quads start at the top corners.
     */
    private static int getFaceRow(Direction face, BlockPos pos, int minY, int minZ, int maxY, int maxZ) {
        return switch (face) {
            case UP, DOWN -> edgeIndex(pos.getZ(), minZ, maxZ);
            case NORTH, SOUTH, WEST, EAST -> verticalEdgeIndex(pos.getY(), minY, maxY);
        };
    }

    /**
     * Checks the minimum first, so a one-block extent gives 0 here. In that case mirroredEdgeIndex
     * gives 2 and verticalEdgeIndex gives 0, so a single block uses a corner tile.
     */
    private static int edgeIndex(int value, int minValue, int maxValue) {
        if (value <= minValue) {
            return 0;
        }
        if (value >= maxValue) {
            return 2;
        }
        return 1;
    }

    private static int mirroredEdgeIndex(int value, int minValue, int maxValue) {
        if (value <= minValue) {
            return 2;
        }
        if (value >= maxValue) {
            return 0;
        }
        return 1;
    }

    private static int verticalEdgeIndex(int value, int minY, int maxY) {
        if (value >= maxY) {
            return 0;
        }
        if (value <= minY) {
            return 2;
        }
        return 1;
    }

    private static void addQuad(
            Matrix4f matrix,
            VertexConsumer consumer,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            float u0,
            float v0,
            float u1,
            float v1,
            float red,
            float green,
            float blue,
            float alpha,
            float normalX,
            float normalY,
            float normalZ
    ) {
        addVertex(matrix, consumer, (float) a.x, (float) a.y, (float) a.z, u0, v0, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(matrix, consumer, (float) b.x, (float) b.y, (float) b.z, u1, v0, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(matrix, consumer, (float) c.x, (float) c.y, (float) c.z, u1, v1, red, green, blue, alpha, normalX, normalY, normalZ);
        addVertex(matrix, consumer, (float) d.x, (float) d.y, (float) d.z, u0, v1, red, green, blue, alpha, normalX, normalY, normalZ);
    }

    /**
     * Full-bright light and no overlay keep the preview colour independent of world lighting. The
     * normal is the face's unit step, for example (0,1,0) for UP.
     */
    private static void addVertex(
            Matrix4f matrix,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha,
            float normalX,
            float normalY,
            float normalZ
    ) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(normalX, normalY, normalZ);
    }
}
