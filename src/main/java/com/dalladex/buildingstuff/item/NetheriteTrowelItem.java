/*
 * A netherite tier of the diamond trowel that supplies its own tooltip key, repair item,
 * enchantability, quick-place span, and conservation chances. Both automatic collection of
 * replacement drops and careful replacement are switched on whatever the stack or its
 * enchantments. The tooltip keeps the inherited lines and appends two netherite hint lines.
 */
package com.dalladex.buildingstuff.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

public class NetheriteTrowelItem extends DiamondTrowelItem {
   /**
    * Quick-place span before any Efficiency bonus.
    */
   private static final int BASE_QUICK_PLACE_SPAN = 21;

   public NetheriteTrowelItem(Item.Properties properties) {
      super(properties);
   }

   @Override
   protected String getDescriptionTranslationKey() {
      return "tooltip.donsbuildingstuff.netherite_trowel.short";
   }

   @Override
   public void appendDetailedHoverText(ItemStack stack, List<Component> tooltipComponents) {
      // Inherited lines come first, so the netherite hints always sit at the end of the tooltip.
      super.appendDetailedHoverText(stack, tooltipComponents);
      tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.inventory.netherite_bonus").withStyle(ChatFormatting.DARK_GRAY));
      tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.inventory.netherite_span").withStyle(ChatFormatting.DARK_GRAY));
   }

   @Override
   protected Item getRepairMaterial() {
      return Items.NETHERITE_INGOT;
   }

   @Override
   public int getEnchantmentValue() {
      return 20;
   }

   @Override
   protected int getQuickPlaceRangeBonusPerEfficiencyLevel() {
      // Added to the quick-place span once per Efficiency level.
      return 3;
   }

   @Override
   public int getQuickPlaceMaxSpan(ItemStack trowelStack, RegistryAccess registryAccess) {
      // The bonus goes through the overridable per-level getter, so a subclass changing it also
      // changes the span; with Efficiency III this is 21 + 3 × 3 = 30.
      return BASE_QUICK_PLACE_SPAN + this.getQuickPlaceRangeBonusPerEfficiencyLevel()
         * getEnchantmentLevel(trowelStack, registryAccess, Enchantments.EFFICIENCY);
   }

   @Override
   protected float getBaseConservationChance(ItemStack trowelStack) {
      // Base conservation chance of 10 percent, paired with the per-Fortune-level value below.
      return 0.10F;
   }

   @Override
   protected float getFortuneConservationChancePerLevel(ItemStack trowelStack) {
      // Adds 0.07 per Fortune level to whatever combines it with the base chance.
      return 0.07F;
   }

   @Override
   protected boolean shouldAutoCollectReplacementDrops(ItemStack trowelStack) {
      return true;
   }

   @Override
   protected boolean shouldUseCarefulReplacement(ItemStack trowelStack, RegistryAccess registryAccess) {
      return true;
   }
}
