// Stand-in of the game for running the mod here.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");

    private CreativeModeTabs() {
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<CreativeModeTab> key(String name) {
        return (ResourceKey<CreativeModeTab>) (ResourceKey<?>) ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Lists only three tab keys, where the game's allTabs gives the tabs themselves.
     */
    public static List<ResourceKey<CreativeModeTab>> allTabs() {
        return List.of(BUILDING_BLOCKS, TOOLS_AND_UTILITIES, COMBAT);
    }
}
