/*
 * Checks trowel rules that do not depend on placing: no attacking or block breaking in survival,
 * the enchantments each tier accepts, each tier's repair material and enchantability, and how a
 * trowel's stored configuration is dropped or pruned. TROWELS lists the four tiers in order, and
 * tests that walk it pair each index with arrays in the same order.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dalladex.buildingstuff.item.TrowelSelectionData;
import com.dalladex.buildingstuff.registry.ModEnchantments;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

class TrowelRulesTest {
    /**
     * This tier order matches the materials and enchantability arrays in the repair test.
     */
    private static final List<String> TROWELS = List.of("copper_trowel", "iron_trowel", "diamond_trowel", "netherite_trowel");

    @Test
    void aTrowelHitsNoMobsAndBreaksNoBlocksInSurvival() {
        Game game = TestWorld.start();
        ServerPlayer target = new ServerPlayer(game.serverLevel());
        TestWorld.give(game, 0, TestWorld.stack("iron_trowel"));
        // In survival, the trowel's attack and left-click both report false.
        assertFalse(game.attack(target));
        assertFalse(game.leftClickBlock(TestWorld.GROUND, Direction.UP));

        game.serverPlayer().getAbilities().instabuild = true;
        assertFalse(game.attack(target));
        // In creative, a left-click breaks the ground while attacks are still refused.
        assertTrue(game.leftClickBlock(TestWorld.GROUND, Direction.UP));
        assertTrue(game.serverLevel().getBlockState(TestWorld.GROUND).isAir());

        game.serverPlayer().getAbilities().instabuild = false;
        // A pickaxe in the same slot makes both succeed, so the false results above come from the
        // trowel.
        TestWorld.give(game, 0, new ItemStack(Items.IRON_PICKAXE));
        assertTrue(game.attack(target));
        // The next block over is used because GROUND is already air.
        assertTrue(game.leftClickBlock(TestWorld.GROUND.offset(1, 0, 0), Direction.UP));
    }

    @Test
    void aTrowelTakesOnlyItsEnchantments() {
        Game.start();
        List<ResourceKey<Enchantment>> allowed = List.of(Enchantments.EFFICIENCY, Enchantments.SILK_TOUCH,
                Enchantments.FORTUNE, Enchantments.UNBREAKING, Enchantments.MENDING, ModEnchantments.ATTRACTION);
        for (String name : TROWELS) {
            ItemStack trowel = TestWorld.stack(name);
            for (ResourceKey<Enchantment> key : allowed) {
                Holder<Enchantment> enchantment = TestWorld.holder(key);
                // Every allowed enchantment must be both supported and primary on every tier, and
                // Sharpness must be neither.
                assertTrue(trowel.getItem().supportsEnchantment(trowel, enchantment), name + " " + key);
                assertTrue(trowel.getItem().isPrimaryItemFor(trowel, enchantment), name + " " + key);
            }
            assertFalse(trowel.getItem().supportsEnchantment(trowel, TestWorld.holder(Enchantments.SHARPNESS)), name);
            assertFalse(trowel.getItem().isPrimaryItemFor(trowel, TestWorld.holder(Enchantments.SHARPNESS)), name);
        }
    }

    @Test
    void eachTrowelIsRepairedWithItsOwnMaterialAndHasItsEnchantability() {
        Game.start();
        List<Item> materials = List.of(Items.COPPER_INGOT, Items.IRON_INGOT, Items.DIAMOND, Items.NETHERITE_INGOT);
        int[] enchantability = {10, 14, 18, 20};
        for (int i = 0; i < TROWELS.size(); i++) {
            ItemStack trowel = TestWorld.stack(TROWELS.get(i));
            for (Item material : materials) {
                // Only the material at the same index as the tier repairs it; the other three must
                // be refused.
                assertEquals(material == materials.get(i), trowel.getItem().isValidRepairItem(trowel, new ItemStack(material)),
                        TROWELS.get(i) + " " + material);
            }
            assertEquals(enchantability[i], trowel.getItem().getEnchantmentValue(), TROWELS.get(i));
        }
    }

    @Test
    void droppingATrowelClearsItsConfiguration() {
        Game game = TestWorld.start();
        // Stone bricks at weight 3 and rotation mode 2 make up the configuration that dropping
        // must remove.
        ItemStack trowel = TestWorld.configure(TestWorld.stack("diamond_trowel"), Blocks.STONE_BRICKS, 3);
        TrowelSelectionData.setRotationMode(trowel, 2);
        TestWorld.give(game, 0, trowel);

        game.dropSelected();

        assertTrue(game.serverPlayer().getMainHandItem().isEmpty());
        // The first item entity is taken as the dropped trowel.
        ItemStack dropped = game.itemEntities().get(0).getItem();
        assertEquals(TestWorld.modItem("diamond_trowel"), dropped.getItem());
        // getOrDefault treats a missing component as empty too, so either outcome passes.
        assertEquals(CustomData.EMPTY, dropped.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY));
    }

    @Test
    void pruningDropsOnlyTheSelectionsNoLongerValid() {
        TestWorld.start();
        ItemStack trowel = TestWorld.configure(TestWorld.stack("diamond_trowel"), Blocks.STONE_BRICKS, 3);
        TestWorld.configure(trowel, Blocks.STONE, 2);
        TrowelSelectionData.setRotationMode(trowel, 2);
        // Glass gets order 1 with weight 4, a setting kept apart from the weighted selections.
        TrowelSelectionData.setOrderWeight(trowel, TrowelSelectionData.getBlockKey(new ItemStack(Blocks.GLASS)), 1, 4);

        // The map passed to prune keeps only stone bricks at 3 and leaves stone out.
        TrowelSelectionData.prune(trowel, Map.of(TrowelSelectionData.getBlockKey(new ItemStack(Blocks.STONE_BRICKS)), 3));

        assertEquals(Map.of("minecraft:stone_bricks", 3), TrowelSelectionData.getSelections(trowel));
        assertEquals(2, TrowelSelectionData.getRotationMode(trowel));
        // prune drops the stone selection but keeps the rotation mode and the order weight.
        assertEquals(4, TrowelSelectionData.getOrderWeight(trowel, new ItemStack(Blocks.GLASS), 1));
    }
}
