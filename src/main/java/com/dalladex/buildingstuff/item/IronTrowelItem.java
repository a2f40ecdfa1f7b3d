/*
 * An iron-tier trowel that builds its placement list from the player's configured inventory
 * selection, allows replacement mode, and is repaired with iron ingots. When the old-mechanics
 * config switch is on, right-clicking a player-inventory slot while carrying the trowel toggles
 * that slot's item in the trowel's selection data. The tooltip then gains an extra controls line.
 */
package com.dalladex.buildingstuff.item;

import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.event.ModTrowelInteractionEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class IronTrowelItem extends BaseTrowelItem {
   public IronTrowelItem(Item.Properties properties) {
      super(properties);
   }

   protected List<BaseTrowelItem.PlacementEntry> collectPlacementEntries(Player player, ItemStack trowelStack) {
      return collectConfiguredInventoryEntries(player, trowelStack, false);
   }

   protected boolean supportsReplacementMode() {
      return true;
   }

   public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction clickAction, Player player) {
      // Returning false leaves the normal slot-click handling in place.
      if (!ModFeatureConfig.useOldTrowelMechanics()) {
         return false;
      } else {
         Integer inventorySlot = ModTrowelInteractionEvents.getPlayerInventorySlot(slot, player);
         // Only right-clicks on slots that map to a player inventory index are handled.
         if (inventorySlot != null && clickAction == ClickAction.SECONDARY) {
            ItemStack slotStack = slot.getItem();
            // Empty slots read as weight 0, so for them the later check depends only on
            // isSelectableMaterial.
            int currentWeight = slotStack.isEmpty() ? 0 : TrowelSelectionData.getWeight(stack, slotStack);
            // An item that is not a selectable material can still be toggled when it already has a
            // weight, so an earlier selection can be switched off.
            if (!BaseTrowelItem.isSelectableMaterial(slotStack) && currentWeight == 0) {
               return false;
            } else {
               TrowelSelectionData.toggle(stack, slotStack);
               slot.setChanged();
               // Returning true consumes the click, so the trowel is not swapped or stacked into
               // the slot.
               return true;
            }
         } else {
            return false;
         }
      }
   }

   protected String getDescriptionTranslationKey() {
      return "tooltip.donsbuildingstuff.iron_trowel.short";
   }

   public void appendDetailedHoverText(ItemStack stack, List<Component> tooltipComponents) {
      super.appendDetailedHoverText(stack, tooltipComponents);
      this.appendConfiguredBlocksHoverText(stack, tooltipComponents);
      // The inventory-controls hint is shown only when the config switch that enables
      // overrideStackedOnOther is on.
      if (ModFeatureConfig.useOldTrowelMechanics()) {
         tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.inventory.iron").withStyle(ChatFormatting.DARK_GRAY));
      }
   }

   protected Item getRepairMaterial() {
      return Items.IRON_INGOT;
   }

   public int getEnchantmentValue() {
      return 14;
   }
}
