/*
 * Moves drops straight into a player's inventory when the Attraction enchantment applies. For
 * broken blocks, the breaking tool must carry the enchantment. For killed mobs, either the killer
 * or the owner of the killing projectile must hold an enchanted item in either hand. Each drop is
 * inserted outside the hotbar. Drops stored in full are removed from the event so they never
 * spawn, and drops stored in part spawn with only the leftover.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.registry.ModEnchantments;
import com.dalladex.buildingstuff.util.PlayerInventoryInsertion;

import java.util.Collection;
import java.util.Iterator;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModAttractionEnchantmentEvents {
    private ModAttractionEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        // Uses the tool reported by the event, not the player's current hand.
        if (!(event.getBreaker() instanceof Player player) || getAttractionLevel(player, event.getTool()) <= 0) {
            return;
        }

        moveDropsToInventory(player, event.getDrops());
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        Player player = resolveAttractingPlayer(event);
        if (player == null) {
            return;
        }

        moveDropsToInventory(player, event.getDrops());
    }

    private static Player resolveAttractingPlayer(LivingDropsEvent event) {
        Entity sourceEntity = event.getSource().getEntity();
        if (sourceEntity instanceof Player player && hasAttractionInHands(player)) {
            return player;
        }

        Entity directEntity = event.getSource().getDirectEntity();
        // Checked after the direct killer so that arrows and other projectiles count, with the
        // kill credited to the projectile's owner.
        if (directEntity instanceof Projectile projectile && projectile.getOwner() instanceof Player owner && hasAttractionInHands(owner)) {
            return owner;
        }

        return null;
    }

    private static boolean hasAttractionInHands(Player player) {
        return getAttractionLevel(player, player.getMainHandItem()) > 0
                || getAttractionLevel(player, player.getOffhandItem()) > 0;
    }

    private static int getAttractionLevel(Player player, ItemStack stack) {
        // Empty stacks skip the registry lookup entirely.
        if (stack.isEmpty()) {
            return 0;
        }

        Holder<Enchantment> enchantment = player.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ModEnchantments.ATTRACTION);
        return stack.getEnchantmentLevel(enchantment);
    }

    private static void moveDropsToInventory(Player player, Collection<ItemEntity> drops) {
        Iterator<ItemEntity> iterator = drops.iterator();
        while (iterator.hasNext()) {
            ItemEntity itemEntity = iterator.next();
            ItemStack remainder = PlayerInventoryInsertion.insertOutsideHotbar(player, itemEntity.getItem());
            if (remainder.isEmpty()) {
                // Removing through the iterator keeps the loop valid while the drop collection
                // shrinks.
                iterator.remove();
            } else {
                // Whatever didn't fit stays as this entity's stack and drops normally.
                itemEntity.setItem(remainder);
            }
        }
    }
}
