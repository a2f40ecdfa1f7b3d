/*
 * Declares the mod's items on one deferred register under the donsbuildingstuff namespace and
 * offers a test for trowel stacks. Every item stacks to one. Durability and rarity rise from
 * copper to netherite, and only netherite is fire resistant. These entries exist only after ITEMS
 * is registered on the mod event bus.
 */
package com.dalladex.buildingstuff.registry;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.CopperTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.IronTrowelItem;
import com.dalladex.buildingstuff.item.NetheriteTrowelItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("donsbuildingstuff");

    public static final DeferredItem<Item> COPPER_TROWEL = ITEMS.registerItem(
        "copper_trowel",
        CopperTrowelItem::new,
        new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.COMMON)
    );

    public static final DeferredItem<Item> IRON_TROWEL = ITEMS.registerItem(
        "iron_trowel",
        IronTrowelItem::new,
        new Item.Properties().stacksTo(1).durability(512).rarity(Rarity.UNCOMMON)
    );

    public static final DeferredItem<Item> DIAMOND_TROWEL = ITEMS.registerItem(
        "diamond_trowel",
        DiamondTrowelItem::new,
        new Item.Properties().stacksTo(1).durability(1536).rarity(Rarity.RARE)
    );

    public static final DeferredItem<Item> NETHERITE_TROWEL = ITEMS.registerItem(
        "netherite_trowel",
        NetheriteTrowelItem::new,
        new Item.Properties().stacksTo(1).durability(2031).fireResistant().rarity(Rarity.EPIC)
    );

    /**
     * The roller sets no durability, so unlike the trowels it cannot take damage.
     */
    public static final DeferredItem<Item> GRADIENT_ROLLER = ITEMS.registerItem(
        "gradient_roller",
        GradientRollerItem::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
    );

    /**
     * Returns true only for BaseTrowelItem instances that are not GradientRollerItem, so roller
     * stacks fail this check even where code treats them as trowel-based items.
     */
    public static boolean isTrowel(ItemStack stack) {
        return stack.getItem() instanceof BaseTrowelItem && !(stack.getItem() instanceof GradientRollerItem);
    }
}
