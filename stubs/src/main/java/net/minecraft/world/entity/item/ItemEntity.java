// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    /**
     * No random starting motion, unlike the game's constructor.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }
}
