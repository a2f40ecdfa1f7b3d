/*
 * Checks that a trowel with a tool in the off hand swaps the aimed block for a material instead of
 * placing on top of it, and what becomes of the old block. Each test builds its world with start,
 * which puts oak planks at CRAFTED beside the plain ground. Clicks go through replace, which
 * returns the block left at the aimed position. Drops are read through TestWorld.groundItems as
 * count-and-id strings, and inventory slots are read by index; slot 9 is the first slot past the
 * hotbar, and slot 20 holds the bricks.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalladex.buildingstuff.network.TrowelReplacementModePayload;
import com.dalladex.buildingstuff.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Game;

class TrowelReplacementTest {
    /**
     * One block along x from the ground, where start puts oak planks, a block the shovel leaves
     * alone.
     */
    private static final BlockPos CRAFTED = TestWorld.GROUND.offset(1, 0, 0);

    @Test
    void shovelReplacesANaturalBlockAndGivesItBack() {
        Game game = start("iron_trowel", Items.IRON_SHOVEL);
        ItemStack trowel = game.serverPlayer().getMainHandItem();

        assertEquals(Blocks.STONE_BRICKS, replace(game, TestWorld.GROUND));
        assertTrue(game.serverLevel().getBlockState(TestWorld.GROUND.above()).isAir());
        // The ground block was stone, and it drops as one item instead of vanishing.
        assertEquals(List.of("1 minecraft:stone"), TestWorld.groundItems(game));
        // One brick is taken from the 64 in slot 20.
        assertEquals(63, game.serverPlayer().getInventory().items.get(20).getCount());
        assertEquals(1, trowel.getDamageValue());
        assertEquals(1, game.serverPlayer().connection.getSentPackets().size());

        // The shovel leaves the planks in place: no drop is added and the trowel takes no damage.
        assertEquals(Blocks.OAK_PLANKS, replace(game, CRAFTED));
        assertEquals(1, TestWorld.groundItems(game).size());
        assertEquals(1, trowel.getDamageValue());

        game = start("copper_trowel", Items.IRON_SHOVEL);
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        // A copper trowel with a shovel still places on top: the stone stays, and bricks from slot
        // 1 appear above it.
        assertEquals(Blocks.STONE, replace(game, TestWorld.GROUND));
        assertEquals(Blocks.STONE_BRICKS, game.serverLevel().getBlockState(TestWorld.GROUND.above()).getBlock());
    }

    @Test
    void pickaxeReplacesAnyBlockAndDropsWhatItDrops() {
        Game game = start("diamond_trowel", Items.IRON_PICKAXE);

        // The pickaxe takes the planks as well, dropping them.
        assertEquals(Blocks.STONE_BRICKS, replace(game, CRAFTED));
        assertEquals(List.of("1 minecraft:oak_planks"), TestWorld.groundItems(game));
        assertEquals(Blocks.STONE_BRICKS, replace(game, TestWorld.GROUND));
        // Drops gather on the ground across clicks, so the list grows to two.
        assertEquals(List.of("1 minecraft:oak_planks", "1 minecraft:stone"), TestWorld.groundItems(game));
    }

    @Test
    void materialsOfTheSameShapeComeFirstUnlessTheModeIsAll() {
        Game game = start("iron_trowel", Items.IRON_PICKAXE);
        // The trowel now holds stone slabs at weight 1 beside the bricks from start, with slabs in
        // slot 21.
        TestWorld.configure(game.serverPlayer().getMainHandItem(), Blocks.STONE_SLAB, 1);
        TestWorld.give(game, 21, new ItemStack(Blocks.STONE_SLAB, 64));
        BlockState topSlab = Blocks.OAK_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP);
        // By equal weights alone, five slab turns in five clicks would come about once in 32, so
        // these checks show the slab is picked for its shape.
        for (int x = 1; x <= 5; x++) {
            game.serverLevel().setBlock(TestWorld.GROUND.offset(x, 1, 0), topSlab, 3);
            assertEquals(Blocks.STONE_SLAB, replace(game, TestWorld.GROUND.offset(x, 1, 0)));
        }
        // The new slab keeps the top half of the slab it replaced.
        assertEquals(SlabType.TOP, game.serverLevel().getBlockState(TestWorld.GROUND.offset(1, 1, 0))
                .getValue(BlockStateProperties.SLAB_TYPE));

        // With no slabs left, the only material is the bricks, a different shape, so the click
        // leaves the oak slab.
        game.serverPlayer().getInventory().items.set(21, ItemStack.EMPTY);
        game.serverLevel().setBlock(TestWorld.GROUND.above(), topSlab, 3);
        assertEquals(Blocks.OAK_SLAB, replace(game, TestWorld.GROUND.above()));

        // After mode 1 is sent, the same click swaps the slab for bricks.
        PacketDistributor.sendToServer(new TrowelReplacementModePayload(1));
        assertEquals(Blocks.STONE_BRICKS, replace(game, TestWorld.GROUND.above()));
    }

    @Test
    void netheriteAndAttractionPutDropsIntoTheInventoryPastTheHotbar() {
        Game game = start("netherite_trowel", Items.IRON_PICKAXE);
        // A single plank in hotbar slot 2 could take the dropped plank, yet the drop goes to slot
        // 9 and that stack stays at 1.
        TestWorld.give(game, 2, new ItemStack(Blocks.OAK_PLANKS, 1));
        replace(game, CRAFTED);
        assertEquals(1, game.serverPlayer().getInventory().items.get(2).getCount());
        assertEquals("1 minecraft:oak_planks", game.serverPlayer().getInventory().items.get(9).toString());
        assertTrue(TestWorld.groundItems(game).isEmpty());

        game = start("iron_trowel", Items.IRON_PICKAXE);
        TestWorld.enchant(game.serverPlayer().getMainHandItem(), ModEnchantments.ATTRACTION, 1);
        // Slots 9 to 35 fill with glass except slot 20, which holds the bricks; this leaves no
        // room past the hotbar, while hotbar slots 1 to 8 stay empty.
        for (int slot = 9; slot < 36; slot++) {
            if (slot != 20) {
                TestWorld.give(game, slot, new ItemStack(Blocks.GLASS, 64));
            }
        }
        replace(game, CRAFTED);
        // With no room past the hotbar, the planks drop on the ground; the empty hotbar slots are
        // not used.
        assertEquals(List.of("1 minecraft:oak_planks"), TestWorld.groundItems(game));
        // Emptying slot 9 gives the next drop a place.
        TestWorld.give(game, 9, ItemStack.EMPTY);
        replace(game, TestWorld.GROUND);
        assertEquals("1 minecraft:stone", game.serverPlayer().getInventory().items.get(9).toString());
        // The earlier planks stay the only ground item.
        assertEquals(1, TestWorld.groundItems(game).size());
    }

    @Test
    void silkTouchAndNetheriteReplaceWithoutNeighbourUpdates() {
        // The +silk suffix marks the one case that adds Silk Touch; it is stripped to get the item
        // name.
        for (String trowel : List.of("iron_trowel", "iron_trowel+silk", "netherite_trowel")) {
            Game game = start(trowel.replace("+silk", ""), Items.IRON_PICKAXE);
            if (trowel.endsWith("+silk")) {
                TestWorld.enchant(game.serverPlayer().getMainHandItem(), Enchantments.SILK_TOUCH, 1);
            }
            // Counting from here measures only the updates caused by the swap.
            int before = game.serverLevel().getNeighbourUpdates();
            assertEquals(Blocks.STONE_BRICKS, replace(game, CRAFTED));
            // A plain iron trowel causes 6 neighbour updates, while Silk Touch and netherite cause
            // none.
            assertEquals(trowel.equals("iron_trowel") ? 6 : 0, game.serverLevel().getNeighbourUpdates() - before, trowel);
        }
    }

    /** A world with planks next to the aimed ground, the trowel in hand set to stone bricks, the tool in the off hand. */
    private static Game start(String trowel, Item offhandTool) {
        Game game = TestWorld.start();
        game.serverLevel().setBlock(CRAFTED, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        TestWorld.give(game, 0, TestWorld.configure(TestWorld.stack(trowel), Blocks.STONE_BRICKS, 1));
        TestWorld.give(game, 20, new ItemStack(Blocks.STONE_BRICKS, 64));
        // The tool goes in the off hand; the shovel test shows that the tool's kind decides which
        // blocks a click replaces.
        game.serverPlayer().getInventory().offhand.set(0, new ItemStack(offhandTool));
        game.sync();
        return game;
    }

    /** Right-clicks the top of the block; gives back the block there afterwards. */
    private static Block replace(Game game, BlockPos pos) {
        game.aim(pos, Direction.UP);
        game.rightClick();
        return game.serverLevel().getBlockState(pos).getBlock();
    }
}
