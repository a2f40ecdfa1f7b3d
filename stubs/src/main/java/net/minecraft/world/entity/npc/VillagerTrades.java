// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.npc;

public class VillagerTrades {
    public interface ItemListing {
    }
}
