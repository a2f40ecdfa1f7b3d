// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

public class PlayerMainInvWrapper extends RangedWrapper {
    public PlayerMainInvWrapper(Inventory inventory) {
        super(new InvWrapper(inventory), 0, inventory.items.size());
    }
}
