/*
 * Tests that tools carrying the Attraction enchantment send block and mob drops into the player's
 * inventory instead of onto the ground, and that librarians and the wandering trader sell the
 * enchanted book. Each test starts a fresh world with TestWorld.start. It equips tools built by
 * attracting, then reads inventory slots and the remaining item entities. Drops that find no room
 * in the main inventory stay on the ground.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalladex.buildingstuff.registry.ModEnchantments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import standin.Game;
import standin.Mob;

class AttractionTest {
    @Test
    void blockBrokenWithAnAttractionPickaxeGoesPastTheHotbar() {
        Game game = TestWorld.start();
        // Items index 0 is the first hotbar slot.
        TestWorld.give(game, 0, attracting(game, Items.IRON_PICKAXE));

        game.breakBlock();

        assertTrue(game.serverLevel().getBlockState(TestWorld.GROUND).isAir());
        Inventory inventory = game.serverPlayer().getInventory();
        // Indices 0 to 8 of items are the hotbar, so stone at index 9 with indices 1 to 8 still
        // empty shows the drop went past the empty hotbar slots.
        assertEquals("1 minecraft:stone", inventory.items.get(9).toString());
        assertTrue(inventory.items.subList(1, 9).stream().allMatch(ItemStack::isEmpty));
        // No item entity is left, so the whole drop was taken in.
        assertTrue(game.itemEntities().isEmpty());
    }

    @Test
    void aFullInventoryLeavesTheRestOnTheGround() {
        Game game = TestWorld.start();
        ServerPlayer player = game.serverPlayer();
        TestWorld.give(game, 0, attracting(game, Items.IRON_PICKAXE));
        // Indices 9 to 34 are filled with full stacks and index 35 gets 62 sticks, so the main
        // inventory has room for only 2 more sticks and no stone.
        for (int slot = 9; slot < 35; slot++) {
            TestWorld.give(game, slot, new ItemStack(Blocks.DIRT, 64));
        }
        TestWorld.give(game, 35, new ItemStack(Items.STICK, 62));

        // The mob drops 5 sticks: 2 top index 35 up to 64 and 3 fall, and then the stone also
        // falls even though hotbar slots 1 to 8 are empty.
        game.kill(mob(game), new DamageSource(player, player));
        game.breakBlock();

        assertEquals(64, player.getInventory().items.get(35).getCount());
        assertEquals(List.of("1 minecraft:stone", "3 minecraft:stick"), TestWorld.groundItems(game));
    }

    @Test
    void mobDropsGoToAnAttractingKillerOrShooter() {
        Game game = TestWorld.start();
        ServerPlayer player = game.serverPlayer();
        // The arrow is owned by the player, so a DamageSource of (arrow, player) has the arrow as
        // direct cause and the player as owner.
        Projectile arrow = new Projectile(game.serverLevel(), player);

        game.kill(mob(game), new DamageSource(player, player));
        game.kill(mob(game), new DamageSource(arrow, player));
        // With no attracting tool equipped, both kills leave their 5 sticks on the ground.
        assertEquals(List.of("5 minecraft:stick", "5 minecraft:stick"), TestWorld.groundItems(game));
        assertTrue(player.getInventory().items.get(9).isEmpty());

        // An attracting tool in the offhand is enough for a direct kill.
        player.setItemSlot(EquipmentSlot.OFFHAND, attracting(game, Items.IRON_SHOVEL));
        game.kill(mob(game), new DamageSource(player, player));
        assertEquals("5 minecraft:stick", player.getInventory().items.get(9).toString());

        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        TestWorld.give(game, 0, attracting(game, Items.IRON_PICKAXE));
        // The shooter's attracting pickaxe in hotbar slot 0 also pulls in an arrow kill's drop, so
        // 5 new sticks join the 5 at index 9 to make 10, while the ground keeps the 2 stacks from
        // the first two kills.
        game.kill(mob(game), new DamageSource(arrow, player));
        assertEquals("10 minecraft:stick", player.getInventory().items.get(9).toString());
        assertEquals(2, TestWorld.groundItems(game).size());
    }

    @Test
    void librariansAndWanderersSellAnAttractionBook() {
        Game game = TestWorld.start();

        // Index 5 of the trade map is the master level; it must hold exactly the one book listing.
        List<VillagerTrades.ItemListing> master = game.villagerTrades(VillagerProfession.LIBRARIAN).get(5);
        assertEquals(1, master.size());
        assertAttractionBook(game, master.get(0), 18);
        // Other professions and the librarian's level 4 get no trades here.
        assertTrue(game.villagerTrades(VillagerProfession.FARMER).values().stream().allMatch(List::isEmpty));
        assertTrue(game.villagerTrades(VillagerProfession.LIBRARIAN).get(4).isEmpty());

        WandererTradesEvent wanderer = game.wandererTrades();
        assertTrue(wanderer.getGenericTrades().isEmpty());
        assertEquals(1, wanderer.getRareTrades().size());
        // The wanderer offers the book only as a rare trade, priced at 24 emeralds, against 18
        // from the librarian.
        assertAttractionBook(game, wanderer.getRareTrades().get(0), 24);
    }

    private static void assertAttractionBook(Game game, VillagerTrades.ItemListing trade, int emeralds) {
        // The listing must be a BasicItemListing for its price and sale stacks to be read; the
        // book must store Attraction at level 1.
        BasicItemListing listing = (BasicItemListing) trade;
        assertEquals(emeralds + " minecraft:emerald", listing.getPrice().toString());
        assertEquals("1 minecraft:enchanted_book", listing.getForSale().toString());
        assertEquals(1, listing.getForSale().getStoredEnchantments().get(TestWorld.holder(ModEnchantments.ATTRACTION)));
    }

    private static ItemStack attracting(Game game, Item item) {
        // Builds a single stack of the item with Attraction level 1 through TestWorld.enchant.
        return TestWorld.enchant(new ItemStack(item), ModEnchantments.ATTRACTION, 1);
    }

    /** A mob beside the player that drops 5 sticks. */
    private static Mob mob(Game game) {
        // Each call makes a new mob with its own 5-stick drop stack.
        return new Mob(game.serverLevel(), 0.5D, 65.0D, 0.5D, new ItemStack(Items.STICK, 5));
    }
}
