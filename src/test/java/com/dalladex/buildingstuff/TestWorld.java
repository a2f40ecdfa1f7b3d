package com.dalladex.buildingstuff;

import java.util.List;

import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** A fresh game world with a stone floor around the origin and the player standing on it. */
final class TestWorld {
    static final BlockPos GROUND = new BlockPos(0, 64, 0);

    private TestWorld() {
    }

    static Game start() {
        // A fixed seed keeps each run's world the same.
        Game game = Game.start(7L);
        // A 25 x 25 stone floor, x and z from -12 to 12, so every test position has ground under
        // it.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                game.serverLevel().setBlock(GROUND.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // Standing on the floor south of the origin, facing north (yaw 180) and looking down 45
        // degrees.
        game.placePlayer(0.5D, 65.0D, 2.5D, 180.0F, 45.0F);
        game.aim(GROUND, Direction.UP);
        return game;
    }

    static Item modItem(String name) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(DonsBuildingStuff.MOD_ID, name));
    }

    static ItemStack stack(String modItemName) {
        return new ItemStack(modItem(modItemName));
    }

    /** Puts the stack in a hotbar or inventory slot of the server player and syncs the client. */
    static ItemStack give(Game game, int slot, ItemStack stack) {
        // Replaces whatever was in the slot.
        game.serverPlayer().getInventory().items.set(slot, stack);
        game.sync();
        return stack;
    }

    /** Gives the trowel a material with a weight, as its configuration does. */
    static ItemStack configure(ItemStack trowel, ItemLike material, int weight) {
        // The weight is keyed by the material's block key.
        TrowelSelectionData.setWeight(trowel, TrowelSelectionData.getBlockKey(new ItemStack(material)), weight);
        return trowel;
    }

    static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return Game.current().serverLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    static ItemStack enchant(ItemStack stack, ResourceKey<Enchantment> enchantment, int level) {
        stack.enchant(holder(enchantment), level);
        return stack;
    }

    /** The item stacks lying in the level, sorted by their text. */
    static List<String> groundItems(Game game) {
        // Sorted so the result does not depend on entity order.
        return game.itemEntities().stream().map(ItemEntity::getItem).map(ItemStack::toString).sorted().toList();
    }
}
