// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public RegisterItemDecorationsEvent() {
    }

    public void register(ItemLike item, IItemDecorator decorator) {
        DECORATORS.computeIfAbsent(item.asItem(), key -> new ArrayList<>()).add(decorator);
    }

    /**
     * NeoForge's event has no such lookup; this gives an unmodifiable copy, empty when nothing is
     * registered.
     */
    public static List<IItemDecorator> decoratorsFor(Item item) {
        return List.copyOf(DECORATORS.getOrDefault(item, List.of()));
    }
}
