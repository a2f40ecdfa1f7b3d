// Stand-in of the game for running the mod here.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }
}
