// Stand-in of the game for running the mod here.
package net.minecraft.advancements.critereon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemUsedOnLocationTrigger {
    public void trigger(ServerPlayer player, BlockPos pos, ItemStack stack) {
    }
}
