// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemStackedOnOtherEvent extends Event implements ICancellableEvent {
    private final ItemStack carriedItem;
    private final ItemStack stackedOnItem;
    private final Slot slot;
    private final ClickAction clickAction;
    private final Player player;
    private final SlotAccess carriedSlotAccess;

    public ItemStackedOnOtherEvent(ItemStack carriedItem, ItemStack stackedOnItem, Slot slot, ClickAction clickAction,
            Player player, SlotAccess carriedSlotAccess) {
        this.carriedItem = carriedItem;
        this.stackedOnItem = stackedOnItem;
        this.slot = slot;
        this.clickAction = clickAction;
        this.player = player;
        this.carriedSlotAccess = carriedSlotAccess;
    }

    public ItemStack getCarriedItem() {
        return this.carriedItem;
    }

    public ItemStack getStackedOnItem() {
        return this.stackedOnItem;
    }

    public Slot getSlot() {
        return this.slot;
    }

    public ClickAction getClickAction() {
        return this.clickAction;
    }

    public Player getPlayer() {
        return this.player;
    }

    public SlotAccess getCarriedSlotAccess() {
        return this.carriedSlotAccess;
    }
}
