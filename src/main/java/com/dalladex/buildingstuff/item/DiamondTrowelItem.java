/*
 * Supplies the diamond trowel, which draws its candidates from configured inventory entries and
 * supports replacement mode. Entries with a positive order are grouped into pools by order value,
 * and the sorted, de-duplicated list of those values is indexed by a sequence index stored on the
 * trowel stack. chooseEntry reads that index to choose the active pool, onPlaced advances it after
 * each placement, and selectOrder can set it directly. Under the old mechanics setting, clicking
 * the trowel onto a player inventory slot raises or lowers that material's stored weight.
 */
package com.dalladex.buildingstuff.item;

import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.event.ModTrowelInteractionEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DiamondTrowelItem extends BaseTrowelItem {
    public static final int MAX_WEIGHT = 9;
    public static final int MAX_ORDER = 9;
    public static final int QUICK_PLACE_CHECKERBOARD_ORDER = 10;

    public DiamondTrowelItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<PlacementEntry> collectPlacementEntries(Player player, ItemStack trowelStack) {
        return collectConfiguredInventoryEntries(player, trowelStack, true);
    }

    @Override
    protected boolean supportsReplacementMode() {
        return true;
    }

    /**
     * Returning false leaves the click to normal handling; that happens when old mechanics are
     * off, when the slot is not a player inventory slot, or when neither branch below applies.
     */
    public boolean overrideStackedOnOther(ItemStack trowelStack, Slot slot, ClickAction action, Player player) {
        if (!ModFeatureConfig.useOldTrowelMechanics()) {
            return false;
        }

        Integer inventorySlot = ModTrowelInteractionEvents.getPlayerInventorySlot(slot, player);
        if (inventorySlot == null) {
            return false;
        }

        ItemStack target = slot.getItem();
        // An empty slot counts as weight 0 without a lookup, so a left click on it is not
        // consumed.
        int weight = target.isEmpty() ? 0 : TrowelSelectionData.getWeight(trowelStack, target);
        if (action == ClickAction.SECONDARY) {
            if (!isSelectableMaterial(target)) {
                return false;
            }
            // A right click raises the weight but never above MAX_WEIGHT; setChanged marks the
            // slot as modified after the trowel data changes.
            TrowelSelectionData.increment(trowelStack, target, MAX_WEIGHT);
            slot.setChanged();
            return true;
        }
        // A left click only lowers a weight that is already positive, so it cannot go below zero
        // here.
        if (action == ClickAction.PRIMARY && weight > 0) {
            TrowelSelectionData.decrement(trowelStack, target);
            slot.setChanged();
            return true;
        }
        return false;
    }

    @Override
    protected String getDescriptionTranslationKey() {
        return "tooltip.donsbuildingstuff.diamond_trowel.short";
    }

    @Override
    public void appendDetailedHoverText(ItemStack stack, List<Component> tooltipComponents) {
        super.appendDetailedHoverText(stack, tooltipComponents);
        appendConfiguredBlocksHoverText(stack, tooltipComponents);
        if (ModFeatureConfig.useOldTrowelMechanics()) {
            tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.inventory.diamond_weights")
                    .withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.inventory.diamond_orders")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.quick_place.3")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    protected Item getRepairMaterial() {
        return Items.DIAMOND;
    }

    public int getEnchantmentValue() {
        return 18;
    }

    @Override
    protected int getQuickPlaceRangeBonusPerEfficiencyLevel() {
        return 5;
    }

    @Override
    protected PlacementEntry chooseEntry(RandomSource random, ItemStack trowelStack, List<PlacementEntry> entries) {
        List<Integer> orderedPools = getOrderedPools(entries);
        // When no entry has a positive order, the choice falls back to the base class over all
        // entries.
        if (orderedPools.isEmpty()) {
            return super.chooseEntry(random, trowelStack, entries);
        }

        // The modulo keeps a stored index valid after pools shrink; with pools [1, 3, 5] and index
        // 4, 4 % 3 = 1 selects order 3.
        int orderedIndex = TrowelSelectionData.getSequenceIndex(trowelStack) % orderedPools.size();
        int targetOrder = orderedPools.get(orderedIndex);
        List<PlacementEntry> poolEntries = entries.stream()
                .filter(entry -> entry.order() > 0)
                .filter(entry -> entry.order() == targetOrder)
                .toList();
        return chooseWeightedEntry(random, poolEntries);
    }

    @Override
    protected void onPlaced(Player player, ItemStack trowelStack) {
        // Pools are rebuilt from the player's current inventory, so the wrap below follows its
        // present contents; with three pools, index 2 advances to 0.
        List<Integer> orderedPools = getOrderedPools(player, trowelStack);
        if (orderedPools.isEmpty()) {
            TrowelSelectionData.setSequenceIndex(trowelStack, 0);
            return;
        }

        int nextIndex = (TrowelSelectionData.getSequenceIndex(trowelStack) + 1) % orderedPools.size();
        TrowelSelectionData.setSequenceIndex(trowelStack, nextIndex);
    }

    public static List<Integer> getOrderedPools(Player player, ItemStack trowelStack) {
        return getOrderedPools(collectConfiguredInventoryEntries(player, trowelStack, true));
    }

    /**
     * Lists the same orders as getOrderedPools, minus any order marked collapsed on the trowel.
     */
    public static List<Integer> getQuickPlaceOrderModes(Player player, ItemStack trowelStack) {
        return getOrderedPools(player, trowelStack).stream()
                .filter(order -> !TrowelSelectionData.isOrderCollapsed(trowelStack, order))
                .toList();
    }

    public static List<Integer> getCheckerboardOrders(Player player, ItemStack trowelStack) {
        List<Integer> orderedPools = getOrderedPools(player, trowelStack);
        // Uses the two lowest orders, so pools [2, 4, 7] give [2, 4]; a list with fewer than two
        // is returned as it is.
        return orderedPools.size() < 2 ? orderedPools : orderedPools.subList(0, 2);
    }

    public static boolean isCheckerboardQuickPlaceOrder(int order) {
        return order == QUICK_PLACE_CHECKERBOARD_ORDER;
    }

    public static int getSelectedOrder(Player player, ItemStack trowelStack) {
        List<Integer> orderedPools = getOrderedPools(player, trowelStack);
        if (orderedPools.isEmpty()) {
            return 0;
        }

        // Uses the same index-to-order mapping as chooseEntry, so it reports the pool the next
        // placement would draw from.
        int orderedIndex = TrowelSelectionData.getSequenceIndex(trowelStack) % orderedPools.size();
        return orderedPools.get(orderedIndex);
    }

    public static boolean selectOrder(Player player, ItemStack trowelStack, int selectedOrder) {
        List<Integer> orderedPools = getOrderedPools(player, trowelStack);
        // The stored value is the order's position in the sorted list, not the order itself; an
        // order that is not present returns false and leaves the index unchanged.
        int index = orderedPools.indexOf(selectedOrder);
        if (index < 0) {
            return false;
        }

        TrowelSelectionData.setSequenceIndex(trowelStack, index);
        return true;
    }

    private static List<Integer> getOrderedPools(List<PlacementEntry> entries) {
        List<PlacementEntry> orderedEntries = entries.stream()
                .filter(entry -> entry.order() > 0)
                .toList();
        if (orderedEntries.isEmpty()) {
            return List.of();
        }
        // The TreeSet removes duplicates and sorts in ascending order, so entry orders 3, 1, 3
        // give [1, 3], returned as a new mutable list.
        return new ArrayList<>(new TreeSet<>(orderedEntries.stream().map(PlacementEntry::order).toList()));
    }
}
