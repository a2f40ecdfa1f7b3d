/*
 * Adds the four trowels and the gradient roller to the vanilla tools and utilities creative tab,
 * in the listed order, when that tab's contents are built; every other tab is left unchanged.
 */
package com.dalladex.buildingstuff.registry;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class ModCreativeTabs {
    public static void buildContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.COPPER_TROWEL);
            event.accept(ModItems.IRON_TROWEL);
            event.accept(ModItems.DIAMOND_TROWEL);
            event.accept(ModItems.NETHERITE_TROWEL);
            event.accept(ModItems.GRADIENT_ROLLER);
        }
    }
}
