/*
 * Supplies the copper trowel's candidate blocks by scanning the hotbar slots to the right of the
 * selected slot, and fixes its tooltip key, copper ingot repair material and enchantability.
 */
package com.dalladex.buildingstuff.item;

import com.dalladex.buildingstuff.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CopperTrowelItem extends BaseTrowelItem {
    public CopperTrowelItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<PlacementEntry> collectPlacementEntries(Player player, ItemStack trowelStack) {
        Inventory inventory = player.getInventory();
        List<PlacementEntry> entries = new ArrayList<>();

        // Only hotbar indices after the selected slot are scanned, so with slot 3 selected slots 4
        // to 8 are checked, and with slot 8 selected the loop never runs and the list stays empty.
        for (int slot = inventory.selected + 1; slot < 9; slot++) {
            ItemStack stack = inventory.items.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // A trowel ends the scan, so blocks beyond a second trowel are never offered.
            if (ModItems.isTrowel(stack)) {
                break;
            }
            if (stack.getItem() instanceof BlockItem) {
                // Every block found is added with the same constant arguments 1 and 0, so none is
                // given preference over another.
                entries.add(new PlacementEntry(slot, stack, 1, 0));
            }
        }

        return entries;
    }

    @Override
    protected String getDescriptionTranslationKey() {
        return "tooltip.donsbuildingstuff.copper_trowel.short";
    }

    @Override
    protected Item getRepairMaterial() {
        return Items.COPPER_INGOT;
    }

    public int getEnchantmentValue() {
        return 10;
    }
}
