// Stand-in of the game for running the mod here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own menu: main slots, then the hotbar, then the off hand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
        this.addSlot(new Slot(inventory, Inventory.OFFHAND_SLOT, 77, 62));
    }
}
