/*
 * Holds only the registry key for the attraction enchantment in the mod's namespace, so other code
 * can look the enchantment up by key; nothing here creates the enchantment, and the private
 * constructor blocks instances.
 */
package com.dalladex.buildingstuff.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ModEnchantments {
    public static final ResourceKey<Enchantment> ATTRACTION = ResourceKey.create(
        Registries.ENCHANTMENT,
        ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "attraction")
    );

    private ModEnchantments() {
    }
}
