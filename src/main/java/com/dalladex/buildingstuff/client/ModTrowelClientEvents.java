/*
 * Draws badges over inventory item icons that show how the focused trowel or gradient roller is
 * set up, while the old trowel mechanics option is on. At setup, one shared decorator is
 * registered for every selectable material item and every dye item. At draw time it finds the
 * trowel in focus: the carried stack first, then the hovered slot, then the main hand. It then
 * reads the icon item's weight, and for diamond trowels and rollers its order, and draws a green
 * dot, a green weight number top right, or an orange order number top left.
 */
package com.dalladex.buildingstuff.client;

import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.IronTrowelItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

public final class ModTrowelClientEvents {
    /**
     * Colours are ARGB, and the full alpha byte keeps the fill and text opaque.
     */
    private static final int MARKER_COLOR = 0xFF4BE36A;
    private static final int ORDER_COLOR = 0xFFFFA43A;
    /**
     * One stateless decorator instance is shared by every registered item, and all context is read
     * from the client when it draws.
     */
    private static final IItemDecorator TROWEL_SELECTION_DECORATOR =
            ModTrowelClientEvents::renderSelectionBadge;

    private ModTrowelClientEvents() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModTrowelClientEvents::onRegisterItemDecorations);
    }

    public static void onRegisterItemDecorations(RegisterItemDecorationsEvent event) {
        // Walks the whole item registry once, so items are chosen by the material check or by
        // DyeItem type rather than listed by hand.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!BaseTrowelItem.isSelectableMaterialItem(item) && !(item instanceof DyeItem)) {
                continue;
            }

            event.register(item, TROWEL_SELECTION_DECORATOR);
        }
    }

    private static boolean renderSelectionBadge(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        if (!ModFeatureConfig.useOldTrowelMechanics()) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // Badges appear only in container screens, where a carried stack and a hovered slot exist,
        // and the pattern binding passes that screen on.
        if (player == null || !(minecraft.screen instanceof AbstractContainerScreen<?> screen)) {
            return false;
        }

        ItemStack trowel = getFocusedTrowel(screen, player);
        if (trowel.isEmpty()) {
            return false;
        }

        // Rollers keep weights in palette data and trowels keep them in selection data. A weight
        // of zero or less means the icon item is not in the set, so nothing is drawn.
        int weight = trowel.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getWeight(trowel, stack)
                : TrowelSelectionData.getWeight(trowel, stack);
        if (weight <= 0) {
            return false;
        }

        // Only diamond trowels and rollers track an order. Iron trowels get 0, which suppresses
        // the order badge below.
        int order = (trowel.getItem() instanceof DiamondTrowelItem || trowel.getItem() instanceof GradientRollerItem)
                ? (trowel.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getOrder(trowel, stack)
                : TrowelSelectionData.getOrder(trowel, stack))
                : 0;
        // Push and pop bracket the translation, so the raised depth does not carry into later
        // rendering.
        guiGraphics.pose().pushPose();
        // Draw above the item model
        guiGraphics.pose().translate(0.0F, 0.0F, 250.0F);

        // Iron trowels get only the dot marker. The others show the weight, plus the order once it
        // is positive.
        if (trowel.getItem() instanceof DiamondTrowelItem || trowel.getItem() instanceof GradientRollerItem) {
            renderWeight(guiGraphics, font, weight, xOffset, yOffset);
            if (order > 0) {
                renderOrder(guiGraphics, font, order, xOffset, yOffset);
            }
        } else {
            renderMarker(guiGraphics, xOffset, yOffset);
        }

        guiGraphics.pose().popPose();
        return false;
    }

    /**
     * A stack held on the cursor wins over the hovered slot, which wins over the main hand, so
     * badges follow the trowel being moved or pointed at. The method returns EMPTY when none
     * qualifies, and the caller then draws nothing.
     */
    private static ItemStack getFocusedTrowel(AbstractContainerScreen<?> screen, Player player) {
        ItemStack carried = screen.getMenu().getCarried();
        if (isConfigurableTrowel(carried)) {
            return carried;
        }

        Slot hoveredSlot = screen.getSlotUnderMouse();
        if (hoveredSlot != null && isConfigurableTrowel(hoveredSlot.getItem())) {
            return hoveredSlot.getItem();
        }

        ItemStack mainHand = player.getMainHandItem();
        if (isConfigurableTrowel(mainHand)) {
            return mainHand;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Any other item, including an empty stack, returns false.
     */
    private static boolean isConfigurableTrowel(ItemStack stack) {
        return stack.getItem() instanceof IronTrowelItem
                || stack.getItem() instanceof DiamondTrowelItem
                || stack.getItem() instanceof GradientRollerItem;
    }

    private static void renderMarker(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        // Fills a 3 by 3 pixel square near the top right of the 16 pixel icon. At offset (0,0) it
        // covers x 12 to 14 and y 2 to 4.
        guiGraphics.fill(xOffset + 12, yOffset + 2, xOffset + 15, yOffset + 5, MARKER_COLOR);
    }

    private static void renderWeight(GuiGraphics guiGraphics, Font font, int weight, int xOffset, int yOffset) {
        String text = Integer.toString(weight);
        // Right-aligns the number one pixel inside the icon edge. For example, a text 11 pixels
        // wide starts at xOffset + 4.
        int textX = xOffset + 16 - font.width(text) - 1;
        int textY = yOffset + 1;
        guiGraphics.drawString(font, text, textX, textY, MARKER_COLOR, true);
    }

    private static void renderOrder(GuiGraphics guiGraphics, Font font, int order, int xOffset, int yOffset) {
        String text = Integer.toString(order);
        // The order sits top left with a shadow, clear of the right-aligned weight.
        guiGraphics.drawString(font, text, xOffset + 1, yOffset + 1, ORDER_COLOR, true);
    }
}
