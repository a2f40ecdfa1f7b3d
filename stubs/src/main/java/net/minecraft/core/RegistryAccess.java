// Stand-in of the game for running the mod here.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The game's registries: the built-in ones and the data-driven enchantments. */
    RegistryAccess GAME = new RegistryAccess() {
        private final Map<ResourceKey<?>, HolderLookup.RegistryLookup<?>> lookups = new HashMap<>(Map.of(
                Registries.ITEM, (MappedRegistry<?>) BuiltInRegistries.ITEM,
                Registries.BLOCK, (MappedRegistry<?>) BuiltInRegistries.BLOCK));

        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            if ((Object) key == Registries.ENCHANTMENT) {
                return (HolderLookup.RegistryLookup<T>) Enchantments.registry();
            }
            HolderLookup.RegistryLookup<?> lookup = this.lookups.get(key);
            if (lookup == null) {
                throw new IllegalStateException("Missing registry " + key);
            }
            return (HolderLookup.RegistryLookup<T>) lookup;
        }
    };
}
