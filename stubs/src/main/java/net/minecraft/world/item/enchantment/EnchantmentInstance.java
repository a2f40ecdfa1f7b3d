// Stand-in of the game for running the mod here.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public class EnchantmentInstance {
    private final Holder<Enchantment> enchantment;
    private final int level;

    public EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    public Holder<Enchantment> enchantment() {
        return this.enchantment;
    }

    public int level() {
        return this.level;
    }
}
