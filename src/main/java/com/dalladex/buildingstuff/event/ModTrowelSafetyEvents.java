/*
 * Stops trowels from being used as weapons or mining tools. Attacks on entities are cancelled
 * whenever a trowel is in the main hand. Left-clicking a block is also cancelled, except for
 * players with the instabuild ability, such as in creative mode.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.registry.ModItems;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModTrowelSafetyEvents {
    private ModTrowelSafetyEvents() {
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (ModItems.isTrowel(event.getEntity().getMainHandItem())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Players with instabuild keep their normal left-click behaviour while holding a trowel.
        if (ModItems.isTrowel(event.getEntity().getMainHandItem()) && !event.getEntity().getAbilities().instabuild) {
            event.setCanceled(true);
        }
    }
}
