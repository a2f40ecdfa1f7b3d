// Stand-in of the game for running the mod here.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Boots the game, loads the mod, right-clicks a block with a copper trowel and prints what was placed. */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Game game = Game.start();
        var inventory = game.serverPlayer().getInventory();
        ItemStack trowel = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "copper_trowel")));
        inventory.items.set(0, trowel);
        inventory.items.set(1, new ItemStack(Blocks.STONE_BRICKS, 16));
        inventory.items.set(2, new ItemStack(Blocks.OAK_PLANKS, 16));
        inventory.selected = 0;
        game.sync();

        BlockPos ground = new BlockPos(0, 64, 0);
        game.serverLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        game.placePlayer(0.5D, 65.0D, 2.5D, 180.0F, 45.0F);
        game.aim(ground, Direction.UP);
        game.rightClick();
        game.tick();

        BlockPos placed = ground.above();
        System.out.println("Placed " + game.serverLevel().getBlockState(placed) + " at " + placed);
        System.out.println("Trowel damage: " + trowel.getDamageValue() + " of " + trowel.getMaxDamage());
    }
}
