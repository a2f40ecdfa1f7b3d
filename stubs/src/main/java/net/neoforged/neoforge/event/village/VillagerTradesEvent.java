// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.event.village;

import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.bus.api.Event;

public class VillagerTradesEvent extends Event {
    /**
     * A plain Map here, where NeoForge gives an Int2ObjectMap keyed by villager level.
     */
    private final Map<Integer, List<VillagerTrades.ItemListing>> trades;
    private final VillagerProfession type;
    private final RegistryAccess registryAccess;

    public VillagerTradesEvent(Map<Integer, List<VillagerTrades.ItemListing>> trades, VillagerProfession type,
            RegistryAccess registryAccess) {
        this.trades = trades;
        this.type = type;
        this.registryAccess = registryAccess;
    }

    public Map<Integer, List<VillagerTrades.ItemListing>> getTrades() {
        return this.trades;
    }

    public VillagerProfession getType() {
        return this.type;
    }

    public RegistryAccess getRegistryAccess() {
        return this.registryAccess;
    }
}
