// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots (0-8 the hotbar), 4 armour slots and the off hand. */
public class Inventory implements Container {
    public static final int OFFHAND_SLOT = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return this.items.get(this.selected);
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 36) {
            return this.items.get(slot);
        }
        return slot < 40 ? this.armor.get(slot - 36) : this.offhand.get(0);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) {
            this.items.set(slot, stack);
        } else if (slot < 40) {
            this.armor.set(slot - 36, stack);
        } else {
            this.offhand.set(0, stack);
        }
    }

    @Override
    public void setChanged() {
    }

    /** Merges into matching stacks, then fills empty main slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        // An empty stack gives true here, where the game's add gives false.
        for (int i = 0; i < this.items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = this.items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < this.items.size() && !stack.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                this.items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        this.setChanged();
        return stack.isEmpty();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < this.getContainerSize(); i++) {
            this.setItem(i, other.getItem(i).copy());
        }
        this.selected = other.selected;
    }
}
