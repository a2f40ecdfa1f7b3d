// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** A container's slots as an item handler. */
public class InvWrapper implements IItemHandlerModifiable {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return this.container.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return this.container.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack present = this.container.getItem(slot);
        if (stack.isEmpty() || !present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) {
            return stack;
        }
        // Room counts only the item's own stack limit; NeoForge's wrapper also keeps to the
        // container's limit and its canPlaceItem check.
        int room = stack.getMaxStackSize() - present.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            this.container.setItem(slot, stack.copyWithCount(present.getCount() + moved));
            this.container.setChanged();
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        this.container.setItem(slot, stack);
    }
}
