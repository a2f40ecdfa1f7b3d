// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Merges into matching stacks first, then into empty slots; gives back what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        // A null inventory throws here; NeoForge returns the stack.
        ItemStack rest = stack;
        for (int slot = 0; slot < inventory.getSlots() && !rest.isEmpty(); slot++) {
            ItemStack present = inventory.getStackInSlot(slot);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, rest)) {
                rest = inventory.insertItem(slot, rest, simulate);
            }
        }
        for (int slot = 0; slot < inventory.getSlots() && !rest.isEmpty(); slot++) {
            if (inventory.getStackInSlot(slot).isEmpty()) {
                rest = inventory.insertItem(slot, rest, simulate);
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }
}
