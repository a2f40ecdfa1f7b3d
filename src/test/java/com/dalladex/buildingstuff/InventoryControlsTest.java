/*
 * Tests inventory-screen controls that let a trowel or the gradient roller held on the cursor set
 * the weight and order it stores for a material. Clicks on the material's slot change the weight,
 * with Ctrl held they change the order, and the slot is marked with coloured badges or a number.
 * openInventory writes the trowel mode, fills hotbar slot 0 and inventory slot 9, opens the
 * inventory and picks up the tool. Results are read from the server player's cursor stack. cleanUp
 * releases Ctrl, closes the screen and removes the config file so each test starts from defaults.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.dalladex.buildingstuff.client.PaletteEditorScreen;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

class InventoryControlsTest {
    private static final int MATERIAL = 0; // menu slot over inventory slot 9
    private static final int SPARE = 1; // menu slot over inventory slot 10
    private static final int TOOL = 27; // menu slot over hotbar slot 0
    /**
     * Pixel values looked for in the rendered material slot: GREEN goes with a weight and ORANGE
     * with an order.
     */
    private static final int GREEN = 0xFF4BE36A;
    private static final int ORANGE = 0xFFFFA43A;

    @AfterEach
    void cleanUp() throws Exception {
        Game game = Game.current();
        // A test may end with Ctrl still pressed.
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.minecraft().setScreen(null);
        LoadTest.writeTrowelMode(null);
    }

    @Test
    void diamondTrowelOnTheCursorWeighsStoneAndTheSlotShowsIt() throws Exception {
        Game game = openInventory("old", "diamond_trowel", Blocks.STONE);

        click(game, ClickAction.SECONDARY, 2);

        // With the diamond trowel each right-click adds 1 to the weight, so two clicks give 2, and
        // the number is drawn in the slot.
        assertEquals(2, weight(game));
        GuiGraphics graphics = game.renderScreen();
        assertTrue(graphics.drawnStrings().contains("2"), graphics.drawnStrings().toString());
        assertTrue(slotColours(game, graphics).contains(GREEN));
    }

    @Test
    void ironTrowelTogglesAMaterialAndMarksIt() throws Exception {
        Game game = openInventory("old", "iron_trowel", Blocks.STONE);

        // The iron trowel only toggles between 0 and 1 and draws no number.
        click(game, ClickAction.SECONDARY, 1);
        assertEquals(1, weight(game));
        GuiGraphics graphics = game.renderScreen();
        assertTrue(slotColours(game, graphics).contains(GREEN));
        assertFalse(graphics.drawnStrings().contains("1"), graphics.drawnStrings().toString());

        click(game, ClickAction.SECONDARY, 1);
        assertEquals(0, weight(game));
        assertFalse(slotColours(game, game.renderScreen()).contains(GREEN));
    }

    @Test
    void diamondLeftClickLowersTheWeightAndCtrlMovesTheOrder() throws Exception {
        Game game = openInventory("old", "diamond_trowel", Blocks.STONE);
        click(game, ClickAction.SECONDARY, 10);
        // Ten right-clicks stop at 9, and a left-click lowers the weight by 1 to 8.
        assertEquals(9, weight(game));
        click(game, ClickAction.PRIMARY, 1);
        assertEquals(8, weight(game));

        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        click(game, ClickAction.SECONDARY, 2);
        click(game, ClickAction.PRIMARY, 1);
        // With Ctrl, two right-clicks raise the order to 2 and a left-click lowers it to 1.
        assertEquals(1, order(game));
        ItemStack clientTrowel = game.localPlayer().containerMenu.getCarried();
        // The client's cursor stack holds the same order, so the change reached both sides.
        assertEquals(1, TrowelSelectionData.getOrder(clientTrowel, new ItemStack(Blocks.STONE)));
        assertTrue(slotColours(game, game.renderScreen()).contains(ORANGE));
        click(game, ClickAction.PRIMARY, 1);
        assertEquals(0, order(game));
    }

    @Test
    void rollerSetsADyesWeightAndOrder() throws Exception {
        Game game = openInventory("old", "gradient_roller", Items.WHITE_DYE);

        click(game, ClickAction.SECONDARY, 3);
        click(game, ClickAction.PRIMARY, 1);
        // Three right-clicks and one left-click leave the dye at weight 2.
        assertEquals(2, weight(game));

        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        click(game, ClickAction.SECONDARY, 2);
        click(game, ClickAction.PRIMARY, 1);
        assertEquals(1, order(game));
        // Changing the order leaves the weight as it was.
        assertEquals(2, weight(game));
        // Index 9 still holds all 8 dyes, so the clicks moved no items.
        assertEquals(8, game.serverPlayer().getInventory().items.get(9).getCount());
        Set<Integer> colours = slotColours(game, game.renderScreen());
        assertTrue(colours.contains(GREEN) && colours.contains(ORANGE));
    }

    @Test
    void newModeLeavesTheToolsAlone() throws Exception {
        Game game = openInventory("new", "diamond_trowel", Blocks.STONE);
        ItemStack trowel = serverTool(game);

        // In "new" mode the click is an ordinary slot click: the trowel stores no weight and is
        // swapped into index 9.
        click(game, ClickAction.SECONDARY, 1);

        assertEquals(0, TrowelSelectionData.getWeight(trowel, new ItemStack(Blocks.STONE)));
        assertSame(trowel, game.serverPlayer().getInventory().items.get(9));
    }

    @Test
    void hybridModeHasTheEditorAndTheInventoryControls() throws Exception {
        Game game = openInventory("hybrid", "diamond_trowel", Blocks.STONE);
        click(game, ClickAction.SECONDARY, 1);
        assertEquals(1, weight(game));
        // Puts the trowel back into hotbar slot 0 so Ctrl + right-click can use it from the main
        // hand.
        game.clickSlot(TOOL, ClickAction.PRIMARY);
        game.minecraft().setScreen(null);
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 8));

        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);

        assertInstanceOf(PaletteEditorScreen.class, game.minecraft().screen);
        PaletteEditorTest.brickNote(game);
        ItemStack trowel = game.serverPlayer().getMainHandItem();
        assertEquals(1, TrowelSelectionData.getOrderWeight(trowel, new ItemStack(Blocks.STONE_BRICKS), 1));
        // The editor's note and the weight set through the inventory are both kept on the same
        // trowel.
        assertEquals(1, TrowelSelectionData.getWeight(trowel, new ItemStack(Blocks.STONE)));
    }

    @Test
    void noBadgeWithoutAFocusedTool() throws Exception {
        Game game = openInventory("old", "diamond_trowel", Blocks.STONE);
        click(game, ClickAction.SECONDARY, 1);
        // Putting the trowel down in the spare slot empties the cursor, and the badge goes with
        // it.
        game.clickSlot(SPARE, ClickAction.PRIMARY);
        assertFalse(slotColours(game, game.renderScreen()).contains(GREEN));

        InventoryScreen screen = (InventoryScreen) game.minecraft().screen;
        Slot spare = screen.getMenu().slots.get(SPARE);
        // +8 puts the mouse in the middle of the 16-pixel slot; hovering over the trowel there
        // shows the badge again.
        game.moveMouse(screen.getGuiLeft() + spare.x + 8, screen.getGuiTop() + spare.y + 8);
        assertTrue(slotColours(game, game.renderScreen()).contains(GREEN));
    }

    /** A fresh world in the mode with the tool and 8 of the material; the inventory open, the tool on the cursor. */
    private static Game openInventory(String mode, String tool, ItemLike material) throws Exception {
        Game game = TestWorld.start();
        // The mode is quoted because it is written as a TOML string.
        LoadTest.writeTrowelMode("\"" + mode + "\"");
        TestWorld.give(game, 0, TestWorld.stack(tool));
        TestWorld.give(game, 9, new ItemStack(material, 8));
        game.minecraft().setScreen(new InventoryScreen(game.localPlayer()));
        // Picks the tool up from hotbar slot 0 through menu slot 27.
        game.clickSlot(TOOL, ClickAction.PRIMARY);
        return game;
    }

    private static void click(Game game, ClickAction action, int times) {
        for (int i = 0; i < times; i++) {
            game.clickSlot(MATERIAL, action);
        }
    }

    private static ItemStack serverTool(Game game) {
        return game.serverPlayer().containerMenu.getCarried();
    }

    /** The weight the server's tool on the cursor gives the material. */
    private static int weight(Game game) {
        ItemStack material = game.serverPlayer().getInventory().items.get(9);
        // Rollers keep their data in RollerPaletteData and every other tool in
        // TrowelSelectionData.
        return serverTool(game).getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getWeight(serverTool(game), material)
                : TrowelSelectionData.getWeight(serverTool(game), material);
    }

    private static int order(Game game) {
        ItemStack material = game.serverPlayer().getInventory().items.get(9);
        return serverTool(game).getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getOrder(serverTool(game), material)
                : TrowelSelectionData.getOrder(serverTool(game), material);
    }

    /** The colours painted over the material's slot. */
    private static Set<Integer> slotColours(Game game, GuiGraphics graphics) {
        InventoryScreen screen = (InventoryScreen) game.minecraft().screen;
        Slot slot = screen.getMenu().slots.get(MATERIAL);
        Set<Integer> colours = new HashSet<>();
        // Collects every pixel of the 16 by 16 slot from the rendered image, offset by the
        // screen's gui origin.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                colours.add(graphics.getImage().getRGB(screen.getGuiLeft() + slot.x + x, screen.getGuiTop() + slot.y + y));
            }
        }
        return colours;
    }
}
