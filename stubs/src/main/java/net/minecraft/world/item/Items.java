// Stand-in of the game for running the mod here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    private static final boolean BLOCK_ITEMS = registerBlockItems();
    public static final Item COPPER_INGOT = plain("copper_ingot");
    public static final Item IRON_INGOT = plain("iron_ingot");
    public static final Item DIAMOND = plain("diamond");
    public static final Item NETHERITE_INGOT = plain("netherite_ingot");
    public static final Item EMERALD = plain("emerald");
    public static final Item STICK = plain("stick");
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(new Item.Properties().durability(250)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));
    public static final Item WHITE_DYE = registerDyes();

    private Items() {
    }

    private static boolean registerBlockItems() {
        Block air = Blocks.AIR; // loads the blocks first when the items come first
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block != air) {
                // Each block item here gets default properties, so shulker boxes get no stack
                // limit of their own, while the game limits them to stacks of 1.
                register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
            }
        }
        return true;
    }

    private static Item registerDyes() {
        Item white = null;
        for (DyeColor colour : DyeColor.values()) {
            Item dye = register(colour.getSerializedName() + "_dye", new DyeItem(colour, new Item.Properties()));
            white = white == null ? dye : white;
        }
        return white;
    }

    private static Item plain(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    public static Item byName(String name) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name));
    }
}
