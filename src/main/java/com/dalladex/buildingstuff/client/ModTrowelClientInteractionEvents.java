/*
 * On the client, handles clicks made with a diamond trowel or gradient roller on the cursor over
 * an item in the player's own inventory. It edits the carried stack's data locally, sends the same
 * action to the server as a payload, and cancels the vanilla stack interaction. This runs only
 * with old trowel mechanics on. A diamond trowel needs Control held and a selectable material
 * target. A roller needs a dye target, and Control switches it between order and weight edits.
 */
package com.dalladex.buildingstuff.client;

import com.dalladex.buildingstuff.DonsBuildingStuff;
import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.event.ModTrowelInteractionEvents;
import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;
import com.dalladex.buildingstuff.network.DiamondTrowelOrderPayload;
import com.dalladex.buildingstuff.network.RollerPaletteOrderPayload;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = DonsBuildingStuff.MOD_ID, value = Dist.CLIENT)
public final class ModTrowelClientInteractionEvents {
    private ModTrowelClientInteractionEvents() {
    }

    @SubscribeEvent
    public static void onItemStackedOnOther(ItemStackedOnOtherEvent event) {
        if (!ModFeatureConfig.useOldTrowelMechanics()) {
            return;
        }

        Player player = event.getPlayer();
        // Only the client copy of the event is handled here. The server learns of the change
        // through the payload sent below.
        if (player == null || !player.level().isClientSide) {
            return;
        }

        ItemStack carried = event.getCarriedItem();
        if (!(carried.getItem() instanceof DiamondTrowelItem) && !(carried.getItem() instanceof GradientRollerItem)) {
            return;
        }

        boolean gradientRoller = carried.getItem() instanceof GradientRollerItem;
        if (!gradientRoller && !Screen.hasControlDown()) {
            return;
        }

        Slot targetSlot = event.getSlot();
        // Null means the slot is not one of the player's inventory slots. Such clicks fall through
        // to vanilla, since the payload names the target only by inventory index.
        Integer inventorySlot = ModTrowelInteractionEvents.getPlayerInventorySlot(targetSlot, player);
        if (inventorySlot == null || (!gradientRoller && !BaseTrowelItem.isSelectableMaterial(targetSlot.getItem()))
                || (gradientRoller && !(targetSlot.getItem().getItem() instanceof DyeItem))) {
            return;
        }

        // Other click actions leave the event untouched.
        if (event.getClickAction() != ClickAction.PRIMARY && event.getClickAction() != ClickAction.SECONDARY) {
            return;
        }

        // Right click (SECONDARY) increments and left click (PRIMARY) decrements.
        boolean increment = event.getClickAction() == ClickAction.SECONDARY;
        if (gradientRoller) {
            // Control plus right raises the dye's order, Control plus left lowers it, plain right
            // raises its weight and plain left lowers it.
            if (Screen.hasControlDown() && increment) {
                RollerPaletteData.incrementOrder(carried, targetSlot.getItem());
            } else if (Screen.hasControlDown()) {
                RollerPaletteData.decrementOrder(carried, targetSlot.getItem());
            } else if (increment) {
                RollerPaletteData.incrementWeight(carried, targetSlot.getItem());
            } else {
                RollerPaletteData.decrementWeight(carried, targetSlot.getItem());
            }
        } else {
            if (increment) {
                // Ordering an unselected material first gives it weight 1, so the newly ordered
                // material also gets a positive weight and its badges render.
                if (TrowelSelectionData.getWeight(carried, targetSlot.getItem()) <= 0) {
                    TrowelSelectionData.setWeight(carried, TrowelSelectionData.getBlockKey(targetSlot.getItem()), 1);
                }
                TrowelSelectionData.incrementOrder(carried, targetSlot.getItem(), DiamondTrowelItem.MAX_ORDER);
            } else if (TrowelSelectionData.getOrder(carried, targetSlot.getItem()) > 0) {
                TrowelSelectionData.decrementOrder(carried, targetSlot.getItem());
            }
        }
        // Writes the edited stack back through the carried slot access, so the cursor shows the
        // change at once.
        event.getCarriedSlotAccess().set(carried);

        if (gradientRoller) {
            // The payload carries the inventory slot, the direction and, for rollers, the Control
            // state, rather than the resulting values.
            PacketDistributor.sendToServer(new RollerPaletteOrderPayload(inventorySlot, increment, Screen.hasControlDown()));
        } else {
            PacketDistributor.sendToServer(new DiamondTrowelOrderPayload(inventorySlot, increment));
        }

        // Cancelling stops vanilla from swapping or merging the carried trowel with the clicked
        // stack.
        event.setCanceled(true);
    }
}
