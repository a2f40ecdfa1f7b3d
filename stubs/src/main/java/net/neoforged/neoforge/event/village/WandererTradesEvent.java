// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.event.village;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.bus.api.Event;

public class WandererTradesEvent extends Event {
    private final List<VillagerTrades.ItemListing> genericTrades;
    private final List<VillagerTrades.ItemListing> rareTrades;
    private final RegistryAccess registryAccess;

    public WandererTradesEvent(List<VillagerTrades.ItemListing> genericTrades, List<VillagerTrades.ItemListing> rareTrades,
            RegistryAccess registryAccess) {
        this.genericTrades = genericTrades;
        this.rareTrades = rareTrades;
        this.registryAccess = registryAccess;
    }

    public List<VillagerTrades.ItemListing> getGenericTrades() {
        return this.genericTrades;
    }

    public List<VillagerTrades.ItemListing> getRareTrades() {
        return this.rareTrades;
    }

    public RegistryAccess getRegistryAccess() {
        return this.registryAccess;
    }
}
