/*
 * Declares the item tag key donsbuildingstuff:no_trowel_conservation so code can test stacks
 * against it; which items the tag holds comes from data files.
 */
package com.dalladex.buildingstuff.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModItemTags {
    public static final TagKey<Item> NO_TROWEL_CONSERVATION = TagKey.create(
        Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "no_trowel_conservation")
    );

    private ModItemTags() {
    }
}
