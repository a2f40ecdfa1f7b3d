// Stand-in of the game for running the mod here.
package net.minecraft.world.item.enchantment;

/** An enchantment definition: its description key and its highest level. */
public record Enchantment(String descriptionKey, int maxLevel) {
}
