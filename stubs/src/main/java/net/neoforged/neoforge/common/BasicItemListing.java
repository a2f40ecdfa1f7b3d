// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A trade of emeralds for an item, with its use limit, experience and price multiplier. */
public class BasicItemListing implements VillagerTrades.ItemListing {
    /**
     * There is no second cost here; NeoForge's listing also keeps a second price stack, empty in
     * its constructors that take one price.
     */
    private final ItemStack price;
    private final ItemStack forSale;
    private final int maxTrades;
    private final int xp;
    private final float priceMult;

    public BasicItemListing(ItemStack price, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this.price = price;
        this.forSale = forSale;
        this.maxTrades = maxTrades;
        this.xp = xp;
        this.priceMult = priceMult;
    }

    public BasicItemListing(int emeralds, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this(new ItemStack(Items.EMERALD, emeralds), forSale, maxTrades, xp, priceMult);
    }

    public ItemStack getPrice() {
        return this.price;
    }

    public ItemStack getForSale() {
        return this.forSale;
    }

    public int getMaxTrades() {
        return this.maxTrades;
    }

    public int getXp() {
        return this.xp;
    }

    public float getPriceMult() {
        return this.priceMult;
    }
}
