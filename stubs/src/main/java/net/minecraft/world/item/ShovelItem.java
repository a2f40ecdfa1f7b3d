// Stand-in of the game for running the mod here.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Item.Properties properties) {
        super(properties);
    }
}
