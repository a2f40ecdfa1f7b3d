/*
 * Checks what the mod registers at load and how the trowel mode is read from the common config.
 * One test checks each tool's stack size, durability, rarity and fire resistance, the tools tab's
 * contents and the number of server-bound payloads in the mod's namespace. The other rewrites the
 * config and reads the two feature switches from ModFeatureConfig. resetConfig removes the file
 * after each test; writeTrowelMode is also used by other test classes.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dalladex.buildingstuff.config.ModFeatureConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Game;
import standin.ModLoader;

class LoadTest {
    @AfterEach
    void resetConfig() throws Exception {
        writeTrowelMode(null);
    }

    @Test
    void modLoadsItsItemsTabAndPayloads() {
        Game.start();
        String[] names = {"copper_trowel", "iron_trowel", "diamond_trowel", "netherite_trowel", "gradient_roller"};
        // 0 for the roller: it has no durability.
        int[] durability = {256, 512, 1536, 2031, 0};
        Rarity[] rarity = {Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.EPIC, Rarity.RARE};
        for (int i = 0; i < names.length; i++) {
            ItemStack stack = TestWorld.stack(names[i]);
            // The registry id's namespace prefix is cut off so only the path is compared.
            assertEquals(names[i], stack.getItem().toString().substring("donsbuildingstuff:".length()));
            assertEquals(1, stack.getMaxStackSize());
            assertEquals(durability[i], stack.getMaxDamage(), names[i]);
            assertEquals(rarity[i], stack.getRarity(), names[i]);
            // Only the netherite trowel resists fire.
            assertEquals(names[i].equals("netherite_trowel"), stack.isFireResistant(), names[i]);
        }

        List<String> tab = ModLoader.getTabContents(CreativeModeTabs.TOOLS_AND_UTILITIES).stream()
                .map(stack -> stack.getItem().toString()).toList();
        // The tab must hold exactly these five items, in this order, and the building blocks tab
        // none of the mod's items.
        assertEquals(List.of(names).stream().map(name -> "donsbuildingstuff:" + name).toList(), tab);
        assertTrue(ModLoader.getTabContents(CreativeModeTabs.BUILDING_BLOCKS).isEmpty());

        List<String> payloads = PayloadRegistrar.toServer().keySet().stream()
                .filter(id -> id.getNamespace().equals(DonsBuildingStuff.MOD_ID)).map(ResourceLocation::getPath).sorted().toList();
        assertEquals(10, payloads.size(), payloads.toString());
    }

    @Test
    void trowelModeIsReadFromTheConfigFile() throws Exception {
        Game.start();
        // With no file the editor is on and the old mechanics off.
        assertTrue(ModFeatureConfig.usePaletteEditor());
        assertFalse(ModFeatureConfig.useOldTrowelMechanics());

        writeTrowelMode("\"old\"");
        assertFalse(ModFeatureConfig.usePaletteEditor());
        assertTrue(ModFeatureConfig.useOldTrowelMechanics());

        // "hybrid" turns both switches on.
        writeTrowelMode("\"hybrid\"");
        assertTrue(ModFeatureConfig.usePaletteEditor());
        assertTrue(ModFeatureConfig.useOldTrowelMechanics());

        // An unknown value falls back to the same switches as having no file.
        writeTrowelMode("\"sideways\"");
        assertTrue(ModFeatureConfig.usePaletteEditor());
        assertFalse(ModFeatureConfig.useOldTrowelMechanics());
    }

    /** Writes the common config with the given TOML value (none: no file) and lets the game read it again. */
    static void writeTrowelMode(String value) throws Exception {
        Path file = ModContainer.configDir().resolve("donsbuildingstuff-common.toml");
        Files.createDirectories(file.getParent());
        // The file is deleted first so a null value leaves none.
        Files.deleteIfExists(file);
        if (value != null) {
            Files.writeString(file, "[trowels]\nTrowelMode = " + value + "\n");
        }
        // Reloading makes ModFeatureConfig see the new file within the running game.
        ModLoader.getContainer(DonsBuildingStuff.MOD_ID).reloadConfigs();
    }
}
