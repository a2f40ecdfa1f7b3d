/*
 * Extends item tooltips on the client in two independent ways. Trowel items show a detailed
 * description while Shift is held and a gray hint otherwise. Pickaxes and shovels gain a helper
 * line when the player carries a trowel that reports replacement support.
 */
package com.dalladex.buildingstuff.client;

import com.dalladex.buildingstuff.DonsBuildingStuff;
import com.dalladex.buildingstuff.item.BaseTrowelItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = DonsBuildingStuff.MOD_ID, value = Dist.CLIENT)
public final class ModTrowelTooltipEvents {
    private ModTrowelTooltipEvents() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() instanceof BaseTrowelItem trowelItem) {
            if (Screen.hasShiftDown()) {
                trowelItem.appendDetailedHoverText(stack, event.getToolTip());
            } else {
                event.getToolTip().add(Component.translatable("tooltip.donsbuildingstuff.hold_shift")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        // The tooltip entity can be null when no player is present, and the helper line is skipped
        // then.
        Player player = event.getEntity();
        if (player == null || !hasReplacementTrowel(player)) {
            return;
        }

        // The inventory scan runs before this type check, so it happens for every tooltip built
        // while a player exists.
        if (stack.getItem() instanceof PickaxeItem || stack.getItem() instanceof ShovelItem) {
            event.getToolTip().add(Component.translatable("tooltip.donsbuildingstuff.replacement_helper"));
        }
    }

    /**
     * Searches the main inventory list and then the offhand, and returns on the first trowel that
     * reports replacement support. Armor slots are not searched.
     */
    private static boolean hasReplacementTrowel(Player player) {
        for (ItemStack itemStack : player.getInventory().items) {
            if (itemStack.getItem() instanceof BaseTrowelItem trowelItem && trowelItem.isReplacementCapable()) {
                return true;
            }
        }

        for (ItemStack itemStack : player.getInventory().offhand) {
            if (itemStack.getItem() instanceof BaseTrowelItem trowelItem && trowelItem.isReplacementCapable()) {
                return true;
            }
        }

        return false;
    }
}
