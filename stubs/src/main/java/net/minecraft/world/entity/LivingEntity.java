// Stand-in of the game for running the mod here.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;

    protected LivingEntity(Level level) {
        super(level);
    }

    public ItemStack getMainHandItem() {
        return this.mainHand;
    }

    public ItemStack getOffhandItem() {
        return this.offhand;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.mainHand = stack;
        } else {
            this.offhand = stack;
        }
    }
}
