/*
 * Carries out queued trowel quick-place tasks over several ticks. Tasks wait in a static list
 * shared by all levels. At the end of each server level's tick, every task belonging to that level
 * does its next step through placeNext, then leaves the list once finished.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.item.BaseTrowelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModTrowelQuickPlaceEvents {
    private static final List<BaseTrowelItem.QuickPlaceTask> TASKS = new ArrayList<>();

    private ModTrowelQuickPlaceEvents() {
    }

    public static void enqueue(BaseTrowelItem.QuickPlaceTask task) {
        TASKS.add(task);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The empty check skips the loop on ticks when nothing is queued. Client levels are
        // ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || TASKS.isEmpty()) {
            return;
        }

        Iterator<BaseTrowelItem.QuickPlaceTask> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            BaseTrowelItem.QuickPlaceTask task = iterator.next();
            // Tasks for other levels wait for those levels' own ticks.
            if (task.getLevel() != level) {
                continue;
            }

            task.placeNext(level);
            if (task.isFinished()) {
                iterator.remove();
            }
        }
    }
}
