/*
 * Runs queued gradient-roller recolor tasks one step at a time on the server. Tasks sit in a
 * single static list shared by every level. At the end of each server level's tick, only the tasks
 * bound to that level advance, with one paintNext call per task per tick, and each task is dropped
 * once it reports finished.
 */
package com.dalladex.buildingstuff.event;

import com.dalladex.buildingstuff.item.GradientRollerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "donsbuildingstuff")
public final class ModGradientRollerEvents {
    private static final List<GradientRollerItem.RecolorTask> TASKS = new ArrayList<>();

    private ModGradientRollerEvents() {
    }

    public static void enqueue(GradientRollerItem.RecolorTask task) {
        TASKS.add(task);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels fire this event too, but only server levels paint.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Iterator<GradientRollerItem.RecolorTask> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            GradientRollerItem.RecolorTask task = iterator.next();
            // Compared by identity. Tasks for other levels wait for those levels' own ticks.
            if (task.getLevel() != level) {
                continue;
            }

            task.paintNext();
            if (task.isFinished()) {
                iterator.remove();
            }
        }
    }
}
