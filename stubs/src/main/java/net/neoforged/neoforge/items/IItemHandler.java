// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks NeoForge's extract and slot-limit methods.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Puts as much of the stack into the slot as fits; gives back what is left. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
}
