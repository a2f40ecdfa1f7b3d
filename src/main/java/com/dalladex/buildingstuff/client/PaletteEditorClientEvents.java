/*
 * Opens the palette editor screen when the player Control-right-clicks in the world with a diamond
 * trowel, iron trowel or gradient roller in the main hand, if the palette editor option is on. It
 * listens to raw mouse presses before the game handles them and cancels the one it acts on.
 */
package com.dalladex.buildingstuff.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.dalladex.buildingstuff.DonsBuildingStuff;
import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.item.DiamondTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.IronTrowelItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

@EventBusSubscriber(modid = DonsBuildingStuff.MOD_ID, value = Dist.CLIENT)
public final class PaletteEditorClientEvents {
    private PaletteEditorClientEvents() {
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only the right button press counts. Releases and other buttons pass through.
        if (!ModFeatureConfig.usePaletteEditor() || event.getButton() != InputConstants.MOUSE_BUTTON_RIGHT || event.getAction() != InputConstants.PRESS) {
            return;
        }

        if (!Screen.hasControlDown()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // A non-null screen means a GUI is already open, so the shortcut works only in the world
        // and never replaces an open screen.
        if (player == null || minecraft.screen != null) {
            return;
        }

        if (!(player.getMainHandItem().getItem() instanceof DiamondTrowelItem
                || player.getMainHandItem().getItem() instanceof IronTrowelItem
                || player.getMainHandItem().getItem() instanceof GradientRollerItem)) {
            return;
        }

        minecraft.setScreen(new PaletteEditorScreen());
        // Cancelling the Pre event stops the game from also treating this right click as a use
        // action.
        event.setCanceled(true);
    }
}
