/*
 * Inserts a stack into a player's main inventory while skipping the hotbar and returns whatever
 * did not fit. Empty input returns EMPTY at once, and the caller's stack is never modified because
 * a copy is inserted.
 */
package com.dalladex.buildingstuff.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;

public final class PlayerInventoryInsertion {
    private PlayerInventoryInsertion() {
    }

    public static ItemStack insertOutsideHotbar(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        var inventoryHandler = new PlayerMainInvWrapper(player.getInventory());
        // Slots 0-8 are the hotbar; start inserting after them.
        var nonHotbarHandler = new RangedWrapper(
            inventoryHandler,
            9,
            player.getInventory().items.size()
        );
        // Passing simulate as false makes the insert real; insertItemStacked fills matching stacks
        // before empty slots, and the exclusive range end covers slot 9 through the last main
        // slot.
        return ItemHandlerHelper.insertItemStacked(nonHotbarHandler, stack.copy(), false);
    }
}
