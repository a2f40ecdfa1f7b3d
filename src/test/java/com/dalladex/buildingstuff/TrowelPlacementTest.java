/*
 * Drives a started game through right-clicks with each trowel tier, then checks the world, the
 * stack counts, the trowel's damage and the packets sent to the player. Each test builds its own
 * game with TestWorld.start and fills slots with TestWorld.give, keeping the returned stacks so it
 * can read their counts after the clicks. Most tests click through placeOnGround, which aims at a
 * separate ground position for each index. Later calls in one test therefore pass a higher start
 * index, so they never click where a block already stands. Checks of random choices use ranges
 * rather than exact counts.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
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
        // Either block is accepted, so the test does not pin down which of slots 1 and 2 supplies
        // the material.
        assertTrue(Set.of(Blocks.STONE_BRICKS, Blocks.OAK_PLANKS).contains(placed), placed.toString());
        // 16 blocks in slots 1 and 2, less the one placed, gives 15.
        assertEquals(15, bricks.getCount() + planks.getCount());
        assertEquals(1, trowel.getDamageValue());
        // One packet per placement; the grass test below casts the first one to a sound packet.
        assertEquals(1, game.serverPlayer().connection.getSentPackets().size());
    }

    @Test
    void ironTrowelPlacesItsConfiguredBlocksFromAnywhereInTheInventoryWithEqualChances() {
        Game game = TestWorld.start();
        // Damage is later read from this trowel, so the stack that configure returns and give
        // places must be this same one, set to stone bricks at 9 and oak planks at 1.
        ItemStack trowel = TestWorld.stack("iron_trowel");
        TestWorld.configure(trowel, Blocks.STONE_BRICKS, 9);
        TestWorld.give(game, 0, TestWorld.configure(trowel, Blocks.OAK_PLANKS, 1));
        // Glass in slot 1 is not configured; the set check below shows it is never placed.
        TestWorld.give(game, 1, new ItemStack(Blocks.GLASS, 64));
        ItemStack bricks = TestWorld.give(game, 20, new ItemStack(Blocks.STONE_BRICKS, 64));
        ItemStack planks = TestWorld.give(game, 30, new ItemStack(Blocks.OAK_PLANKS, 64));

        List<Block> placed = placeOnGround(game, 0, 40);

        assertEquals(Set.of(Blocks.STONE_BRICKS, Blocks.OAK_PLANKS), Set.copyOf(placed));
        int planksPlaced = Collections.frequency(placed, Blocks.OAK_PLANKS);
        // Equal chances give 20 planks of 40; the 12 to 28 band excludes the roughly 4 that a 9 to
        // 1 weighting would give.
        assertTrue(planksPlaced >= 12 && planksPlaced <= 28, "weights count for nothing on iron: " + planksPlaced);
        // 128 blocks less 40 placed leaves 88, so every click placed a block and none was saved.
        assertEquals(88, bricks.getCount() + planks.getCount());
        assertEquals(40, trowel.getDamageValue());
    }

    @Test
    void diamondTrowelFollowsWeightsAndItsOrderedPoolsTakeTurns() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.stack("diamond_trowel");
        TestWorld.configure(trowel, Blocks.STONE_BRICKS, 9);
        TestWorld.give(game, 0, TestWorld.configure(trowel, Blocks.OAK_PLANKS, 1));
        TestWorld.give(game, 20, new ItemStack(Blocks.STONE_BRICKS, 64));
        TestWorld.give(game, 21, new ItemStack(Blocks.OAK_PLANKS, 64));

        // A 9 to 1 weighting expects 36 bricks of 40; the floor of 32 still rules out equal
        // chances, which expect 20.
        assertTrue(Collections.frequency(placeOnGround(game, 0, 40), Blocks.STONE_BRICKS) >= 32);

        TrowelSelectionData.clear(trowel);
        TrowelSelectionData.setOrderWeight(trowel, "minecraft:stone_bricks", 1, 1);
        TrowelSelectionData.setOrderWeight(trowel, "minecraft:oak_planks", 2, 1);
        // After clear, order 1 (bricks) and order 2 (planks), each at weight 1, must alternate
        // strictly from order 1. Index 40 starts a fresh row past the 40 spots already used.
        assertEquals(List.of(Blocks.STONE_BRICKS, Blocks.OAK_PLANKS, Blocks.STONE_BRICKS, Blocks.OAK_PLANKS),
                placeOnGround(game, 40, 4));
    }

    @Test
    void netheriteTrowelPlacesByWeightAndSometimesSavesTheBlock() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0,
                TestWorld.configure(TestWorld.stack("netherite_trowel"), Blocks.STONE_BRICKS, 1));
        ItemStack bricks = TestWorld.give(game, 20, new ItemStack(Blocks.STONE_BRICKS, 64));

        // distinct collapses the 40 results to one entry, so every click placed stone bricks.
        assertEquals(List.of(Blocks.STONE_BRICKS), placeOnGround(game, 0, 40).stream().distinct().toList());
        assertEquals(40, trowel.getDamageValue());
        // 64 less 40 would leave 24, so any count above that means at least one placement kept its
        // block.
        assertTrue(bricks.getCount() > 24, "10% saved without Fortune: " + bricks.getCount());
    }

    @Test
    void aConfiguredPickaxeIsASkip() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.stack("diamond_trowel");
        // The pickaxe is order 1 and the bricks order 2; slot 10 holds a pickaxe, which is not a
        // block.
        TrowelSelectionData.setOrderWeight(trowel, "minecraft:iron_pickaxe", 1, 1);
        TrowelSelectionData.setOrderWeight(trowel, "minecraft:stone_bricks", 2, 1);
        TestWorld.give(game, 0, trowel);
        TestWorld.give(game, 10, new ItemStack(Items.IRON_PICKAXE));
        TestWorld.give(game, 11, new ItemStack(Blocks.STONE_BRICKS, 64));

        // Turns alternate, and each pickaxe turn leaves air; the next two checks show it costs
        // neither damage nor a packet.
        assertEquals(List.of(Blocks.AIR, Blocks.STONE_BRICKS, Blocks.AIR, Blocks.STONE_BRICKS), placeOnGround(game, 0, 4));
        assertEquals(2, trowel.getDamageValue());
        assertEquals(2, game.serverPlayer().connection.getSentPackets().size());
    }

    @Test
    void withoutMaterialsNothingHappens() {
        Game game = TestWorld.start();
        ItemStack copper = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        // A second trowel fills slot 1, so the copper trowel's right-hand neighbour is not a block
        // even though bricks sit in slot 2.
        TestWorld.give(game, 1, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 2, new ItemStack(Blocks.STONE_BRICKS, 64));
        assertEquals(List.of(Blocks.AIR), placeOnGround(game, 0, 1));
        assertEquals(0, copper.getDamageValue());

        // An iron trowel set to planks, while the inventory holds none; index 0 is reused because
        // nothing was placed there.
        TestWorld.give(game, 0, TestWorld.configure(TestWorld.stack("iron_trowel"), Blocks.OAK_PLANKS, 1));
        assertEquals(List.of(Blocks.AIR), placeOnGround(game, 0, 1));
        // An unconfigured iron trowel places nothing, even with bricks in slot 2.
        TestWorld.give(game, 0, TestWorld.stack("iron_trowel"));
        assertEquals(List.of(Blocks.AIR), placeOnGround(game, 0, 1));
        // None of the three failed clicks sent a packet.
        assertTrue(game.serverPlayer().connection.getSentPackets().isEmpty());
    }

    @Test
    void aTrowelTakesDamageAndBreaksAtItsMaximum() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 2));
        // Starting at 254 puts the trowel two uses from breaking: the first click brings it to 255
        // and it stays, while the second breaks it but still places its block.
        trowel.setDamageValue(254);

        assertEquals(List.of(Blocks.STONE_BRICKS), placeOnGround(game, 0, 1));
        assertEquals(255, trowel.getDamageValue());
        assertEquals(List.of(Blocks.STONE_BRICKS), placeOnGround(game, 1, 1));
        assertTrue(game.serverPlayer().getInventory().items.get(0).isEmpty());
        // With the trowel gone and both bricks used, the third click leaves air.
        assertEquals(List.of(Blocks.AIR), placeOnGround(game, 2, 1));
    }

    @Test
    void aBlockPlacedIntoGrassSoundsWhereItStands() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        TestWorld.give(game, 1, new ItemStack(Blocks.OAK_PLANKS, 8));
        BlockPos grass = TestWorld.GROUND.above();
        // Flag 3 updates neighbours and sends the change to clients.
        game.serverLevel().setBlock(grass, Blocks.SHORT_GRASS.defaultBlockState(), 3);

        // Aiming at the grass's top face puts the planks in the grass's own position, because the
        // grass gives way.
        game.aim(grass, Direction.UP);
        game.rightClick();

        assertEquals(Blocks.OAK_PLANKS, game.serverLevel().getBlockState(grass).getBlock());
        ClientboundSoundPacket sound = (ClientboundSoundPacket) game.serverPlayer().connection.getSentPackets().get(0);
        assertEquals(SoundType.WOOD.getPlaceSound(), sound.sound().value());
        // The sound is centred on the placed block: the grass position's y plus 0.5.
        assertEquals(grass.getY() + 0.5D, sound.y());
    }

    @Test
    void inCreativeNeitherTheMaterialNorTheTrowelIsUsedUp() {
        Game game = TestWorld.start();
        game.serverPlayer().getAbilities().instabuild = true;
        game.localPlayer().getAbilities().instabuild = true;
        ItemStack trowel = TestWorld.give(game, 0,
                TestWorld.enchant(TestWorld.stack("copper_trowel"), Enchantments.FORTUNE, 3));
        ItemStack bricks = TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 8));

        assertEquals(List.of(Blocks.STONE_BRICKS), placeOnGround(game, 0, 40).stream().distinct().toList());
        // 8 bricks stay 8 after 40 placements, so creative takes nothing from the stack, and the
        // trowel stays undamaged despite Fortune III.
        assertEquals(8, bricks.getCount());
        assertEquals(0, trowel.getDamageValue());
    }

    @Test
    void fortuneSavesMaterialsButNotThoseTaggedAgainstIt() {
        Game game = TestWorld.start();
        ItemStack trowel = TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        ItemStack bricks = TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 64));
        placeOnGround(game, 0, 30);
        // Without Fortune the copper trowel saves nothing: 64 less 30 is exactly 34.
        assertEquals(34, bricks.getCount());

        TestWorld.enchant(trowel, Enchantments.FORTUNE, 3);
        placeOnGround(game, 30, 30);
        // From 34, another 30 placements would leave 4, so any count above that shows Fortune III
        // saved at least one.
        assertTrue(bricks.getCount() > 4, "15% saved with Fortune III: " + bricks.getCount());

        // Slot 1 now holds shulker boxes in place of the bricks, and the trowel keeps Fortune III.
        ItemStack boxes = TestWorld.give(game, 1, new ItemStack(Blocks.WHITE_SHULKER_BOX, 64));
        placeOnGround(game, 60, 30);
        // Exactly 64 less 30, so Fortune saved none of the boxes.
        assertEquals(34, boxes.getCount());
    }

    /** Right-clicks the tops of ground blocks from the index on, one each; gives back what stands on each then. */
    private static List<Block> placeOnGround(Game game, int from, int count) {
        List<Block> placed = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            // Index i maps to x = i % 20 - 10 and z = i / 20 - 10, so each 20 indices fill one
            // row; for example, 45 gives x -5, z -8.
            BlockPos pos = TestWorld.GROUND.offset(i % 20 - 10, 0, i / 20 - 10);
            game.aim(pos, Direction.UP);
            game.rightClick();
            // Reads the block above the aimed ground, where a placement on its top face lands.
            placed.add(game.serverLevel().getBlockState(pos.above()).getBlock());
        }
        return placed;
    }
}
