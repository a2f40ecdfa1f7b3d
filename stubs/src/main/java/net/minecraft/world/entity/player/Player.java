// Stand-in of the game for running the mod here.
package net.minecraft.world.entity.player;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private @Nullable Component clientMessage;

    protected Player(Level level) {
        super(level);
        this.inventoryMenu = new InventoryMenu(this.inventory);
        this.containerMenu = this.inventoryMenu;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getMainHandItem() {
        return this.inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return this.inventory.offhand.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.inventory.items.set(this.inventory.selected, stack);
        } else {
            this.inventory.offhand.set(0, stack);
        }
    }

    public double blockInteractionRange() {
        return this.abilities.instabuild ? 5.0D : 4.5D;
    }

    public boolean mayBuild() {
        // Always true here; the game returns false when the abilities forbid building, as in
        // adventure mode.
        return true;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // Only keeps the last message; nothing reaches a client.
        this.clientMessage = message;
    }

    public @Nullable Component getClientMessage() {
        return this.clientMessage;
    }
}
