/*
 * Drives the trowel's quick-place feature end to end through a simulated game. Each test builds a
 * fresh world with TestWorld.start and puts a trowel and blocks in hotbar slots. It then feeds
 * keys, aiming, scrolling, clicks and ticks to the client, and asserts on the local player's
 * status message and on blocks in the server level. The private helpers wrap common input
 * sequences, such as Alt + right-click to begin a selection, so the tests read as player actions.
 * Blocks are counted over inclusive boxes, and because placement can spread over ticks, most tests
 * tick 60 times after confirming before they count.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.dalladex.buildingstuff.item.TrowelSelectionData;
import com.dalladex.buildingstuff.network.PaletteEditorPayload;
import com.dalladex.buildingstuff.network.TrowelQuickPlacePacket;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class QuickPlaceTest {
    /**
     * Blocks go on top of the ground, so the first block of an area aimed at GROUND's top face
     * lands here, one above it.
     */
    private static final BlockPos START = TestWorld.GROUND.above();

    @Test
    void altRightClickAimAndRightClickPlacesAnAreaOverTicks() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        ItemStack bricks = TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));

        startSelection(game);
        // Aiming at the top of the ground block three east and three north makes the area run from
        // START to START.offset(3, 0, -3), a 4 by 4 floor.
        game.aim(TestWorld.GROUND.offset(3, 0, -3), Direction.UP);
        game.tick();
        assertEquals("Floor: 4 x 4", status(game));
        game.rightClick();

        // Confirming places the first block at once; the rest follow on later ticks.
        assertEquals(Blocks.STONE_BRICKS, block(game, START));
        assertEquals(1, count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3)));
        game.tick(30);
        int halfway = count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3));
        // After 30 ticks some but not all of the 16 blocks are down, and the far corner is still
        // empty.
        assertTrue(halfway > 1 && halfway < 16, "placed after 30 ticks: " + halfway);
        assertEquals(Blocks.AIR, block(game, START.offset(3, 0, -3)));
        game.tick(30);
        assertEquals(16, count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3)));
        // All 16 blocks came from the stack (64 - 16 = 48), and the trowel took one point of
        // damage per block.
        assertEquals(48, bricks.getCount());
        assertEquals(16, trowel.getDamageValue());
    }

    @Test
    void ctrlZInCreativeUndoesTheLastQuickPlace() {
        Game game = TestWorld.start();
        creative(game);
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        // quickPlace fills START through START.offset(2, 0, -2), a 3 by 3 floor of 9 bricks.
        quickPlace(game, TestWorld.GROUND.offset(2, 0, -2));
        assertEquals(9, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));

        // With creative turned off on both sides, Ctrl+Z leaves the 9 bricks in place; once
        // creative is back, the same undo removes all of them and leaves the stone ground
        // untouched.
        game.serverPlayer().getAbilities().instabuild = false;
        game.localPlayer().getAbilities().instabuild = false;
        undo(game);
        assertEquals(9, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));
        creative(game);
        undo(game);
        assertEquals(0, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));
        assertEquals(Blocks.STONE, block(game, TestWorld.GROUND));
    }

    @Test
    void tabCyclesTheRotationAndAQuickPlacedLogFollowsIt() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.OAK_LOG, 64));

        // The first Tab moves rotation from Auto to X axis, and logs from both the quick place and
        // the later plain right-click take that axis.
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: X axis", status(game));
        quickPlace(game, TestWorld.GROUND.offset(1, 0, 0));
        assertEquals(Direction.Axis.X, game.serverLevel().getBlockState(START).getValue(BlockStateProperties.AXIS));
        assertEquals(Direction.Axis.X, game.serverLevel().getBlockState(START.offset(1, 0, 0)).getValue(BlockStateProperties.AXIS));
        game.aim(TestWorld.GROUND.offset(-2, 0, 0), Direction.UP);
        game.rightClick();
        assertEquals(Direction.Axis.X, game.serverLevel().getBlockState(START.offset(-2, 0, 0)).getValue(BlockStateProperties.AXIS));

        // Further taps go Y, Z and back to Auto, a cycle of four, and Auto is stored on the trowel
        // as rotation mode 0.
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Y axis", status(game));
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Z axis", status(game));
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Auto", status(game));
        assertEquals(0, TrowelSelectionData.getRotationMode(trowel));
    }

    @Test
    void ctrlSwitchesBetweenFloorAndWall() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        startSelection(game);
        // The aimed block is at x 2, y 67, z -4, so the wall reading spans x 0..2 by y 65..67 and
        // the floor reading spans x 0..2 by z 0..-4.
        game.aim(new BlockPos(2, 67, -4), Direction.UP);

        // Each Ctrl tap flips between floor and wall: wall, then floor, then wall again before
        // confirming.
        tapControl(game);
        assertEquals("Wall: 3 x 3", status(game));
        tapControl(game);
        assertEquals("Floor: 3 x 5", status(game));
        tapControl(game);
        game.rightClick();
        game.tick(60);
        // Nine bricks in the wall's own box, and still nine in the deeper box, show that the wall
        // stood in the z = 0 plane only.
        assertEquals(9, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 2, 0)));
        assertEquals(9, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 2, -4)));
    }

    @Test
    void theSpanIsClampedToTheTrowelsSpanWithEfficiency() {
        Game game = TestWorld.start();
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        // The target is 40 blocks east of the origin, beyond each trowel's span, so the status
        // shows the capped length.
        game.aim(new BlockPos(40, 64, 0), Direction.UP);
        assertEquals("Floor: 15 x 1", spanStatus(game, "copper_trowel", 0));
        assertEquals("Floor: 25 x 1 | Order 1", spanStatus(game, "diamond_trowel", 2));
        assertEquals("Floor: 24 x 1 | Order 1", spanStatus(game, "netherite_trowel", 1));

        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        // A packet sent straight to the server, without going through a client selection, still
        // yields only 15 bricks along the 41-block row.
        PacketDistributor.sendToServer(new TrowelQuickPlacePacket(TestWorld.GROUND, START, START.offset(40, 0, 0), 0, 1, 0));
        game.tick(60);
        assertEquals(15, count(game, Blocks.STONE_BRICKS, START, START.offset(40, 0, 0)));
    }

    @Test
    void theServerRefusesAStartFarFromTheAnchorAndAnAnchorOutOfReach() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        // Of these two hand-made packets, the one starting at START.above() is carried out, while
        // the one starting two blocks east of START is refused.
        PacketDistributor.sendToServer(new TrowelQuickPlacePacket(TestWorld.GROUND, START.above(), START.above(), 0, 1, 0));
        PacketDistributor.sendToServer(new TrowelQuickPlacePacket(TestWorld.GROUND, START.offset(2, 0, 0), START.offset(2, 0, 0), 0, 1, 0));
        assertEquals(Blocks.STONE_BRICKS, block(game, START.above()));
        assertEquals(Blocks.AIR, block(game, START.offset(2, 0, 0)));

        // Anchoring ten blocks north, about 12.5 blocks from the player's spot at z 2.5, places
        // nothing.
        game.aim(TestWorld.GROUND.offset(0, 0, -10), Direction.UP);
        quickPlace(game, TestWorld.GROUND.offset(1, 0, -10));
        assertEquals(0, count(game, Blocks.STONE_BRICKS, START.offset(0, 0, -10), START.offset(1, 0, -10)));
    }

    @Test
    void withNothingAimedTheSelectionFollowsTheLookOnItsPlane() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        startSelection(game);
        // With the hit result cleared nothing is aimed. The player at (0.5, 65, 2.5) faces yaw
        // 180, toward negative z, with a slight downward pitch, and the selection becomes a 1 by 5
        // strip on the floor.
        game.minecraft().hitResult = null;
        game.placePlayer(0.5D, 65.0D, 2.5D, 180.0F, 10.0F);
        game.tick();
        assertEquals("Floor: 1 x 5", status(game));
        game.rightClick();
        game.tick(60);
        assertEquals(5, count(game, Blocks.STONE_BRICKS, START, START.offset(0, 0, -4)));
    }

    @Test
    void shiftRightClickCancelsTheSelection() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        startSelection(game);
        game.aim(TestWorld.GROUND.offset(2, 0, -2), Direction.UP);
        game.tick();

        // Holding Shift during the confirming right-click cancels, so no block is placed even
        // after 60 ticks.
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.tick(60);
        assertEquals("Quick place canceled", status(game));
        assertEquals(0, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));

        // With the selection gone, a plain right-click places a single block.
        game.rightClick();
        assertEquals(1, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));
    }

    @Test
    void theWheelPicksTheDiamondTrowelsOrder() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("diamond_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        TestWorld.give(game, 2, new ItemStack(Blocks.OAK_PLANKS, 64));
        // Two palette changes give the diamond trowel a first and a second order, which the status
        // and the wheel then step through.
        configure(game, new PaletteEditorPayload(1, 1, 1, 0, 0), new PaletteEditorPayload(2, 2, 1, 0, 0));

        startSelection(game);
        assertEquals("Floor: 1 x 1 | Order 1", status(game));
        // Scrolling moves the quick place to order 2 without changing the selected hotbar slot,
        // and the 2 by 2 area then comes out all oak planks.
        game.scroll(1.0D);
        assertEquals("Floor: 1 x 1 | Order 2", status(game));
        assertEquals(0, game.localPlayer().getInventory().selected);
        game.aim(TestWorld.GROUND.offset(1, 0, -1), Direction.UP);
        game.tick();
        game.rightClick();
        game.tick(60);
        assertEquals(4, count(game, Blocks.OAK_PLANKS, START, START.offset(1, 0, -1)));
    }

    @Test
    void tabWithAReplacementToolSwitchesMatchingAndAllBlocks() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("diamond_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.OAK_SLAB, 64));
        // An iron pickaxe in the off hand turns on replacement, and the status starts in matching
        // mode.
        game.serverPlayer().getInventory().offhand.set(0, new ItemStack(Items.IRON_PICKAXE));
        configure(game, new PaletteEditorPayload(1, 1, 1, 0, 0));

        startSelection(game);
        assertEquals("Floor: 1 x 1 | Order 1 | Replace: Matching blocks", status(game));
        game.aim(TestWorld.GROUND.offset(1, 0, 0), Direction.UP);
        game.tick();
        game.rightClick();
        game.tick(60);
        // In matching mode neither stone ground block becomes a slab.
        assertEquals(0, count(game, Blocks.OAK_SLAB, TestWorld.GROUND, TestWorld.GROUND.offset(1, 0, 0)));

        // Re-aiming at GROUND anchors the second selection on the same ground row.
        game.aim(TestWorld.GROUND, Direction.UP);
        startSelection(game);
        // With a replacement tool held, Tab switches to All blocks instead of rotating: rotation
        // mode stays 0, and both ground blocks become slabs.
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Floor: 1 x 1 | Order 1 | Replace: All blocks", status(game));
        assertEquals(1, TrowelSelectionData.getReplacementSelectionMode(trowel));
        assertEquals(0, TrowelSelectionData.getRotationMode(trowel));
        game.aim(TestWorld.GROUND.offset(1, 0, 0), Direction.UP);
        game.tick();
        game.rightClick();
        game.tick(60);
        assertEquals(2, count(game, Blocks.OAK_SLAB, TestWorld.GROUND, TestWorld.GROUND.offset(1, 0, 0)));
    }

    @Test
    void theTrowelsGradientSpreadsTheOrdersAcrossTheArea() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("diamond_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        TestWorld.give(game, 2, new ItemStack(Blocks.OAK_PLANKS, 64));
        configure(game, new PaletteEditorPayload(1, 1, 1, 0, 0), new PaletteEditorPayload(2, 2, 1, 0, 0),
                new PaletteEditorPayload(-4, 0, 1, 0, 3));

        startSelection(game);
        game.aim(TestWorld.GROUND.offset(0, 0, -4), Direction.UP);
        game.tick();
        // After scrolling, the status has no order part, and the strip from START to z -4 comes
        // out split: bricks for z 0..-2, planks for z -3 and -4.
        game.scroll(1.0D);
        assertEquals("Floor: 1 x 5", status(game));
        game.rightClick();
        for (int z = 0; z <= 4; z++) {
            assertEquals(z < 3 ? Blocks.STONE_BRICKS : Blocks.OAK_PLANKS, block(game, START.offset(0, 0, -z)), "z " + -z);
        }
    }

    @Test
    void thePreviewIsDrawnWhileSelecting() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        MultiBufferSource.BufferSource buffers = game.minecraft().renderBuffers().bufferSource();
        // The preview uses a translucent entity render type with the mod's preview texture, so its
        // vertices can be counted apart from the outline lines.
        RenderType preview = RenderType.entityTranslucent(
                ResourceLocation.fromNamespaceAndPath(DonsBuildingStuff.MOD_ID, "textures/misc/quick_place_preview.png"));
        startSelection(game);
        game.aim(TestWorld.GROUND.offset(2, 0, -2), Direction.UP);
        game.tick();

        // Clearing first limits the counts to this one frame: the 3 by 3 selection draws 30 quads
        // of 4 vertices and 12 line segments of 2.
        buffers.clear();
        game.render();
        assertEquals(30 * 4, buffers.drawnVertices(preview));
        assertEquals(12 * 2, buffers.drawnVertices(RenderType.lines()));

        game.rightClick();
        game.tick(60);
        // Once the area is done, a frame draws nothing at all.
        buffers.clear();
        game.render();
        assertEquals(0, buffers.totalDrawnVertices());
    }

    /** Starts a selection with the given trowel (configured with one order when it needs one) and reads its status. */
    private static String spanStatus(Game game, String trowelName, int efficiency) {
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack(trowelName));
        // An efficiency of 0 leaves the trowel unenchanted.
        if (efficiency > 0) {
            trowel.enchant(game.serverLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.EFFICIENCY), efficiency);
        }
        configure(game, new PaletteEditorPayload(1, 1, 1, 0, 0));
        // Aiming at GROUND before Alt + right-click anchors every reading at the origin, so only
        // the trowel changes between calls.
        game.aim(TestWorld.GROUND, Direction.UP);
        startSelection(game);
        game.aim(new BlockPos(40, 64, 0), Direction.UP);
        game.tick();
        String status = status(game);
        // The status is read first; then Shift + right-click cancels the selection so the next
        // call starts clean.
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        return status;
    }

    /** Sends the palette editor's changes for the held trowel, as the editor does. */
    private static void configure(Game game, PaletteEditorPayload... changes) {
        for (PaletteEditorPayload change : changes) {
            PacketDistributor.sendToServer(change);
        }
        // Syncing once after all changes lets the client see the updated trowel before the next
        // input.
        game.sync();
    }

    private static void undo(Game game) {
        // Z is tapped while Ctrl is held down.
        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tapKey(GLFW.GLFW_KEY_Z);
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    private static void tapControl(Game game) {
        // One tick runs with Ctrl down and another after release, so the game loop sees both
        // states.
        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tick();
    }

    private static void creative(Game game) {
        // Both the server and the client player flags are set, so the two sides agree on creative.
        game.serverPlayer().getAbilities().instabuild = true;
        game.localPlayer().getAbilities().instabuild = true;
    }

    /** Alt + right-click on the aimed block starts a selection. */
    private static void startSelection(Game game) {
        game.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
    }

    /** Selects from the aimed block to the top of the given ground block, confirms and lets the area finish. */
    private static void quickPlace(Game game, BlockPos corner) {
        startSelection(game);
        game.aim(corner, Direction.UP);
        game.tick();
        game.rightClick();
        game.tick(60);
    }

    private static String status(Game game) {
        // The status is the last client message shown to the local player, read as plain text.
        return game.localPlayer().getClientMessage().getString();
    }

    private static Block block(Game game, BlockPos pos) {
        // Blocks are read from the server level, where placement happens.
        return game.serverLevel().getBlockState(pos).getBlock();
    }

    private static int count(Game game, Block block, BlockPos from, BlockPos to) {
        int count = 0;
        // Min and max on each axis let the corners come in any order, and both ends are inclusive,
        // so START to START.offset(3, 0, -3) checks 4 * 1 * 4 = 16 positions.
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    count += block(game, new BlockPos(x, y, z)) == block ? 1 : 0;
                }
            }
        }
        return count;
    }
}
