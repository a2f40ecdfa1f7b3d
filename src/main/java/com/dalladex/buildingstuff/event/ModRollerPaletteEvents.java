/*
 * After each server player's tick, scans the main inventory and offhand for gradient rollers and
 * calls RollerPaletteData.pruneUnavailableDyes on each one. That method reports whether it changed
 * the stack. If any stack changed, the inventory is marked changed and the open menu pushes the
 * updates to the client.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModRollerPaletteEvents {
    private ModRollerPaletteEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        boolean changed = false;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof GradientRollerItem) {
                // The non-short-circuit |= still prunes every roller after an earlier one has
                // already changed.
                changed |= RollerPaletteData.pruneUnavailableDyes(stack, player);
            }
        }

        // Only the main and offhand lists are scanned, not armor slots.
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof GradientRollerItem) {
                changed |= RollerPaletteData.pruneUnavailableDyes(stack, player);
            }
        }

        if (changed) {
            player.getInventory().setChanged();
            // broadcastChanges sends the altered stacks through the current menu so the client
            // sees them.
            player.containerMenu.broadcastChanges();
        }
    }
}
