package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import standin.Game;

class QuickPlaceTest {
    private static final BlockPos START = TestWorld.GROUND.above();

    @Test
    void altRightClickAimAndRightClickPlacesAnAreaOverTicks() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        ItemStack bricks = TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));

        startSelection(game);
        game.aim(TestWorld.GROUND.offset(3, 0, -3), Direction.UP);
        game.tick();
        assertEquals("Floor: 4 x 4", status(game));
        game.rightClick();

        assertEquals(Blocks.STONE_BRICKS, block(game, START));
        assertEquals(1, count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3)));
        game.tick(30);
        int halfway = count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3));
        assertTrue(halfway > 1 && halfway < 16, "placed after 30 ticks: " + halfway);
        assertEquals(Blocks.AIR, block(game, START.offset(3, 0, -3)));
        game.tick(30);
        assertEquals(16, count(game, Blocks.STONE_BRICKS, START, START.offset(3, 0, -3)));
        assertEquals(48, bricks.getCount());
        assertEquals(16, trowel.getDamageValue());
    }

    @Test
    void ctrlZInCreativeUndoesTheLastQuickPlace() {
        Game game = TestWorld.start();
        creative(game);
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        quickPlace(game, TestWorld.GROUND.offset(2, 0, -2));
        assertEquals(9, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));

        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tapKey(GLFW.GLFW_KEY_Z);
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(0, count(game, Blocks.STONE_BRICKS, START, START.offset(2, 0, -2)));
        assertEquals(Blocks.STONE, block(game, TestWorld.GROUND));
    }

    @Test
    void tabCyclesTheRotationAndAQuickPlacedLogFollowsIt() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.OAK_LOG, 64));

        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: X axis", status(game));
        quickPlace(game, TestWorld.GROUND.offset(1, 0, 0));
        assertEquals(Direction.Axis.X, game.serverLevel().getBlockState(START).getValue(BlockStateProperties.AXIS));
        assertEquals(Direction.Axis.X, game.serverLevel().getBlockState(START.offset(1, 0, 0)).getValue(BlockStateProperties.AXIS));

        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Y axis", status(game));
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Z axis", status(game));
        game.tapKey(GLFW.GLFW_KEY_TAB);
        assertEquals("Rotation: Auto", status(game));
        assertEquals(0, com.dalladex.buildingstuff.item.TrowelSelectionData.getRotationMode(trowel));
    }

    private static void creative(Game game) {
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
        return game.localPlayer().getClientMessage().getString();
    }

    private static Block block(Game game, BlockPos pos) {
        return game.serverLevel().getBlockState(pos).getBlock();
    }

    private static int count(Game game, Block block, BlockPos from, BlockPos to) {
        int count = 0;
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
