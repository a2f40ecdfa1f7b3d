package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

class TrowelPlacementTest {
    @Test
    void copperTrowelPlacesABlockFromTheHotbarRightOfIt() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        ItemStack bricks = TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 8));
        ItemStack planks = TestWorld.give(game, 2, new ItemStack(Blocks.OAK_PLANKS, 8));

        game.rightClick();

        Block placed = game.serverLevel().getBlockState(TestWorld.GROUND.above()).getBlock();
        assertTrue(Set.of(Blocks.STONE_BRICKS, Blocks.OAK_PLANKS).contains(placed), placed.toString());
        assertEquals(15, bricks.getCount() + planks.getCount());
        assertEquals(1, trowel.getDamageValue());
        assertEquals(1, game.serverPlayer().connection.getSentPackets().size());
    }
}
