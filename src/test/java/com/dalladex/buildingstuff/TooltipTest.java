/*
 * Checks the tooltip lines that trowels, tools and blocks show, by asking each stack for its
 * tooltip with the local player and comparing the plain strings. Which lines appear depends on
 * several things: whether Shift is held, the trowel mode written through LoadTest.writeTrowelMode,
 * configuration done through inventory clicks, and whether the player carries a trowel that can
 * replace blocks. cleanUp resets the Shift key, the open screen and the trowel mode after every
 * test so they do not carry into the next.
 */
package com.dalladex.buildingstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

class TooltipTest {
    /**
     * These expected lines are shared by several tests; the first three depend on the trowel mode,
     * and HINT belongs on pickaxes and shovels.
     */
    private static final String EDITOR = "Ctrl + right-click: open the Palette Editor";
    private static final String WEIGHTS = "In inventory: right-click a block to add weight, left-click to remove";
    private static final String ORDERS = "Ctrl + right/left-click a block: raise/lower its order";
    private static final String HINT = "Hold in off hand with an Iron or better Trowel to replace blocks";

    @AfterEach
    void cleanUp() throws Exception {
        Game game = Game.current();
        // Release Shift, close any screen and clear the written trowel mode so the next test
        // starts from defaults.
        game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.minecraft().setScreen(null);
        LoadTest.writeTrowelMode(null);
    }

    @Test
    void trowelTooltipWithShiftListsItsControls() {
        Game game = TestWorld.start();
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        // With Shift down, the diamond trowel lists every control, in exactly this order.
        assertEquals(List.of("Diamond Trowel", "Places its chosen blocks by weight and order", "Right-click: place a block",
                EDITOR, "Pickaxe or shovel in off hand: replace blocks", "Alt + right-click: start a quick place area",
                "Right-click: fill it, Shift + right-click: cancel, Ctrl: floor/wall, Tab: rotate",
                "Scroll while quick placing: choose the order"), tooltip(game, TestWorld.stack("diamond_trowel")));
    }

    @Test
    void withoutShiftTheTooltipSaysToHoldIt() {
        Game game = TestWorld.start();

        // Without Shift only the name, a description and the hint to hold Shift appear. With Shift
        // the hint goes away, and the copper trowel still gets no off-hand replace line.
        assertEquals(List.of("Copper Trowel", "Places blocks from the hotbar slots to its right", "Hold Shift for controls"),
                tooltip(game, TestWorld.stack("copper_trowel")));
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        List<String> lines = tooltip(game, TestWorld.stack("copper_trowel"));
        assertFalse(lines.contains("Hold Shift for controls"));
        assertFalse(lines.contains("Pickaxe or shovel in off hand: replace blocks"));
    }

    @Test
    void editorAndInventoryLinesFollowTheTrowelMode() throws Exception {
        Game game = TestWorld.start();
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        ItemStack trowel = TestWorld.stack("diamond_trowel");
        ItemStack iron = TestWorld.stack("iron_trowel");

        // By default the editor line is shown without the inventory weight and order lines; "old"
        // swaps them, and "hybrid" shows all three.
        List<String> lines = tooltip(game, trowel);
        assertTrue(lines.contains(EDITOR) && !lines.contains(WEIGHTS) && !lines.contains(ORDERS), lines.toString());

        LoadTest.writeTrowelMode("\"old\"");
        lines = tooltip(game, trowel);
        assertTrue(!lines.contains(EDITOR) && lines.contains(WEIGHTS) && lines.contains(ORDERS), lines.toString());
        // In "old" mode the iron trowel shows its own line for choosing a block in the inventory.
        assertTrue(tooltip(game, iron).contains("In inventory: right-click a block with the trowel to choose it"));

        LoadTest.writeTrowelMode("\"hybrid\"");
        lines = tooltip(game, trowel);
        assertTrue(lines.contains(EDITOR) && lines.contains(WEIGHTS) && lines.contains(ORDERS), lines.toString());
    }

    @Test
    void configuredToolsListTheirBlocksAndPalette() throws Exception {
        Game game = TestWorld.start();
        LoadTest.writeTrowelMode("\"old\"");
        TestWorld.give(game, 0, TestWorld.stack("diamond_trowel"));
        TestWorld.give(game, 1, TestWorld.stack("gradient_roller"));
        TestWorld.give(game, 9, new ItemStack(Blocks.STONE, 8));
        TestWorld.give(game, 10, new ItemStack(Items.WHITE_DYE, 8));
        game.minecraft().setScreen(new InventoryScreen(game.localPlayer()));
        // For slots 27 and 28, each tool is picked up, slot tool - 27 (0, then 1) is clicked twice
        // with the secondary button, and the tool is put back.
        for (int tool = 27; tool <= 28; tool++) {
            game.clickSlot(tool, ClickAction.PRIMARY);
            game.clickSlot(tool - 27, ClickAction.SECONDARY);
            game.clickSlot(tool - 27, ClickAction.SECONDARY);
            game.clickSlot(tool, ClickAction.PRIMARY);
        }
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        // Two clicks on one block still leave the trowel with one chosen block, while the roller
        // counts the dye twice.
        assertTrue(tooltip(game, game.localPlayer().getInventory().items.get(0)).contains("Chosen blocks: 1"));
        List<String> roller = tooltip(game, game.localPlayer().getInventory().items.get(1));
        String dye = Items.WHITE_DYE.getName(new ItemStack(Items.WHITE_DYE)).getString();
        // The expected line uses the dye's own item name, read at run time.
        assertEquals("Palette: " + dye + " ×2", roller.get(2));
    }

    @Test
    void pickaxeHintOnlyForAPlayerCarryingAReplacementTrowel() {
        Game game = TestWorld.start();
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // A copper trowel alone gives no hint. An iron trowel in the inventory, here slot 20, adds
        // it to pickaxes and shovels but not to blocks, and with no player the hint is absent.
        TestWorld.give(game, 0, TestWorld.stack("copper_trowel"));
        assertFalse(tooltip(game, pickaxe).contains(HINT));

        TestWorld.give(game, 20, TestWorld.stack("iron_trowel"));
        assertTrue(tooltip(game, pickaxe).contains(HINT));
        assertTrue(tooltip(game, new ItemStack(Items.IRON_SHOVEL)).contains(HINT));
        assertFalse(tooltip(game, new ItemStack(Blocks.STONE)).contains(HINT));
        assertFalse(lines(pickaxe, null).contains(HINT));
    }

    /** The tooltip the local player sees over the stack. */
    private static List<String> tooltip(Game game, ItemStack stack) {
        return lines(stack, game.localPlayer());
    }

    private static List<String> lines(ItemStack stack, Player player) {
        // Lines are built with an empty context and the normal flag, then turned into plain
        // strings.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
