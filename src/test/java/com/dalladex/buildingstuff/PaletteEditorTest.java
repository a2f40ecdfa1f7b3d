/*
 * Exercises the palette editor screen opened with Ctrl + right-click, driving it by mouse
 * positions on the layout in the class comment. Dragging a block from the shelf onto a note sets
 * its weight in that note's order. Scrolling, the plus, minus and cross buttons, title renaming
 * and the settings buttons change the stored palette. Results are read from the server player's
 * main-hand stack through TrowelSelectionData or RollerPaletteData. cleanUp closes any open
 * screen, releases Ctrl and resets the config after each test.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.dalladex.buildingstuff.client.PaletteEditorScreen;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** The palette editor on a 427x240 screen: note 1 at (16, 42), the shelf's first cell at (157, 213), settings at (241, 93). */
class PaletteEditorTest {
    @AfterEach
    void cleanUp() throws Exception {
        // Some tests end with no screen open, so onClose is called only when there is one.
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.onClose();
        }
        Game.current().releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        LoadTest.writeTrowelMode(null);
    }

    @Test
    void draggingABlockFromTheShelfOntoANoteGivesItWeight() {
        Game game = open("diamond_trowel");
        assertInstanceOf(PaletteEditorScreen.class, game.minecraft().screen);

        brickNote(game);

        // Bricks sit in order 1 with weight 1.
        assertEquals(1, TrowelSelectionData.getOrderWeight(game.serverPlayer().getMainHandItem(), bricks(), 1));
    }

    @Test
    void editorOpensOnlyInNewOrHybridModeWithAnEditableTool() throws Exception {
        LoadTest.writeTrowelMode("\"old\"");
        // "old" mode opens no editor, "hybrid" opens it for the iron trowel, and the default mode
        // opens none for the copper trowel.
        assertNull(open("diamond_trowel").minecraft().screen);
        LoadTest.writeTrowelMode("\"hybrid\"");
        assertInstanceOf(PaletteEditorScreen.class, open("iron_trowel").minecraft().screen);
        Minecraft.getInstance().screen.onClose();
        LoadTest.writeTrowelMode(null);
        assertNull(open("copper_trowel").minecraft().screen);
    }

    @Test
    void scrollingOverAMaterialChangesItsWeightAndZeroRemovesIt() {
        Game game = open("diamond_trowel");
        brickNote(game);
        ItemStack trowel = game.serverPlayer().getMainHandItem();

        game.moveMouse(30, 75);
        // Scrolling up at (30, 75) raises the bricks' weight in note 1 from 1 to 2.
        game.scroll(1.0D);
        assertEquals(2, TrowelSelectionData.getOrderWeight(trowel, bricks(), 1));
        game.scroll(-1.0D);
        game.scroll(-1.0D);
        assertEquals(0, TrowelSelectionData.getOrderWeight(trowel, bricks(), 1));
        // Two down-scrolls take the weight from 2 to 0, and a 0 weight removes the entry from the
        // note.
        assertTrue(TrowelSelectionData.getOrderSelections(trowel, 1).isEmpty());
    }

    @Test
    void plusAddsTheNextFreeNoteAndCrossDeletesANoteWithItsName() {
        Game game = open("diamond_trowel");
        ItemStack trowel = game.serverPlayer().getMainHandItem();
        brickNote(game);

        click(game, 20, 215);
        // The second plus click adds note 2, and bricks dropped at (160, 100) land in it.
        drag(game, 165, 220, 160, 100);
        assertEquals(1, TrowelSelectionData.getOrderWeight(trowel, bricks(), 2));
        rename(game, 140, 48, "Top");
        assertEquals("Top", TrowelSelectionData.getOrderName(trowel, 2));

        // The cross at (210, 48) deletes note 2 with its materials and name, and note 1 is left
        // alone.
        click(game, 210, 48);
        assertTrue(TrowelSelectionData.getOrderSelections(trowel, 2).isEmpty());
        assertEquals("", TrowelSelectionData.getOrderName(trowel, 2));
        assertEquals(1, TrowelSelectionData.getOrderWeight(trowel, bricks(), 1));
    }

    @Test
    void minusCollapsesANoteHidingItsMaterialsAndPlusOpensIt() {
        Game game = open("diamond_trowel");
        brickNote(game);

        // The minus at (80, 48) collapses note 1.
        click(game, 80, 48);
        assertTrue(TrowelSelectionData.isOrderCollapsed(game.serverPlayer().getMainHandItem(), 1));
        game.moveMouse(30, 75);
        game.scroll(-1.0D);
        drag(game, 165, 220, 60, 100);
        // While collapsed, neither the scroll nor the drop changes note 1, so the weight stays 1.
        assertEquals(1, TrowelSelectionData.getOrderWeight(game.serverPlayer().getMainHandItem(), bricks(), 1));
        click(game, 80, 48);
        assertFalse(TrowelSelectionData.isOrderCollapsed(game.serverPlayer().getMainHandItem(), 1));
    }

    @Test
    void doubleClickingATitleRenamesItEnterKeepsAndEscapeOrAClickAwayReverts() {
        Game game = open("diamond_trowel");
        ItemStack trowel = game.serverPlayer().getMainHandItem();
        brickNote(game);

        rename(game, 30, 48, "Bricks and more");
        // Titles stop at 10 characters, so "Bricks and more" is kept as "Bricks and".
        assertEquals("Bricks and", TrowelSelectionData.getOrderName(trowel, 1));

        doubleClick(game, 30, 48);
        game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
        game.typeChar('!');
        game.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals("Bricks and", TrowelSelectionData.getOrderName(trowel, 1));
        // Escape reverts the edit but leaves the editor open.
        assertInstanceOf(PaletteEditorScreen.class, game.minecraft().screen);

        doubleClick(game, 30, 48);
        game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
        // Clicking away at (200, 150) also reverts the edit.
        click(game, 200, 150);
        assertEquals("Bricks and", TrowelSelectionData.getOrderName(trowel, 1));
    }

    @Test
    void settingsButtonsSwitchTheTrowelsGradientOnAndTheActiveOneOff() {
        Game game = open("diamond_trowel");
        ItemStack trowel = game.serverPlayer().getMainHandItem();

        // The button at (305, 135) turns the gradient on with mode 1, the one at (305, 170) sets
        // dither mode 2 with the gradient still on, and pressing the active (305, 135) button
        // again turns it off.
        click(game, 305, 135);
        assertTrue(TrowelSelectionData.isGradientEnabled(trowel));
        assertEquals(1, TrowelSelectionData.getGradientMode(trowel));
        click(game, 305, 170);
        assertTrue(TrowelSelectionData.isGradientEnabled(trowel));
        assertEquals(2, TrowelSelectionData.getDitherMode(trowel));
        click(game, 305, 135);
        assertFalse(TrowelSelectionData.isGradientEnabled(trowel));
    }

    @Test
    void rollerPaletteIsEditedWithDyes() {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack("gradient_roller"));
        TestWorld.give(game, 3, new ItemStack(Items.WHITE_DYE, 4));
        TestWorld.give(game, 4, new ItemStack(Blocks.STONE_BRICKS, 8));
        // With the roller the shelf's first cell holds the white dye, as the dye is what gains
        // weight; the bricks in slot 4 are not what gets added.
        ctrlRightClick(game);
        ItemStack roller = game.serverPlayer().getMainHandItem();
        ItemStack dye = new ItemStack(Items.WHITE_DYE);

        click(game, 20, 215);
        drag(game, 165, 220, 60, 100);
        game.moveMouse(30, 75);
        game.scroll(1.0D);
        click(game, 305, 170);

        assertEquals(2, RollerPaletteData.getWeight(roller, dye));
        assertEquals(1, RollerPaletteData.getOrder(roller, dye));
        assertEquals(2, RollerPaletteData.getDitherMode(roller));
    }

    @Test
    void ironTrowelShowsOneNoteAndNoSettings() {
        // The pixel at (249, 132) differs between the diamond and the iron trowel.
        assertEquals(0xFF7A7A7A, settingsButtonPixel(open("diamond_trowel")));
        Minecraft.getInstance().screen.onClose();
        Game game = open("iron_trowel");
        ItemStack trowel = game.serverPlayer().getMainHandItem();
        assertNotEquals(0xFF7A7A7A, settingsButtonPixel(game));

        // With the iron trowel a second note, its drop and the settings button have no effect,
        // while dropping into note 1 still works.
        click(game, 20, 215);
        drag(game, 165, 220, 160, 100);
        click(game, 305, 135);
        drag(game, 165, 220, 60, 100);

        assertTrue(TrowelSelectionData.getOrderSelections(trowel, 2).isEmpty());
        assertFalse(TrowelSelectionData.isGradientEnabled(trowel));
        assertEquals(1, TrowelSelectionData.getOrderWeight(trowel, bricks(), 1));
    }

    @Test
    void aDraggedNoteKeepsItsPlaceAfterReopening() {
        Game game = open("diamond_trowel");
        brickNote(game);
        // Note 1's title is dragged from (30, 48) to (130, 150) before the editor is closed.
        drag(game, 30, 48, 130, 150);
        game.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.minecraft().screen);
        game.tick();

        ctrlRightClick(game);
        // After reopening, bricks dropped at (130, 170) land in note 1 at its new place, raising
        // its weight to 2.
        drag(game, 165, 220, 130, 170);

        ItemStack trowel = game.serverPlayer().getMainHandItem();
        assertEquals(2, TrowelSelectionData.getOrderWeight(trowel, bricks(), 1));
    }

    private static ItemStack bricks() {
        return new ItemStack(Blocks.STONE_BRICKS);
    }

    /** A fresh world with the tool in the first hotbar slot and bricks next to it; Ctrl + right-click. */
    private static Game open(String tool) {
        Game game = TestWorld.start();
        TestWorld.give(game, 0, TestWorld.stack(tool));
        TestWorld.give(game, 1, new ItemStack(Blocks.STONE_BRICKS, 8));
        ctrlRightClick(game);
        return game;
    }

    /** + adds note 1 at the top left; bricks dragged from the shelf onto it. */
    static void brickNote(Game game) {
        click(game, 20, 215);
        drag(game, 165, 220, 60, 100);
    }

    private static void ctrlRightClick(Game game) {
        game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.rightClick();
        game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    private static void click(Game game, int x, int y) {
        game.moveMouse(x, y);
        game.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        game.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
    }

    private static void doubleClick(Game game, int x, int y) {
        click(game, x, y);
        click(game, x, y);
    }

    private static void drag(Game game, int fromX, int fromY, int toX, int toY) {
        game.moveMouse(fromX, fromY);
        game.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        // A move to the midpoint gives the screen a position between press and release.
        game.moveMouse((fromX + toX) / 2, (fromY + toY) / 2);
        game.moveMouse(toX, toY);
        game.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
    }

    /** Double-clicks a note's title, clears it, types the name and presses Enter. */
    private static void rename(Game game, int x, int y, String name) {
        doubleClick(game, x, y);
        // Ten backspaces clear a title up to the 10-character limit.
        for (int i = 0; i < 10; i++) {
            game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        // Each character is typed as its own event.
        name.chars().forEach(c -> game.typeChar((char) c));
        game.tapKey(GLFW.GLFW_KEY_ENTER);
    }

    /** The colour of the settings panel's first direction button, away from its label. */
    private static int settingsButtonPixel(Game game) {
        // The mouse is moved to the corner so hovering cannot change the sampled pixel.
        game.moveMouse(0, 0);
        return game.render().getRGB(249, 132);
    }
}
