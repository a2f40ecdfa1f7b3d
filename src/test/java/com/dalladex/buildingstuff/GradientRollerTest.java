/*
 * Drives the gradient roller with simulated input and checks the blocks it repaints. An Alt +
 * right-click on a face of the start block begins an area, aiming at the far corner sizes it, and
 * a second right-click confirms. Wool and other colour families are then repainted with dyes from
 * the roller's palette. Palettes are built with roller from dye and order pairs, the dyes are
 * carried in slots 1 onwards, and results are read back with colours as a grid of first letters of
 * block ids. The tests cover painting per tick, dye use, gradient and dither modes switched with
 * Tab, weights, floor and wall areas, span limits, packet checks and palette pruning.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.network.GradientRollerPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class GradientRollerTest {
    /**
     * Areas grow east (+x) and north (-z) from this block.
     */
    private static final BlockPos START = TestWorld.GROUND;
    private static final Item RED = Items.byName("red_dye");
    private static final Item LIME = Items.byName("lime_dye");
    private static final Item BLUE = Items.byName("blue_dye");

    @Test
    void rollerRepaintsAnAreaWithTheDyesOfItsPalette() {
        Game game = TestWorld.start();
        wool(game, 4, 4);
        // Red is in pool order 1 and blue in pool order 2, each with weight 1; only 3 of each dye
        // are carried, so dye is used up in survival.
        TestWorld.give(game, 0, roller(RED, 1, BLUE, 2));
        ItemStack red = TestWorld.give(game, 1, new ItemStack(RED, 3));
        ItemStack blue = TestWorld.give(game, 2, new ItemStack(BLUE, 3));

        roll(game, START.offset(3, 0, -3));
        // Of the 16 blocks, 12 are painted on the confirming tick, so 4 are still white wool until
        // the next tick.
        assertEquals(4, count(game, 'w', 4, 4), "12 blocks painted at once, the rest on the next tick");
        game.tick();

        assertEquals("rrbb/rbrb/rrbb/rbrb", colours(game, 4, 4));
        // 8 red blocks take 2 of the 3 red dyes, so one dye covers 4 blocks; the same holds for
        // blue.
        assertEquals(1, red.getCount());
        assertEquals(1, blue.getCount());
        // Each of the 16 painted blocks sends 8 particles.
        assertEquals(16 * 8, game.serverLevel().getParticlesSent());
    }

    @Test
    void theStartMessageStaysUntilTheAimMoves() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, roller(RED, 1));
        game.aim(START, Direction.UP);
        game.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        // Alt + right-click on the start marks it and puts the prompt in the client message.
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        game.tick();
        assertEquals("Gradient: aim at the far corner and right-click", game.localPlayer().getClientMessage().getString());

        // Aiming one block east makes a 2 by 1 floor area, and after a tick the size message
        // replaces the prompt.
        game.aim(START.offset(1, 0, 0), Direction.UP);
        game.tick();
        assertTrue(game.localPlayer().getClientMessage().getString().startsWith("Floor: 2 x 1"));
        game.rightClick();
    }

    @Test
    void orderedPoolsSpreadByEachGradientDirectionAndTabReachesTheServer() {
        Game game = TestWorld.start();
        ItemStack roller = TestWorld.give(game, 0, roller(RED, 1, LIME, 2, BLUE, 3));
        carry(game, RED, LIME, BLUE);
        // instabuild makes painting free, as the creative test checks, so the dyes last through
        // every pass.
        game.serverPlayer().getAbilities().instabuild = true;
        // Gradient modes 0, 1 and 2 spread the pools along x, along z and diagonally; index 3
        // repeats mode 0 because Tab wraps after three modes.
        String[] expected = {"rlb/rlb/rlb", "rrr/lll/bbb", "rrl/rll/llb", "rlb/rlb/rlb"};
        for (int mode = 0; mode < expected.length; mode++) {
            wool(game, 3, 3);
            roll(game, START.offset(2, 0, -2));
            game.tick();
            assertEquals(expected[mode], colours(game, 3, 3), "gradient mode " + mode);
            game.tapKey(GLFW.GLFW_KEY_TAB);
            // Tab steps the mode 0, 1, 2, 0, read here from the stack returned by give.
            assertEquals((mode + 1) % 3, RollerPaletteData.getGradientMode(roller));
        }
    }

    @Test
    void ditherModesMixTwoPoolsAndShiftTabReachesTheServer() {
        Game game = TestWorld.start();
        ItemStack roller = TestWorld.give(game, 0, roller(RED, 1, BLUE, 2));
        carry(game, RED, BLUE);
        // A copper trowel widens the span to 15, as the span test shows, so the 9-wide area is not
        // cut to 7.
        TestWorld.give(game, 8, TestWorld.stack("copper_trowel"));
        game.serverPlayer().getAbilities().instabuild = true;
        // bayer2 is expected both for dither mode 0 and at index 6, after Shift+Tab has wrapped
        // through all six modes.
        String bayer2 = "rrbrbbbbb/rrrbrbrbb/rrbrbbbbb/rrrbrbrbb";
        // Mode 4's layout is only checked by shape: each row starts red, ends blue and has any mix
        // of 7 between.
        String[] expected = {bayer2, "rrbrbbbbb/rrrbrbrbb/rrbrbrbbb/rrrrrbrbb", "rrbrbrbrb/rrrbrbbbb/rrbrbrbbb/rrrrrbbbb",
            "rrrrrbbbb/rrrrrbbbb/rrrrrbbbb/rrrrrbbbb", "(r[rb]{7}b/?){4}", "rrbrbrbrb/rbrbrbrbb/rrbrbrbrb/rbrbrbrbb", bayer2};
        for (int dither = 0; dither < expected.length; dither++) {
            wool(game, 9, 4);
            roll(game, START.offset(8, 0, -3));
            game.tick(2);
            String painted = colours(game, 9, 4);
            // painted is added to the failure message so a mismatch shows the whole grid.
            assertTrue(painted.matches(expected[dither]), "dither mode " + dither + ": " + painted);
            game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
            game.tapKey(GLFW.GLFW_KEY_TAB);
            game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
            assertEquals((dither + 1) % 6, RollerPaletteData.getDitherMode(roller));
            // Switching dither modes leaves the gradient mode at 0.
            assertEquals(0, RollerPaletteData.getGradientMode(roller));
        }
    }

    @Test
    void weightsShareOutAPool() {
        Game game = TestWorld.start();
        wool(game, 7, 7);
        // Both dyes share pool order 0 with weight 1, then red's weight is raised to 3.
        ItemStack roller = TestWorld.give(game, 0, roller(RED, 0, BLUE, 0));
        RollerPaletteData.setWeight(roller, RED, 3);
        carry(game, RED, BLUE);
        game.serverPlayer().getAbilities().instabuild = true;

        roll(game, START.offset(6, 0, -6));
        game.tick(4);

        int red = count(game, 'r', 7, 7);
        int blue = count(game, 'b', 7, 7);
        assertEquals(49, red + blue);
        // The exact split is not fixed, so the test asks only that blue appears and red outnumbers
        // it more than twice over the 49 blocks.
        assertTrue(blue > 0 && red > 2 * blue, red + " red, " + blue + " blue");
    }

    @Test
    void ctrlSwitchesTheAreaBetweenFloorAndWall() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, roller(RED, 1));
        carry(game, RED);
        for (boolean startOnWall : new boolean[] {false, true}) {
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    // A 3 by 3 wool wall in the x-y plane whose bottom row is the ground row at
                    // START.
                    game.serverLevel().setBlock(START.offset(x, y, 0), Blocks.WHITE_WOOL.defaultBlockState(), 3);
                }
            }

            // The same corner (2, 2, 0) is used from a top face and from a south face, with Ctrl
            // held to switch each start's default area.
            roll(game, startOnWall ? Direction.SOUTH : Direction.UP, START.offset(2, 2, 0), true);
            game.tick();

            int[] painted = new int[3];
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    painted[y] += id(game.serverLevel().getBlockState(START.offset(x, y, 0))).equals("red_wool") ? 1 : 0;
                }
            }
            // From a top face Ctrl gives a wall, so all three rows are painted; from the south
            // face it gives a floor, so only the bottom row y = 0 is painted.
            assertArrayEquals(startOnWall ? new int[] {3, 0, 0} : new int[] {3, 3, 3}, painted);
        }
    }

    @Test
    void creativePaintsEveryColourFamilyForFreeAndLeavesOtherBlocksAlone() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, roller(RED, 1));
        ItemStack red = TestWorld.give(game, 1, new ItemStack(RED, 1));
        game.serverPlayer().getAbilities().instabuild = true;
        for (String block : List.of("tile_light_gray", "tile_red")) {
            // The tile blocks are registered only when absent, so the test can be rerun in one
            // game, and they give a colour family beyond wool, concrete and terracotta.
            if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.withDefaultNamespace(block))) {
                BuiltInRegistries.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(block), new Block(SoundType.STONE));
            }
        }
        // Expected mapping, by index: wool to red_wool, blue_concrete to red_concrete, plain and
        // lime terracotta to red_terracotta, stone unchanged, red_wool kept, tile_light_gray to
        // tile_red.
        String[] row = {"white_wool", "blue_concrete", "terracotta", "lime_terracotta", "stone", "red_wool", "tile_light_gray"};
        for (int x = 0; x < row.length; x++) {
            game.serverLevel().setBlock(START.offset(x, 0, 0), Blocks.state(row[x]), 3);
        }

        roll(game, START.offset(row.length - 1, 0, 0));
        game.tick();

        List<String> painted = List.of("red_wool", "red_concrete", "red_terracotta", "red_terracotta", "stone", "red_wool", "tile_red");
        for (int x = 0; x < row.length; x++) {
            assertEquals(painted.get(x), id(game.serverLevel().getBlockState(START.offset(x, 0, 0))));
        }
        // Creative painting uses no dye.
        assertEquals(1, red.getCount());
    }

    @Test
    void notEnoughDyeLeavesBlocksUnpainted() {
        Game game = TestWorld.start();
        wool(game, 3, 3);
        TestWorld.give(game, 0, roller(RED, 1));
        ItemStack red = TestWorld.give(game, 1, new ItemStack(RED, 1));

        roll(game, START.offset(2, 0, -2));
        game.tick();

        // One dye covers 4 blocks: all 3 of the first row and the first block of the second, in
        // row order.
        assertEquals("rrr/rww/www", colours(game, 3, 3));
        assertEquals(0, red.getCount());
    }

    @Test
    void spanFollowsTheWidestTrowelCarried() {
        Game game = TestWorld.start();
        wool(game, 25, 1);
        TestWorld.give(game, 0, roller(RED, 1));
        carry(game, RED);
        game.serverPlayer().getAbilities().instabuild = true;
        // Trowels are added to slots 11, 12 and 13 and never removed, so the expected span is that
        // of the widest trowel so far: 7 with none, 15 copper, 21 netherite, still 21 after iron.
        String[] trowels = {null, "copper_trowel", "netherite_trowel", "iron_trowel"};
        int[] spans = {7, 15, 21, 21};
        for (int i = 0; i < trowels.length; i++) {
            if (trowels[i] != null) {
                TestWorld.give(game, 10 + i, TestWorld.stack(trowels[i]));
            }
            wool(game, 25, 1);
            roll(game, START.offset(24, 0, 0));
            game.tick(2);
            // The trowel's name is the failure message, "null" for the pass with none.
            assertEquals(spans[i], count(game, 'r', 25, 1), String.valueOf(trowels[i]));
        }
    }

    @Test
    void startTooFarFromTheAnchorOrOutOfReachIsRefused() {
        Game game = TestWorld.start();
        wool(game, 5, 1);
        TestWorld.give(game, 0, roller(RED, 1));
        carry(game, RED);
        game.serverPlayer().getAbilities().instabuild = true;

        // The first packet's start is 3 blocks from its first position and the second has both 20
        // blocks north, so neither paints anything.
        PacketDistributor.sendToServer(new GradientRollerPacket(START, START.offset(3, 0, 0), START.offset(4, 0, 0), 0, 1));
        PacketDistributor.sendToServer(new GradientRollerPacket(START.offset(0, 0, -20), START.offset(0, 0, -20), START.offset(4, 0, 0), 0, 1));
        assertEquals(0, count(game, 'r', 5, 1));

        PacketDistributor.sendToServer(new GradientRollerPacket(START, START.offset(2, 0, 0), START.offset(4, 0, 0), 0, 1));
        game.tick();
        // A start 2 blocks from the first position is accepted, and only x = 2 to 4 are painted,
        // from the second position to the third.
        assertEquals("wwrrr", colours(game, 5, 1));
    }

    @Test
    void pruningDropsADyeThatLeftTheInventoryAndAnUnknownOne() {
        Game game = TestWorld.start();
        ItemStack roller = TestWorld.give(game, 0, roller(RED, 1, BLUE, 2));
        carry(game, RED, BLUE);
        // A tick with both dyes still carried keeps both entries.
        game.tick();
        assertEquals(List.of(RED, BLUE), palette(roller));

        // Scrolling down moves the selection to slot 1, the red dye, which is dropped; the next
        // tick removes red from the palette.
        game.scroll(-1.0D);
        game.dropSelected();
        game.tick();

        assertEquals(List.of(BLUE), palette(roller));
        // The client's copy of the roller is pruned too.
        assertEquals(List.of(BLUE), palette(game.localPlayer().getInventory().items.get(0)));

        // An entry for a dye id that no item has is written straight into the roller's custom
        // data.
        CustomData.update(DataComponents.CUSTOM_DATA, roller,
                tag -> tag.getCompound("donsbuildingstuff_roller_palette").getCompound("weights").putInt("minecraft:gone_dye", 1));
        game.tick();
        // A prune right after the tick returns false.
        assertFalse(RollerPaletteData.pruneUnavailableDyes(roller, game.serverPlayer()));
    }

    /** A roller with the given dyes, one weight each, as ordered pools: dye, order, dye, order... */
    private static ItemStack roller(Object... dyesAndOrders) {
        // The arguments must alternate Item and Integer and have even length, or the casts and
        // index i + 1 throw.
        ItemStack roller = TestWorld.stack("gradient_roller");
        for (int i = 0; i < dyesAndOrders.length; i += 2) {
            RollerPaletteData.setWeight(roller, (Item) dyesAndOrders[i], 1);
            RollerPaletteData.setOrder(roller, (Item) dyesAndOrders[i], (Integer) dyesAndOrders[i + 1]);
        }
        return roller;
    }

    private static void carry(Game game, Item... dyes) {
        for (int i = 0; i < dyes.length; i++) {
            // Each dye gets a full stack of 64 in slots 1, 2 and so on, in argument order.
            TestWorld.give(game, 1 + i, new ItemStack(dyes[i], 64));
        }
    }

    private static List<Item> palette(ItemStack roller) {
        // Items in the order getEntries returns them.
        return RollerPaletteData.getEntries(roller).stream().map(RollerPaletteData.Entry::item).toList();
    }

    /** White wool over the area east and north of the start. */
    private static void wool(Game game, int width, int depth) {
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                game.serverLevel().setBlock(START.offset(x, 0, -z), Blocks.WHITE_WOOL.defaultBlockState(), 3);
            }
        }
    }

    private static void roll(Game game, BlockPos end) {
        // A floor start on the top face with no Ctrl.
        roll(game, Direction.UP, end, false);
    }

    /** Alt + right-click on a face of the start, Ctrl if asked, aim at the end, a tick, then right-click to confirm. */
    private static void roll(Game game, Direction startFace, BlockPos end, boolean switchMode) {
        game.aim(START, startFace);
        game.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        if (switchMode) {
            game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
            // Ctrl is held over one tick before release.
            game.tick();
            game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        }
        game.aim(end, Direction.UP);
        // The tick after aiming updates the preview, as the start-message test shows.
        game.tick();
        game.rightClick();
    }

    /** The first letter of each block's id over the area, rows from the start northwards split by '/'. */
    private static String colours(Game game, int width, int depth) {
        StringBuilder rows = new StringBuilder();
        for (int z = 0; z < depth; z++) {
            // A slash separates rows, so z = 0 is the first group.
            rows.append(z > 0 ? "/" : "");
            for (int x = 0; x < width; x++) {
                // Only the first letter of the id's path is kept, so blocks whose names share a
                // first letter read the same.
                rows.append(id(game.serverLevel().getBlockState(START.offset(x, 0, -z))).charAt(0));
            }
        }
        return rows.toString();
    }

    private static int count(Game game, char letter, int width, int depth) {
        // Counts the letter across the grid built by colours.
        return (int) colours(game, width, depth).chars().filter(c -> c == letter).count();
    }

    private static String id(BlockState state) {
        // The namespace is dropped, so tile blocks and vanilla blocks compare by path alone.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }
}
