/*
 * Adds a level 1 Attraction enchanted book to two trade pools: the master-level librarian trades
 * and the wandering trader's rare trades. Both listings get their book from the same helper, which
 * looks the enchantment up through the event's registry access.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModAttractionTradeEvents {
    private static final int ATTRACTION_LEVEL = 1;

    private ModAttractionTradeEvents() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // Other professions are left untouched.
        if (event.getType() != VillagerProfession.LIBRARIAN) {
            return;
        }

        // Trade lists are keyed by villager level, so 5 is the master tier. A missing list is
        // skipped rather than created.
        List<VillagerTrades.ItemListing> masterTrades = event.getTrades().get(5);
        if (masterTrades == null) {
            return;
        }

        // BasicItemListing takes the emerald cost, the item, the maximum uses, the villager XP and
        // a price multiplier: here 18 emeralds, 6 uses, 30 XP and 0.2.
        masterTrades.add(new BasicItemListing(
                18,
                createAttractionBook(event.getRegistryAccess()),
                6,
                30,
                0.2f
        ));
    }

    @SubscribeEvent
    public static void onWandererTrades(WandererTradesEvent event) {
        // Costs more and is scarcer than the librarian offer: 24 emeralds, a single use and 5 XP.
        event.getRareTrades().add(new BasicItemListing(
                24,
                createAttractionBook(event.getRegistryAccess()),
                1,
                5,
                0.2f
        ));
    }

    private static ItemStack createAttractionBook(RegistryAccess registryAccess) {
        Holder<Enchantment> enchantment = registryAccess.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ModEnchantments.ATTRACTION);
        // getOrThrow fails if the enchantment key is absent from the registry.
        return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment, ATTRACTION_LEVEL));
    }
}
