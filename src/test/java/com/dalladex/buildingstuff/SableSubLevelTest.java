/*
 * Checks quick place on a Sable sub-level, whose blocks sit at far-off local positions in the
 * level but are shown elsewhere through a pose. Each test calls startOnSubLevel to lay a 5 by 5
 * stone pad around ANCHOR and register a sub-level over it with a chosen scale. The tests then
 * select or send packets in local coordinates. They assert where preview vertices land once the
 * pose is applied, that blocks end up at local positions in the server level, and that SableCompat
 * gives a plain pose outside any sub-level.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.dalladex.buildingstuff.compat.SableCompat;
import com.dalladex.buildingstuff.network.TrowelQuickPlacePacket;

import dev.ryanhcode.sable.Pose;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.SubLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class SableSubLevelTest {
    /** The sub-level's local blocks lie far off; its pose turns them a quarter about Y and shows them near the player. */
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);

    @Test
    void quickPlaceOnASubLevelIsMeasuredAndPreviewedThroughItsPose() {
        Game game = startOnSubLevel(1.0D);
        MultiBufferSource.BufferSource buffers = game.minecraft().renderBuffers().bufferSource();
        // The selection uses local coordinates, from the anchor to two east and two north.
        game.aim(ANCHOR, Direction.UP);
        game.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        game.aim(ANCHOR.offset(2, 0, -2), Direction.UP);
        game.tick();

        buffers.clear();
        game.render();
        // Drawn positions are relative to the eye, so each expected world corner is shifted by the
        // eye position before comparing.
        Vec3 eyes = game.localPlayer().getEyePosition();
        // Starting min at the largest float and max at its negative lets the first vertex set both
        // bounds.
        Vector3f min = new Vector3f(Float.MAX_VALUE);
        Vector3f max = new Vector3f(-Float.MAX_VALUE);
        for (Vector3f vertex : buffers.drawnPositions()) {
            min.min(vertex);
            max.max(vertex);
        }
        // Local x 1000..1003, y 65..66, z 998..1001 turn into world x -2..1, y 71..72, z -3..0.
        assertEquals(-2.0F - (float) eyes.x, min.x, 0.01F);
        assertEquals(71.0F - (float) eyes.y, min.y, 0.01F);
        assertEquals(-3.0F - (float) eyes.z, min.z, 0.01F);
        assertEquals(1.0F - (float) eyes.x, max.x, 0.01F);
        assertEquals(72.0F - (float) eyes.y, max.y, 0.01F);
        assertEquals(0.0F - (float) eyes.z, max.z, 0.01F);

        // After confirming and one tick, both corners of the area stand at their local positions
        // in the server level.
        game.rightClick();
        game.tick();
        assertEquals(Blocks.STONE_BRICKS, game.serverLevel().getBlockState(ANCHOR.offset(2, 1, -2)).getBlock());
        assertEquals(Blocks.STONE_BRICKS, game.serverLevel().getBlockState(ANCHOR.above()).getBlock());
    }

    @Test
    void aStartTooFarFromTheAnchorOnASubLevelIsRefused() {
        Game game = startOnSubLevel(2.0D);
        // At scale 2, a start one block east and one up from the anchor is refused, while one
        // straight above it is accepted.
        PacketDistributor.sendToServer(new TrowelQuickPlacePacket(ANCHOR, ANCHOR.offset(1, 1, 0), ANCHOR.offset(1, 1, 0), 0, 1, 0));
        assertEquals(Blocks.AIR, game.serverLevel().getBlockState(ANCHOR.offset(1, 1, 0)).getBlock());
        PacketDistributor.sendToServer(new TrowelQuickPlacePacket(ANCHOR, ANCHOR.above(), ANCHOR.above(), 0, 1, 0));
        assertEquals(Blocks.STONE_BRICKS, game.serverLevel().getBlockState(ANCHOR.above()).getBlock());
    }

    @Test
    void aPositionOffEverySubLevelHasThePlainRenderPose() {
        Game game = startOnSubLevel(1.0D);
        // GROUND lies outside the sub-level's bounds, so it gets no offset and unit scale.
        assertEquals(Vec3.ZERO, SableCompat.getRenderPosition(game.clientLevel(), TestWorld.GROUND));
        assertEquals(new Vec3(1.0D, 1.0D, 1.0D), SableCompat.getRenderScale(game.clientLevel(), TestWorld.GROUND));
    }

    /** A world with a copper trowel and bricks in hand and a stone sub-level around the anchor, placed at (0, 70, 0). */
    private static Game startOnSubLevel(double scale) {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        // Stone fills x 0..4 and z -4..0 around ANCHOR, matching the sub-level's horizontal
        // bounds.
        for (int x = 0; x <= 4; x++) {
            for (int z = -4; z <= 0; z++) {
                game.serverLevel().setBlock(ANCHOR.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // The rotation is a quarter turn about Y, and the same scale is used on all three axes.
        Pose pose = new Pose(new Vec3(0.0D, 70.0D, 0.0D), new Vec3(1000.0D, 64.0D, 1000.0D), new Vec3(scale, scale, scale),
                new Quaternionf().rotationY((float) (Math.PI / 2.0D)));
        // The sub-level spans from four north of ANCHOR to four east and six up, and is placed
        // into both the server and client levels.
        Sable.HELPER.place(new SubLevel(ANCHOR.offset(0, 0, -4), ANCHOR.offset(4, 6, 0), pose),
                game.serverLevel(), game.clientLevel());
        return game;
    }
}
