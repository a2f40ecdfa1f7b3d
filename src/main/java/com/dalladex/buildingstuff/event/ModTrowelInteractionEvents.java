/*
 * Maps a menu slot to its index in the player's main inventory list. It returns null for slots of
 * other containers and for indices outside that list, such as the armor or offhand slots of the
 * same inventory.
 */
package com.dalladex.buildingstuff.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

public final class ModTrowelInteractionEvents {
    private ModTrowelInteractionEvents() {
    }

    public static Integer getPlayerInventorySlot(Slot slot, Player player) {
        if (slot.container != player.getInventory()) {
            return null;
        }

        int slotIndex = slot.getContainerSlot();
        return slotIndex >= 0 && slotIndex < player.getInventory().items.size() ? slotIndex : null;
    }
}
