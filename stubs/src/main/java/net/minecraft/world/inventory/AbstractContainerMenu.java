// Stand-in of the game for running the mod here.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

/** Slots and the stack on the cursor; a click picks up, or lets the carried item act, or swaps. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private Runnable changeListener = () -> { };

    protected Slot addSlot(Slot slot) {
        this.slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    public void broadcastChanges() {
        this.changeListener.run();
    }

    public void clicked(int slotIndex, ClickAction action, Player player) {
        Slot slot = this.slots.get(slotIndex);
        ItemStack slotStack = slot.getItem();
        // Takes the whole slot for any action; the game takes half on a secondary click.
        if (this.carried.isEmpty()) {
            this.carried = slotStack;
            slot.set(ItemStack.EMPTY);
            return;
        }
        SlotAccess carriedAccess = new SlotAccess() {
            @Override
            public ItemStack get() {
                return AbstractContainerMenu.this.carried;
            }

            @Override
            public boolean set(ItemStack stack) {
                AbstractContainerMenu.this.carried = stack;
                return true;
            }
        };
        if (NeoForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(this.carried, slotStack, slot, action, player, carriedAccess)).isCanceled()
                || this.carried.getItem().overrideStackedOnOther(this.carried, slot, action, player)) {
            return;
        }
        // Swaps outright; the game merges matching stacks and checks that the slot accepts the
        // item.
        slot.set(this.carried);
        this.carried = slotStack;
    }
}
