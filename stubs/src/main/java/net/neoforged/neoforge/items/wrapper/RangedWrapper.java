// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** The slots minSlot (inclusive) to maxSlotExclusive of another handler. */
public class RangedWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable compose;
    private final int minSlot;
    private final int maxSlotExclusive;

    public RangedWrapper(IItemHandlerModifiable compose, int minSlot, int maxSlotExclusive) {
        this.compose = compose;
        this.minSlot = minSlot;
        this.maxSlotExclusive = maxSlotExclusive;
    }

    @Override
    public int getSlots() {
        return this.maxSlotExclusive - this.minSlot;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // Unlike NeoForge's RangedWrapper, which gives ItemStack.EMPTY or ignores the call for a
        // slot outside the range, this stub passes any slot through unchecked.
        return this.compose.getStackInSlot(this.minSlot + slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return this.compose.insertItem(this.minSlot + slot, stack, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        this.compose.setStackInSlot(this.minSlot + slot, stack);
    }
}
