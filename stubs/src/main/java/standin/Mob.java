// Stand-in of the game for running the mod here.
package standin;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A plain creature of the stand-in world; what it drops when it dies is given when it is made. */
public class Mob extends LivingEntity {
    private final List<ItemStack> loot;

    public Mob(Level level, double x, double y, double z, ItemStack... loot) {
        super(level);
        this.setPos(x, y, z);
        this.loot = List.of(loot);
    }

    public List<ItemStack> getLoot() {
        return this.loot;
    }
}
