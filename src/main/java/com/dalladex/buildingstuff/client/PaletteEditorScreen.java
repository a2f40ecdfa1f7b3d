/*
 * Client screen for editing the palette stored on a held gradient roller or trowel. Each numbered
 * order is drawn as a note that lists the inventory materials assigned to it, with their weights.
 * Beside the notes sit a settings panel for gradient direction and dither mode, and a scrollable
 * shelf of the eligible materials in the inventory. Each edit is written into the held ItemStack
 * through RollerPaletteData or TrowelSelectionData and also sent to the server as a
 * PaletteEditorPayload or TrowelOrderNamePayload. The first payload field is an inventory slot for
 * material edits, or a negative code for other changes. Rendering and the mouse handlers repeat
 * the same layout offsets, so a hit area changed in one place must be changed in the other.
 */
package com.dalladex.buildingstuff.client;

import com.dalladex.buildingstuff.item.BaseTrowelItem;
import com.dalladex.buildingstuff.item.GradientRollerItem;
import com.dalladex.buildingstuff.item.IronTrowelItem;
import com.dalladex.buildingstuff.item.RollerPaletteData;
import com.dalladex.buildingstuff.item.TrowelSelectionData;
import com.dalladex.buildingstuff.network.PaletteEditorPayload;
import com.dalladex.buildingstuff.network.TrowelOrderNamePayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Window positions live in fields on the screen while it is open. They are read from the tool
 * once, and written back to the tool and the server when a drag ends. An iron trowel shows only
 * order 1, with no weights, no add button and no settings panel.
 */
public final class PaletteEditorScreen extends Screen {
    private static final int NOTE_WIDTH = 96;
    private static final int NOTE_HEADER = 13;
    private static final int SLOT_SIZE = 20;
    /**
     * Orders are numbered 1 to MAX_ORDER. getOrders caps its list at this count, and clickAddNote
     * searches this range for a free number.
     */
    private static final int MAX_ORDER = 9;
    private static final int SETTINGS_WIDTH = 170;
    /**
     * When collapsed, the settings panel shrinks to the width of a note header.
     */
    private static final int SETTINGS_COLLAPSED_WIDTH = NOTE_WIDTH;
    /**
     * Expanded settings height. It covers the header, the direction button row at y+37..55 and the
     * dither button row at y+73..91.
     */
    private static final int SETTINGS_HEIGHT = 95;
    private static final int SETTINGS_MARGIN = 16;
    private static final int MATERIAL_SLOTS = 6;
    private static final int MATERIAL_PANEL_WIDTH = 128;
    /**
     * Inset for shelf content. It is also reused as the minimum gap kept from the left and right
     * screen edges when dragged windows are clamped.
     */
    private static final int MATERIAL_CONTENT_OFFSET = 4;
    /**
     * Pixel size of the fixed corners and edges cut from the 48x48 nine-slice textures.
     */
    private static final int NOTE_SLICE_BORDER = 8;
    /**
     * Alpha multiplier applied to the settings and materials panel texture.
     */
    private static final float PANEL_OPACITY = 0.78F;
    /**
     * ARGB colour of the offset drop shadow behind each window.
     */
    private static final int WINDOW_SHADOW = 0x55000000;
    private static final ResourceLocation WALL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff",
                    "textures/gui/palette_editor/wall.png");
    private static final ResourceLocation NOTE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff",
                    "textures/gui/palette_editor/note_9slice.png");
    private static final ResourceLocation PANEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("donsbuildingstuff",
                    "textures/gui/palette_editor/panel_9slice.png");
    private static final SoundEvent PAPER_ADD_SOUND =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "paper_add"));
    private static final SoundEvent PAPER_DELETE_SOUND =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "paper_delete"));
    private static final SoundEvent MATERIAL_DELETE_SOUND =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("donsbuildingstuff", "material_delete"));

    /**
     * Order whose note header is drawn green. It is set by clicking a header, adding a note or
     * dropping a material. It falls back to 1 when its note is closed.
     */
    private int selectedOrder = 1;
    /**
     * Screen-space top-left corner of each order's note. It is filled lazily by getNotePosition
     * and overwritten while a note is dragged.
     */
    private final Map<Integer, NotePosition> notePositions = new HashMap<>();
    /**
     * Names typed in the rename box. They are shown only when the tool's stored name for that
     * order is blank.
     */
    private final Map<Integer, String> noteNames = new HashMap<>();
    /**
     * Orders added with the add button. They keep their note on screen before any material is
     * assigned, because getOrders merges them in.
     */
    private final Set<Integer> createdOrders = new LinkedHashSet<>();
    private final Set<Integer> collapsedOrders = new LinkedHashSet<>();
    /**
     * Order of the note being dragged by its header, or -1 for none. Handlers test it with > 0.
     */
    private int draggingOrder = -1;
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Inventory slot of the shelf item being dragged, or -1 for none. It is dropped onto a note in
     * mouseReleased.
     */
    private int draggingMaterialSlot = -1;
    /**
     * Index into the material slot list of the first of the six shelf cells shown. mouseScrolled
     * keeps it in range.
     */
    private int materialScrollOffset;
    /**
     * Order and time of the previous header click. Two clicks on the same header within 300 ms
     * start renaming.
     */
    private int lastTitleClickOrder = -1;
    private long lastTitleClickTime;
    /**
     * Order being renamed, or -1 when the rename box is hidden.
     */
    private int renamingOrder = -1;
    private EditBox renameBox;
    /**
     * Name restored by Escape, or by a click outside the box, to cancel a rename.
     */
    private String renameOriginalName = "";
    /**
     * Null means the default bottom-right placement. Otherwise the stored value is re-clamped to
     * the screen each time it is read.
     */
    private NotePosition settingsPosition;
    private boolean settingsCollapsed;
    private boolean draggingSettings;
    private int settingsDragOffsetX;
    private int settingsDragOffsetY;
    private NotePosition materialsPosition;
    private boolean materialsCollapsed;
    private boolean draggingMaterials;
    private int materialsDragOffsetX;
    private int materialsDragOffsetY;
    /**
     * Makes restoreWindowLayout read the saved positions only once per screen object, even though
     * init runs again when the window is resized.
     */
    private boolean layoutRestored;
    /**
     * render and mouseClicked both call onClose when the tool is no longer held, so this keeps the
     * close sound from repeating.
     */
    private boolean closeSoundPlayed;

    public PaletteEditorScreen() {
        super(Component.translatable("screen.donsbuildingstuff.palette_editor.title"));
    }

    @Override
    protected void init() {
        // Keeps the highlighted order at 1 or higher.
        selectedOrder = Math.max(1, selectedOrder);
        restoreWindowLayout();
        playUi(SoundEvents.BARREL_OPEN, 0.45F, 1.0F);
        // The box is narrower than the note by 42 px, which leaves room for the collapse and close
        // glyphs that start 36 px from the note's right edge.
        renameBox = new EditBox(font, 0, 0, NOTE_WIDTH - 42, 11, Component.empty());
        renameBox.setMaxLength(10);
        renameBox.setBordered(false);
        renameBox.setVisible(false);
        // The responder fires on every change of the box value, including the setValue calls that
        // load or restore a name. Each change is therefore written to the tool and sent to the
        // server at once. Enter does not need to save anything.
        renameBox.setResponder(value -> {
            noteNames.put(renamingOrder, value);
            Player player = Minecraft.getInstance().player;
            if (player != null && isSupportedTool(player.getMainHandItem())) {
                if (player.getMainHandItem().getItem() instanceof GradientRollerItem) {
                    RollerPaletteData.setOrderName(player.getMainHandItem(), renamingOrder, value);
                } else {
                    TrowelSelectionData.setOrderName(player.getMainHandItem(), renamingOrder, value);
                }
                PacketDistributor.sendToServer(new TrowelOrderNamePayload(renamingOrder, value));
            }
        });
        // Added as a renderable widget, so super.render draws it above the notes and it takes
        // keyboard input once focused.
        addRenderableWidget(renameBox);
    }

    @Override
    public void onClose() {
        if (!closeSoundPlayed) {
            playUi(SoundEvents.BARREL_CLOSE, 0.45F, 1.0F);
            closeSoundPlayed = true;
        }
        super.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        Player player = Minecraft.getInstance().player;
        // If the player has switched away from a roller or trowel, the screen closes instead of
        // drawing data from the wrong item.
        if (player == null || !isSupportedTool(player.getMainHandItem())) {
            onClose();
            return;
        }
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.donsbuildingstuff.palette_editor.prototype"), width / 2, 19, 0xFFA0A0A0);
        // Notes are drawn before the shelf. The shelf then draws the dragged item last, above
        // every note.
        renderNotes(graphics, player, mouseX, mouseY);
        // An iron trowel has a single fixed order, so the add button and the gradient settings are
        // left out.
        if (!isIronTrowel(player.getMainHandItem())) {
            renderAddNote(graphics, mouseX, mouseY);
            renderSettings(graphics, player, mouseX, mouseY);
        }
        renderMaterialShelf(graphics, player, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Offsets the wall against the cursor. The cursor at the screen centre gives 0. mouseX = 0
        // gives round(-0.5 * -18) = 9 px to the right, and the right edge gives -9. The vertical
        // range is ±5. Math.max guards against a zero-sized screen.
        int parallaxX = Math.round(((float) mouseX / Math.max(1, width) - 0.5F) * -18.0F);
        int parallaxY = Math.round(((float) mouseY / Math.max(1, height) - 0.5F) * -10.0F);
        graphics.pose().pushPose();
        // Pushes the wall to z -100 so everything drawn afterwards lies in front of it.
        graphics.pose().translate(0.0F, 0.0F, -100.0F);
        // The whole 1280x720 image is stretched 24 px wider and 14 px taller than the screen,
        // starting at (-12, -7). The largest parallax shift of 9 and 5 px therefore never shows
        // its edge.
        graphics.blit(
                WALL_TEXTURE,
                -12 + parallaxX,
                -7 + parallaxY,
                width + 24,
                height + 14,
                0.0F,
                0.0F,
                1280,
                720,
                1280,
                720
        );
        graphics.pose().popPose();
    }

    /**
     * Lays out each order's note at its cached position. It draws the header with name, collapse
     * and close glyphs, and for expanded notes up to eight materials with their weights.
     */
    private void renderNotes(GuiGraphics graphics, Player player, int mouseX, int mouseY) {
        List<Integer> orders = getOrders(player.getMainHandItem());
        for (int index = 0; index < orders.size(); index++) {
            int order = orders.get(index);
            NotePosition position = getNotePosition(order, index);
            int x = position.x();
            int y = position.y();
            List<MaterialEntry> materials = getMaterials(player, order);
            boolean collapsed = isOrderCollapsed(player.getMainHandItem(), order);
            // Collapsed notes are only the 13 px header. For expanded ones see getNoteHeight.
            int noteHeight = getNoteHeight(collapsed, materials.size());
            renderWindowShadow(graphics, x, y, NOTE_WIDTH, noteHeight);
            if (!collapsed) {
                // The paper body starts below the header, so the rounded header is drawn over
                // plain background.
                renderNineSlice(graphics, NOTE_TEXTURE, x, y + NOTE_HEADER, NOTE_WIDTH, noteHeight - NOTE_HEADER);
            }
            fillRoundedTopRect(graphics, x, y, NOTE_WIDTH, NOTE_HEADER, selectedOrder == order ? 0xFF438B55 : 0xFF775F32);
            if (renamingOrder != order) {
                graphics.drawCenteredString(font, getNoteName(order), x + 30, y + 3, 0xFFFFFFFF);
            } else {
                // While renaming, the box is moved to the note every frame and the plain title is
                // not drawn under it.
                positionRenameBox(x, y);
            }
            // Header hover zones: collapse covers the 18 px from W-36 to W-18, and close covers
            // the last 18 px.
            boolean hoverCollapse = mouseX >= x + NOTE_WIDTH - 36 && mouseX < x + NOTE_WIDTH - 18 && mouseY >= y && mouseY < y + NOTE_HEADER;
            boolean hoverClose = mouseX >= x + NOTE_WIDTH - 18 && mouseX < x + NOTE_WIDTH && mouseY >= y && mouseY < y + NOTE_HEADER;
            graphics.drawString(font, collapsed ? "+" : "\u2212", x + NOTE_WIDTH - 26, y + 3, hoverCollapse ? 0xFF367DDE : 0xFFE6F4FF);
            graphics.drawString(font, "\u00D7", x + NOTE_WIDTH - 12, y + 3, hoverClose ? 0xFFFF3030 : 0xFFFFE6E6);
            if (collapsed) {
                continue;
            }
            // At most eight materials, four per row, on a 22 px pitch. The +2 centres the 16 px
            // item in the 20 px slot that mouseScrolled tests. Example: index 5 is column 1, row
            // 1, so it is drawn at (x+29, y+48).
            for (int materialIndex = 0; materialIndex < Math.min(materials.size(), 8); materialIndex++) {
                MaterialEntry entry = materials.get(materialIndex);
                int slotX = x + 5 + (materialIndex % 4) * 22 + 2;
                int slotY = y + 24 + (materialIndex / 4) * 22 + 2;
                graphics.renderItem(entry.stack(), slotX, slotY);
                if (!isIronTrowel(player.getMainHandItem())) {
                    graphics.pose().pushPose();
                    // Raises the weight text to z 200 so it draws above the item model instead of
                    // being hidden by it.
                    graphics.pose().translate(0.0F, 0.0F, 200.0F);
                    // The number is the palette weight from the tool, not the stack count.
                    graphics.drawString(font, Integer.toString(entry.weight()), slotX + 9, slotY + 8, 0xFF55DD55, true);
                    graphics.pose().popPose();
                }
            }
        }
    }

    /**
     * Fixed 18x18 button at the bottom-left corner. clickAddNote accepts clicks in a 20x18 area
     * starting at the same point.
     */
    private void renderAddNote(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = SETTINGS_MARGIN;
        int y = height - 28;
        renderAddNoteShadow(graphics, x, y);
        graphics.fill(x, y, x + 18, y + 18, 0xFF3D8F52);
        graphics.drawCenteredString(font, "+", x + 9, y + 5, 0xFFFFFFFF);
    }

    /**
     * Draws the settings panel, and unless collapsed, one button per gradient direction and one
     * per dither mode. The tool's current modes are highlighted.
     */
    private void renderSettings(GuiGraphics graphics, Player player, int mouseX, int mouseY) {
        int x = getSettingsX();
        int y = getSettingsY();
        int panelWidth = getSettingsPanelWidth();
        int panelHeight = settingsCollapsed ? NOTE_HEADER : SETTINGS_HEIGHT;
        renderWindowShadow(graphics, x, y, panelWidth, panelHeight);
        renderTransparentPanel(graphics, x, y, panelWidth, panelHeight);
        // Centres the title over the panel minus the 18 px toggle area at the right.
        graphics.drawCenteredString(font, Component.translatable("screen.donsbuildingstuff.palette_editor.settings"), x + (panelWidth - 18) / 2, y + 3, 0xFFFFFFFF);
        boolean hoverCollapse = mouseX >= x + panelWidth - 18 && mouseX < x + panelWidth && mouseY >= y && mouseY < y + NOTE_HEADER;
        graphics.drawString(font, settingsCollapsed ? "+" : "\u2212", x + panelWidth - 12, y + 3, hoverCollapse ? 0xFF367DDE : 0xFFE6F4FF);
        if (settingsCollapsed) {
            return;
        }
        // Rollers always highlight their modes. Trowels highlight only while their gradient flag
        // is set, otherwise every button is grey.
        boolean enabled = !(player.getMainHandItem().getItem() instanceof BaseTrowelItem)
                || TrowelSelectionData.isGradientEnabled(player.getMainHandItem());
        int gradientMode = getGradientMode(player.getMainHandItem());
        int ditherMode = getDitherMode(player.getMainHandItem());

        graphics.drawString(font, Component.translatable("screen.donsbuildingstuff.palette_editor.direction"), x + 6, y + 25, 0xFFDFEFFF);
        // Direction buttons are 48 px wide on a 52 px pitch. With three modes the last ends at
        // x+158, inside the 170 px panel.
        for (int index = 0; index < RollerPaletteData.GradientMode.values().length; index++) {
            int buttonX = x + 6 + index * 52;
            graphics.fill(buttonX, y + 37, buttonX + 48, y + 55, enabled && gradientMode == index ? 0xFF54C96A : 0xFF7A7A7A);
            graphics.drawCenteredString(font, getDirectionShortLabel(index), buttonX + 24, y + 42, 0xFFFFFFFF);
        }

        graphics.drawString(font, Component.translatable("screen.donsbuildingstuff.palette_editor.dither"), x + 6, y + 61, 0xFFDFEFFF);
        // Dither buttons are 24 px wide on a 27 px pitch. With six modes the last ends at
        // x+6+5*27+24 = x+165.
        for (int index = 0; index < RollerPaletteData.DitherMode.values().length; index++) {
            int buttonX = x + 6 + index * 27;
            graphics.fill(buttonX, y + 73, buttonX + 24, y + 91, enabled && ditherMode == index ? 0xFF54C96A : 0xFF7A7A7A);
            graphics.drawCenteredString(font, getDitherShortLabel(index), buttonX + 12, y + 78, 0xFFFFFFFF);
        }
    }

    /**
     * Shows six inventory cells starting at materialScrollOffset, plus the item currently being
     * dragged.
     */
    private void renderMaterialShelf(GuiGraphics graphics, Player player, int mouseX, int mouseY) {
        List<Integer> materialSlots = getMaterialInventorySlots(player, player.getMainHandItem());
        int x = getMaterialsX();
        int y = getMaterialsY();
        // Expanded height is 38: the 13 px header plus a row of 20 px cells starting at y+16.
        int panelHeight = materialsCollapsed ? NOTE_HEADER : 38;
        renderWindowShadow(graphics, x, y, MATERIAL_PANEL_WIDTH, panelHeight);
        renderTransparentPanel(graphics, x, y, MATERIAL_PANEL_WIDTH, panelHeight);
        boolean hoverCollapse = mouseX >= x + MATERIAL_PANEL_WIDTH - 18 && mouseX < x + MATERIAL_PANEL_WIDTH && mouseY >= y && mouseY < y + NOTE_HEADER;
        graphics.drawCenteredString(font, Component.translatable("screen.donsbuildingstuff.palette_editor.materials"), x + 55, y + 3, 0xFFFFFFFF);
        graphics.drawString(font, materialsCollapsed ? "+" : "\u2212", x + MATERIAL_PANEL_WIDTH - 12, y + 3, hoverCollapse ? 0xFF367DDE : 0xFFE6F4FF);
        if (materialsCollapsed) {
            return;
        }
        for (int cell = 0; cell < MATERIAL_SLOTS; cell++) {
            int materialIndex = materialScrollOffset + cell;
            int slotX = x + MATERIAL_CONTENT_OFFSET + cell * SLOT_SIZE;
            int slotY = y + 16;
            // Cells past the end of the list are left empty.
            if (materialIndex < materialSlots.size()) {
                int slot = materialSlots.get(materialIndex);
                ItemStack stack = player.getInventory().items.get(slot);
                if (!stack.isEmpty()) {
                    graphics.renderItem(stack, slotX + 1, slotY + 1);
                    graphics.renderItemDecorations(font, stack, slotX + 1, slotY + 1);
                }
            }
        }
        // The bounds check guards the inventory lookup for the stored slot index.
        if (draggingMaterialSlot >= 0 && draggingMaterialSlot < player.getInventory().items.size()) {
            ItemStack dragged = player.getInventory().items.get(draggingMaterialSlot);
            if (!dragged.isEmpty()) {
                graphics.pose().pushPose();
                // z 300 keeps the dragged item above notes and weight labels. The -8 offset
                // centres the 16 px item on the cursor.
                graphics.pose().translate(0.0F, 0.0F, 300.0F);
                graphics.renderItem(dragged, mouseX - 8, mouseY - 8);
                graphics.pose().popPose();
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        ItemStack tool = player.getMainHandItem();
        if (!isSupportedTool(tool)) {
            onClose();
            return true;
        }
        // Any click outside the rename box cancels the rename. setValue restores the original
        // name, and through the responder it is written back to the tool and the server.
        if (renamingOrder > 0 && !renameBox.isMouseOver(mouseX, mouseY)) {
            renameBox.setValue(renameOriginalName);
            renameBox.setVisible(false);
            renamingOrder = -1;
        }
        if (clickMaterials(mouseX, mouseY)) {
            return true;
        }
        if (clickMaterialSlot(player, tool, mouseX, mouseY)) {
            return true;
        }
        if (clickNotes(player, tool, mouseX, mouseY)) {
            return true;
        }
        if (!isIronTrowel(tool)) {
            if (clickAddNote(mouseX, mouseY)) {
                return true;
            }
            if (clickSettings(player, tool, mouseX, mouseY)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Hit area is the six 20 px cells at y+16..34. Example: with offset 2, a click 47 px into the
     * panel gives (47-4)/20 = 2, so list index 4. Clicks on empty or invalid cells are still
     * consumed.
     */
    private boolean clickMaterialSlot(Player player, ItemStack tool, double mouseX, double mouseY) {
        int x = getMaterialsX();
        int y = getMaterialsY();
        if (materialsCollapsed || mouseX < x + MATERIAL_CONTENT_OFFSET || mouseX >= x + MATERIAL_CONTENT_OFFSET + MATERIAL_PANEL_WIDTH - 8 || mouseY < y + 16 || mouseY >= y + 34) {
            return false;
        }
        List<Integer> materialSlots = getMaterialInventorySlots(player, tool);
        int index = materialScrollOffset + (int) (mouseX - x - MATERIAL_CONTENT_OFFSET) / SLOT_SIZE;
        if (index < 0 || index >= materialSlots.size()) {
            return true;
        }
        int inventorySlot = materialSlots.get(index);
        ItemStack material = player.getInventory().items.get(inventorySlot);
        if (!isValidMaterial(tool, material)) {
            return true;
        }
        // Only records the slot. The material is assigned when it is released over a note.
        draggingMaterialSlot = inventorySlot;
        playUi(SoundEvents.ITEM_PICKUP, 0.3F, 1.0F);
        return true;
    }

    /**
     * Only the 13 px header row of each note reacts to clicks, tested in getOrders order. The
     * first hit is handled and consumes the click.
     */
    private boolean clickNotes(Player player, ItemStack tool, double mouseX, double mouseY) {
        List<Integer> orders = getOrders(tool);
        for (int index = 0; index < orders.size(); index++) {
            int order = orders.get(index);
            NotePosition position = getNotePosition(order, index);
            int x = position.x();
            int y = position.y();
            List<MaterialEntry> materials = getMaterials(player, order);
            if (mouseX < x || mouseX >= x + NOTE_WIDTH || mouseY < y || mouseY >= y + NOTE_HEADER) {
                continue;
            }
            // Close zone, the rightmost 20 px. Each listed material is set to weight 0 in this
            // order, trowel selections for the order are cleared, and the name is blanked locally
            // and on the server.
            if (mouseX >= x + NOTE_WIDTH - 20 && mouseY >= y && mouseY < y + NOTE_HEADER) {
                for (MaterialEntry entry : materials) {
                    applyMaterialEdit(tool, entry.stack(), entry.inventorySlot(), order, 0);
                }
                if (tool.getItem() instanceof BaseTrowelItem) {
                    TrowelSelectionData.clearOrder(tool, order);
                }
                noteNames.remove(order);
                if (tool.getItem() instanceof GradientRollerItem) {
                    RollerPaletteData.setOrderName(tool, order, "");
                } else {
                    TrowelSelectionData.setOrderName(tool, order, "");
                }
                PacketDistributor.sendToServer(new TrowelOrderNamePayload(order, ""));
                createdOrders.remove(order);
                playUi(PAPER_DELETE_SOUND, 0.45F, 1.0F);
                // The highlight falls back to order 1 when its note is removed.
                if (selectedOrder == order) {
                    selectedOrder = 1;
                }
            } else if (mouseX >= x + NOTE_WIDTH - 36) {
                boolean collapsed = !isOrderCollapsed(tool, order);
                setOrderCollapsed(tool, order, collapsed);
                PacketDistributor.sendToServer(new PaletteEditorPayload(-2, order, collapsed ? 1 : 0, getGradientMode(tool), getDitherMode(tool)));
                playUi(SoundEvents.BOOK_PAGE_TURN, 0.28F, collapsed ? 0.88F : 1.08F);
            } else if (lastTitleClickOrder == order && Util.getMillis() - lastTitleClickTime < 300L) {
                beginRenaming(order, x, y);
                playUi(SoundEvents.WOOD_HIT, 0.2F, 1.25F);
            } else {
                selectedOrder = order;
                draggingOrder = order;
                // Grab offset, so the note keeps the same point under the cursor while it moves.
                dragOffsetX = (int) mouseX - x;
                dragOffsetY = (int) mouseY - y;
                playUi(SoundEvents.WOOL_HIT, 0.18F, 1.0F);
            }
            // Stored after every branch, so the next click can be checked as a double click.
            lastTitleClickOrder = order;
            lastTitleClickTime = Util.getMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingMaterials) {
            materialsPosition = new NotePosition(
                    Math.clamp((int) mouseX - materialsDragOffsetX, MATERIAL_CONTENT_OFFSET, width - MATERIAL_PANEL_WIDTH - MATERIAL_CONTENT_OFFSET),
                    Math.clamp((int) mouseY - materialsDragOffsetY, 32, height - NOTE_HEADER - MATERIAL_CONTENT_OFFSET)
            );
            return true;
        }
        if (draggingSettings) {
            settingsPosition = new NotePosition(
                    Math.clamp((int) mouseX - settingsDragOffsetX, MATERIAL_CONTENT_OFFSET, width - getSettingsPanelWidth() - MATERIAL_CONTENT_OFFSET),
                    Math.clamp((int) mouseY - settingsDragOffsetY, 32, height - NOTE_HEADER - MATERIAL_CONTENT_OFFSET)
            );
            return true;
        }
        if (draggingOrder > 0) {
            notePositions.put(draggingOrder, new NotePosition(
                    Math.clamp((int) mouseX - dragOffsetX, MATERIAL_CONTENT_OFFSET, width - NOTE_WIDTH - MATERIAL_CONTENT_OFFSET),
                    Math.clamp((int) mouseY - dragOffsetY, 32, height - 48)
            ));
            return true;
        }
        // A shelf item drag consumes drag events but moves nothing here. The item follows the
        // cursor in render and lands in mouseReleased.
        return draggingMaterialSlot >= 0 || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        Player player = Minecraft.getInstance().player;
        ItemStack tool = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        if (player != null && draggingMaterialSlot >= 0) {
            // Uses the whole note area, body included, not just the header.
            int targetOrder = findOrderAt(tool, mouseX, mouseY);
            ItemStack material = player.getInventory().items.get(draggingMaterialSlot);
            if (targetOrder > 0 && isValidMaterial(tool, material)) {
                // Adds one to the material's weight in the target order. For a roller, a dye
                // stored under another order reads as weight 0 there, so it becomes weight 1 and
                // moves to the target order.
                applyMaterialEdit(tool, material, draggingMaterialSlot, targetOrder, getOrderWeight(tool, material, targetOrder) + 1);
                selectedOrder = targetOrder;
                playMaterialPlacement(material);
            }
        }
        // Computed before the flags are cleared below, so the release is still reported as
        // handled.
        boolean handled = draggingMaterials || draggingSettings || draggingOrder > 0 || draggingMaterialSlot >= 0;
        if (draggingOrder > 0) {
            // Also runs for a plain header click with no movement. It then saves the position that
            // getNotePosition already cached.
            saveWindowPosition(tool, "order_" + draggingOrder, notePositions.get(draggingOrder));
            playUi(SoundEvents.WOOL_PLACE, 0.2F, 1.0F);
        }
        if (draggingSettings) {
            saveWindowPosition(tool, "settings", settingsPosition);
            playUi(SoundEvents.WOOD_PLACE, 0.2F, 0.9F);
        }
        if (draggingMaterials) {
            saveWindowPosition(tool, "materials", materialsPosition);
            playUi(SoundEvents.WOOD_PLACE, 0.2F, 0.9F);
        }
        draggingMaterials = false;
        draggingSettings = false;
        draggingOrder = -1;
        draggingMaterialSlot = -1;
        return handled || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Player player = Minecraft.getInstance().player;
        if (player == null || scrollY == 0.0D) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        ItemStack tool = player.getMainHandItem();
        if (isOverMaterialShelf(mouseX, mouseY)) {
            // Example: 10 material slots with 6 visible gives a highest offset of 4.
            int maximumOffset = Math.max(0, getMaterialInventorySlots(player, tool).size() - MATERIAL_SLOTS);
            materialScrollOffset = Math.clamp(materialScrollOffset + (scrollY > 0.0D ? -1 : 1), 0, maximumOffset);
            playUi(SoundEvents.WOOD_HIT, 0.16F, scrollY > 0.0D ? 1.05F : 0.92F);
            return true;
        }
        for (int index = 0; index < getOrders(tool).size(); index++) {
            int order = getOrders(tool).get(index);
            NotePosition position = getNotePosition(order, index);
            List<MaterialEntry> materials = getMaterials(player, order);
            if (isOrderCollapsed(tool, order)) {
                continue;
            }
            for (int materialIndex = 0; materialIndex < Math.min(materials.size(), 8); materialIndex++) {
                // Slot hit boxes are the 20 px squares without the +2 item inset used when
                // drawing.
                int slotX = position.x() + 5 + (materialIndex % 4) * 22;
                int slotY = position.y() + 24 + (materialIndex / 4) * 22;
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    MaterialEntry entry = materials.get(materialIndex);
                    // The weight is floored at 0. Reaching 0 removes the material from the order
                    // through applyMaterialEdit.
                    int weight = Math.max(0, entry.weight() + (scrollY > 0.0D ? 1 : -1));
                    applyMaterialEdit(tool, entry.stack(), entry.inventorySlot(), order, weight);
                    // A distinct sound marks the step from 1 to 0, which removes the material.
                    if (entry.weight() == 1 && weight == 0) {
                        playUi(MATERIAL_DELETE_SOUND, 0.38F, 1.0F);
                    } else {
                        playUi(SoundEvents.NOTE_BLOCK_HAT.value(), 0.24F, scrollY > 0.0D ? 1.38F : 0.66F);
                    }
                    return true;
                }
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Opens a note for the lowest order number from 1 to 9 not already listed. mouseClicked has
     * already checked that a player exists.
     */
    private boolean clickAddNote(double mouseX, double mouseY) {
        if (Minecraft.getInstance().player != null && isIronTrowel(Minecraft.getInstance().player.getMainHandItem())) {
            return false;
        }
        // Hit area is 20 px wide and 18 px tall, from x 16 and y height-28.
        if (mouseX < SETTINGS_MARGIN || mouseX >= SETTINGS_MARGIN + 20 || mouseY < height - 28 || mouseY >= height - 10) {
            return false;
        }
        Set<Integer> orders = new LinkedHashSet<>(getOrders(Minecraft.getInstance().player.getMainHandItem()));
        for (int order = 1; order <= MAX_ORDER; order++) {
            if (!orders.contains(order)) {
                selectedOrder = order;
                createdOrders.add(order);
                NotePosition position = getSavedWindowPosition(Minecraft.getInstance().player.getMainHandItem(), "order_" + order);
                // A note reopened for an order number reuses that order's saved window position,
                // if any.
                notePositions.put(order, position == null ? findFreePosition() : position);
                playUi(PAPER_ADD_SOUND, 0.45F, 1.0F);
                return true;
            }
        }
        // Every order is in use: a low bass note plays and the click is still consumed.
        playUi(SoundEvents.NOTE_BLOCK_BASS.value(), 0.25F, 0.65F);
        return true;
    }

    /**
     * Header clicks toggle collapse (right 18 px) or start a drag. Body clicks choose a direction
     * or dither mode from the rows that renderSettings draws.
     */
    private boolean clickSettings(Player player, ItemStack tool, double mouseX, double mouseY) {
        int x = getSettingsX();
        int y = getSettingsY();
        int panelWidth = getSettingsPanelWidth();
        if (mouseX >= x && mouseX < x + panelWidth && mouseY >= y && mouseY < y + NOTE_HEADER) {
            if (mouseX >= x + panelWidth - 18) {
                settingsCollapsed = !settingsCollapsed;
                if (settingsCollapsed) {
                    // settingsCollapsed is already true here, so the collapsed width is used when
                    // snapping to the nearer side.
                    moveCollapsedSettingsToEdge();
                } else if (settingsPosition != null) {
                    // Expanding widens the panel to 170 px, so x is clamped again to keep the
                    // wider panel on screen.
                    settingsPosition = new NotePosition(
                            Math.clamp(settingsPosition.x(), MATERIAL_CONTENT_OFFSET, width - SETTINGS_WIDTH - MATERIAL_CONTENT_OFFSET),
                            settingsPosition.y()
                    );
                }
                saveWindowPosition(tool, "settings", settingsPosition);
                playUi(SoundEvents.LEVER_CLICK, 0.28F, settingsCollapsed ? 0.88F : 1.08F);
            } else {
                draggingSettings = true;
                settingsDragOffsetX = (int) mouseX - x;
                settingsDragOffsetY = (int) mouseY - y;
                playUi(SoundEvents.WOOD_HIT, 0.18F, 0.95F);
            }
            return true;
        }
        if (settingsCollapsed) {
            return false;
        }
        if (mouseY >= y + 37 && mouseY < y + 55) {
            // Example: a click 70 px into the panel gives (70-6)/52 = 1, the second direction
            // button.
            int index = (int) (mouseX - x - 6) / 52;
            if (index >= 0 && index < RollerPaletteData.GradientMode.values().length) {
                // For a trowel, clicking the mode that is already active while the gradient is on
                // turns the gradient off with a -4 payload whose third field is 0. Otherwise the
                // gradient is switched on and the mode is applied. Rollers always apply.
                if (tool.getItem() instanceof BaseTrowelItem
                        && TrowelSelectionData.isGradientEnabled(tool)
                        && getGradientMode(tool) == index) {
                    TrowelSelectionData.setGradientEnabled(tool, false);
                    PacketDistributor.sendToServer(new PaletteEditorPayload(
                            -4, 0, 0, getGradientMode(tool), getDitherMode(tool)));
                } else {
                    if (tool.getItem() instanceof BaseTrowelItem) {
                        TrowelSelectionData.setGradientEnabled(tool, true);
                        PacketDistributor.sendToServer(new PaletteEditorPayload(
                                -4, 0, 1, index, getDitherMode(tool)));
                    }
                    applySettings(tool, index, getDitherMode(tool));
                }
                // Lower pitch when the click left a trowel's gradient off.
                playUi(SoundEvents.LEVER_CLICK, 0.28F,
                        tool.getItem() instanceof BaseTrowelItem && !TrowelSelectionData.isGradientEnabled(tool)
                                ? 0.82F : 1.04F);
                return true;
            }
        }
        if (mouseY >= y + 73 && mouseY < y + 91) {
            // Same pattern as the direction row, on the 27 px dither pitch.
            int index = (int) (mouseX - x - 6) / 27;
            if (index >= 0 && index < RollerPaletteData.DitherMode.values().length) {
                if (tool.getItem() instanceof BaseTrowelItem
                        && TrowelSelectionData.isGradientEnabled(tool)
                        && getDitherMode(tool) == index) {
                    TrowelSelectionData.setGradientEnabled(tool, false);
                    PacketDistributor.sendToServer(new PaletteEditorPayload(
                            -4, 0, 0, getGradientMode(tool), getDitherMode(tool)));
                } else {
                    if (tool.getItem() instanceof BaseTrowelItem) {
                        TrowelSelectionData.setGradientEnabled(tool, true);
                        PacketDistributor.sendToServer(new PaletteEditorPayload(
                                -4, 0, 1, getGradientMode(tool), index));
                    }
                    applySettings(tool, getGradientMode(tool), index);
                }
                playUi(SoundEvents.NOTE_BLOCK_HAT.value(), 0.22F,
                        tool.getItem() instanceof BaseTrowelItem && !TrowelSelectionData.isGradientEnabled(tool)
                                ? 0.82F : 1.04F);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only the shelf header: the right 18 px toggle collapse, and the rest starts a drag.
     * The collapsed state is not saved to the tool.
     */
    private boolean clickMaterials(double mouseX, double mouseY) {
        int x = getMaterialsX();
        int y = getMaterialsY();
        if (mouseX < x || mouseX >= x + MATERIAL_PANEL_WIDTH
                || mouseY < y || mouseY >= y + NOTE_HEADER) {
            return false;
        }
        if (mouseX >= x + MATERIAL_PANEL_WIDTH - 18) {
            materialsCollapsed = !materialsCollapsed;
            playUi(SoundEvents.LEVER_CLICK, 0.28F, materialsCollapsed ? 0.88F : 1.08F);
        } else {
            draggingMaterials = true;
            materialsDragOffsetX = (int) mouseX - x;
            materialsDragOffsetY = (int) mouseY - y;
            playUi(SoundEvents.WOOD_HIT, 0.18F, 0.95F);
        }
        return true;
    }

    /**
     * A roller keeps one weight and one order per dye item, and weight 0 resets its order to 0. A
     * trowel stores a weight per order under the block key. Either way the change is mirrored to
     * the server with the inventory slot it came from.
     */
    private void applyMaterialEdit(ItemStack tool, ItemStack material, int inventorySlot, int order, int weight) {
        if (tool.getItem() instanceof GradientRollerItem) {
            RollerPaletteData.setWeight(tool, material.getItem(), weight);
            RollerPaletteData.setOrder(tool, material.getItem(), weight > 0 ? order : 0);
        } else {
            String key = TrowelSelectionData.getBlockKey(material);
            TrowelSelectionData.setOrderWeight(tool, key, order, weight);
        }
        PacketDistributor.sendToServer(new PaletteEditorPayload(
                inventorySlot, order, weight, getGradientMode(tool), getDitherMode(tool)));
    }

    private void applySettings(ItemStack tool, int gradientMode, int ditherMode) {
        if (tool.getItem() instanceof GradientRollerItem) {
            RollerPaletteData.setGradientMode(tool, gradientMode);
            RollerPaletteData.setDitherMode(tool, ditherMode);
        } else {
            TrowelSelectionData.setGradientMode(tool, gradientMode);
            TrowelSelectionData.setDitherMode(tool, ditherMode);
        }
        // -1 in the slot field marks a payload that only carries the two modes.
        PacketDistributor.sendToServer(new PaletteEditorPayload(-1, 0, 0, gradientMode, ditherMode));
    }

    private static void playUi(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, volume, pitch));
    }

    /**
     * Uses the block's own place sound at 35% of its volume, capped at 0.45. A volume of 1.0 gives
     * 0.35. Non-block items use a wool sound.
     */
    private static void playMaterialPlacement(ItemStack material) {
        if (material.getItem() instanceof BlockItem blockItem) {
            SoundType soundType = blockItem.getBlock().defaultBlockState().getSoundType();
            playUi(soundType.getPlaceSound(), Math.min(0.45F, soundType.getVolume() * 0.35F), soundType.getPitch());
        } else {
            playUi(SoundEvents.WOOL_PLACE, 0.28F, 1.0F);
        }
    }

    /**
     * Returns the order numbers to show, in ascending order and at most nine. The position of an
     * order in this list picks its default grid spot.
     */
    private List<Integer> getOrders(ItemStack tool) {
        if (isIronTrowel(tool)) {
            // An iron trowel always shows exactly order 1.
            return List.of(1);
        }
        Set<Integer> orders = new LinkedHashSet<>();
        if (tool.getItem() instanceof GradientRollerItem) {
            // For a roller, an order exists only while some dye entry points to it. Order 0 means
            // unassigned.
            RollerPaletteData.getEntries(tool).stream()
                    .map(RollerPaletteData.Entry::order)
                    .filter(order -> order > 0)
                    .forEach(orders::add);
        } else {
            for (int order = 1; order <= MAX_ORDER; order++) {
                if (!TrowelSelectionData.getOrderSelections(tool, order).isEmpty()) {
                    orders.add(order);
                }
            }
        }
        // Created orders are merged in so empty new notes stay visible.
        orders.addAll(createdOrders);
        return orders.stream()
                .sorted()
                .limit(MAX_ORDER)
                .toList();
    }

    /**
     * Caches a position for the order on first request. It comes from the tool's saved position,
     * or from a three-column grid 106 px apart and 118 px per row starting at (16, 42). Example:
     * index 4 lands at (122, 160). Later changes of index do not move it.
     */
    private NotePosition getNotePosition(int order, int index) {
        return notePositions.computeIfAbsent(order, ignored -> {
            ItemStack tool = Minecraft.getInstance().player == null
                    ? ItemStack.EMPTY
                    : Minecraft.getInstance().player.getMainHandItem();
            NotePosition savedPosition = getSavedWindowPosition(tool, "order_" + order);
            return savedPosition == null
                    ? new NotePosition(SETTINGS_MARGIN + (index % 3) * 106, 42 + (index / 3) * 118)
                    : savedPosition;
        });
    }

    /**
     * Scans the same grid row by row. A spot is taken if any known note lies within 96 px
     * horizontally and 90 px vertically. Falls back to (16, 42) when no spot fits.
     */
    private NotePosition findFreePosition() {
        for (int y = 42; y < height - 160; y += 118) {
            for (int x = SETTINGS_MARGIN; x < width - NOTE_WIDTH - SETTINGS_MARGIN; x += 106) {
                int candidateX = x;
                int candidateY = y;
                boolean occupied = notePositions.values().stream()
                        .anyMatch(position -> Math.abs(position.x() - candidateX) < NOTE_WIDTH
                                && Math.abs(position.y() - candidateY) < 90);
                if (!occupied) {
                    return new NotePosition(candidateX, candidateY);
                }
            }
        }
        return new NotePosition(SETTINGS_MARGIN, 42);
    }

    /**
     * A name stored on the tool takes priority unless blank. Next comes the name typed this
     * session, then the translated default built from the order number.
     */
    private String getNoteName(int order) {
        Player player = Minecraft.getInstance().player;
        if (player != null && isSupportedTool(player.getMainHandItem())) {
            String savedName = player.getMainHandItem().getItem() instanceof GradientRollerItem
                    ? RollerPaletteData.getOrderName(player.getMainHandItem(), order)
                    : TrowelSelectionData.getOrderName(player.getMainHandItem(), order);
            if (!savedName.isBlank()) {
                return savedName;
            }
        }
        return noteNames.getOrDefault(order, Component.translatable("screen.donsbuildingstuff.palette_editor.order", order).getString());
    }

    private void beginRenaming(int order, int x, int y) {
        // Cancels the drag that the first click of the double click started.
        draggingOrder = -1;
        renamingOrder = order;
        renameOriginalName = getNoteName(order);
        renameBox.setValue(renameOriginalName);
        positionRenameBox(x, y);
        renameBox.setVisible(true);
        // Focus sends the following key presses to the box.
        setFocused(renameBox);
    }

    private void positionRenameBox(int noteX, int noteY) {
        renameBox.setPosition(noteX + 3, noteY + 2);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (renamingOrder > 0 && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE)) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                renameBox.setValue(renameOriginalName);
            }
            renameBox.setVisible(false);
            renamingOrder = -1;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returns the first order, in ascending number, whose full note rectangle contains the point,
     * or 0 if none does.
     */
    private int findOrderAt(ItemStack tool, double mouseX, double mouseY) {
        List<Integer> orders = getOrders(tool);
        for (int index = 0; index < orders.size(); index++) {
            int order = orders.get(index);
            NotePosition position = getNotePosition(order, index);
            if (mouseX >= position.x() && mouseX < position.x() + NOTE_WIDTH
                    && mouseY >= position.y()
                    && mouseY < position.y() + getNoteHeight(isOrderCollapsed(tool, order), getMaterials(Minecraft.getInstance().player, order).size())) {
                return order;
            }
        }
        return 0;
    }

    /**
     * Reserves slot rows for the material count plus one spare, at 20 px per row below a 42 px
     * top, with a minimum of 76. Example: 3 materials give one row, 62, raised to 76. 7 give two
     * rows, 82. 8 give three rows, 102.
     */
    private static int getNoteHeight(boolean collapsed, int materialCount) {
        return collapsed ? NOTE_HEADER : Math.max(76, 42 + ((Math.min(materialCount, 8) + 1 + 3) / 4) * SLOT_SIZE);
    }

    /**
     * Covers the whole expanded shelf, header included. A collapsed shelf never takes scroll
     * input.
     */
    private boolean isOverMaterialShelf(double mouseX, double mouseY) {
        int x = getMaterialsX();
        int y = getMaterialsY();
        return !materialsCollapsed
                && mouseX >= x
                && mouseX < x + MATERIAL_PANEL_WIDTH
                && mouseY >= y
                && mouseY < y + 38;
    }

    /**
     * Defaults to the right side with a 16 px margin. A saved x is clamped on each read, so a
     * resize cannot push the panel off screen.
     */
    private int getSettingsX() {
        return settingsPosition == null ? width - getSettingsPanelWidth() - SETTINGS_MARGIN
                : Math.clamp(settingsPosition.x(), MATERIAL_CONTENT_OFFSET, width - getSettingsPanelWidth() - MATERIAL_CONTENT_OFFSET);
    }

    /**
     * The default sits 52 px above the bottom edge. The lower clamp limit depends on whether the
     * panel is collapsed.
     */
    private int getSettingsY() {
        return settingsPosition == null ? height - SETTINGS_HEIGHT - 52
                : Math.clamp(settingsPosition.y(), 32, height - (settingsCollapsed ? NOTE_HEADER : SETTINGS_HEIGHT) - MATERIAL_CONTENT_OFFSET);
    }

    private int getSettingsPanelWidth() {
        return settingsCollapsed ? SETTINGS_COLLAPSED_WIDTH : SETTINGS_WIDTH;
    }

    /**
     * Snaps the collapsed panel to the nearer side edge. Example: width 400, panel at x 250: left
     * distance 250, right 400-346 = 54, so it moves to 400-96-4 = 300.
     */
    private void moveCollapsedSettingsToEdge() {
        int x = getSettingsX();
        int y = getSettingsY();
        int leftDistance = x;
        int rightDistance = width - (x + SETTINGS_COLLAPSED_WIDTH);
        int edgeX = leftDistance <= rightDistance
                ? MATERIAL_CONTENT_OFFSET
                : width - SETTINGS_COLLAPSED_WIDTH - MATERIAL_CONTENT_OFFSET;
        settingsPosition = new NotePosition(edgeX, Math.clamp(y, 32, height - NOTE_HEADER - MATERIAL_CONTENT_OFFSET));
    }

    private int getMaterialsX() {
        // The default shelf sits near the bottom centre. A stored position is used as it is, with
        // no clamp on read.
        return materialsPosition == null ? width / 2 - 60 : materialsPosition.x();
    }

    private int getMaterialsY() {
        return materialsPosition == null ? height - 43 : materialsPosition.y();
    }

    /**
     * Loads saved settings and shelf positions from the held tool. Positions for notes are loaded
     * lazily in getNotePosition.
     */
    private void restoreWindowLayout() {
        if (layoutRestored) {
            return;
        }
        Player player = Minecraft.getInstance().player;
        // layoutRestored stays false here, so a later init can try again.
        if (player == null || !isSupportedTool(player.getMainHandItem())) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        settingsPosition = getSavedWindowPosition(tool, "settings");
        materialsPosition = getSavedWindowPosition(tool, "materials");
        layoutRestored = true;
    }

    /**
     * Converts the tool-specific stored position into this screen's record. Returns null when
     * nothing is saved or the item is neither tool.
     */
    private static NotePosition getSavedWindowPosition(ItemStack tool, String window) {
        if (tool.getItem() instanceof GradientRollerItem) {
            RollerPaletteData.WindowPosition position = RollerPaletteData.getWindowPosition(tool, window);
            return position == null ? null : new NotePosition(position.x(), position.y());
        }
        if (tool.getItem() instanceof BaseTrowelItem) {
            TrowelSelectionData.WindowPosition position = TrowelSelectionData.getWindowPosition(tool, window);
            return position == null ? null : new NotePosition(position.x(), position.y());
        }
        return null;
    }

    /**
     * Writes the position into the tool, then sends a -5 payload. Its id is -1 for settings, -2
     * for the shelf, or the order number parsed from an "order_N" key, so "order_7" sends 7.
     */
    private static void saveWindowPosition(ItemStack tool, String window, NotePosition position) {
        if (position == null) {
            return;
        }
        if (tool.getItem() instanceof GradientRollerItem) {
            RollerPaletteData.setWindowPosition(tool, window, position.x(), position.y());
        } else if (tool.getItem() instanceof BaseTrowelItem) {
            TrowelSelectionData.setWindowPosition(tool, window, position.x(), position.y());
        } else {
            return;
        }
        int id = switch (window) {
            case "settings" -> -1;
            case "materials" -> -2;
            default -> Integer.parseInt(window.substring("order_".length()));
        };
        PacketDistributor.sendToServer(new PaletteEditorPayload(-5, id, position.x(), position.y(), 0));
    }

    /**
     * mode indexes the enum's values directly. Callers loop only up to the values length.
     */
    private static String getDirectionShortLabel(int mode) {
        return switch (RollerPaletteData.GradientMode.values()[mode]) {
            case HORIZONTAL -> "H \u2192";
            case VERTICAL -> "V \u2193";
            case A_TO_B -> "A\u2192B";
        };
    }

    private static String getDitherShortLabel(int mode) {
        return switch (RollerPaletteData.DitherMode.values()[mode]) {
            case BAYER_2 -> "2\u00D72";
            case BAYER_4 -> "4\u00D74";
            case BAYER_8 -> "8\u00D78";
            case SMOOTH -> "Smth";
            case RANDOMIZED -> "Rand";
            case CHECKERBOARD -> "Chck";
        };
    }

    /**
     * Scans the inventory and keeps the first slot of each item that has a positive weight in the
     * order. The result is sorted by registry id so a note lists its items in a stable order. An
     * assigned material the player does not carry is not listed.
     */
    private List<MaterialEntry> getMaterials(Player player, int order) {
        ItemStack tool = player.getMainHandItem();
        Map<Item, MaterialEntry> entriesByItem = new HashMap<>();
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (isValidMaterial(tool, stack) && getOrderWeight(tool, stack, order) > 0) {
                // The weight shown comes from the tool's palette, not the stack size.
                entriesByItem.putIfAbsent(stack.getItem(), new MaterialEntry(stack, slot, getOrderWeight(tool, stack, order)));
            }
        }
        List<MaterialEntry> entries = new ArrayList<>(entriesByItem.values());
        entries.sort(Comparator.comparing(entry -> BuiltInRegistries.ITEM.getKey(entry.stack().getItem()).toString()));
        return entries;
    }

    private static boolean isSupportedTool(ItemStack stack) {
        return stack.getItem() instanceof GradientRollerItem || stack.getItem() instanceof BaseTrowelItem;
    }

    private static boolean isIronTrowel(ItemStack stack) {
        return stack.getItem() instanceof IronTrowelItem;
    }

    private static boolean isValidMaterial(ItemStack tool, ItemStack material) {
        return tool.getItem() instanceof GradientRollerItem
                ? material.getItem() instanceof DyeItem
                : material.getItem() instanceof BlockItem;
    }

    /**
     * Lists every inventory slot holding a usable material: dyes for a roller, block items for a
     * trowel. Two stacks of the same item give two entries.
     */
    private static List<Integer> getMaterialInventorySlots(Player player, ItemStack tool) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            if (isValidMaterial(tool, player.getInventory().items.get(slot))) {
                slots.add(slot);
            }
        }
        return slots;
    }

    private static int getWeight(ItemStack tool, ItemStack material) {
        return tool.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getWeight(tool, material)
                : TrowelSelectionData.getWeight(tool, material);
    }

    private static int getOrder(ItemStack tool, ItemStack material) {
        return tool.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getOrder(tool, material)
                : TrowelSelectionData.getOrder(tool, material);
    }

    /**
     * A roller stores one order per dye, so its weight counts only in that order and reads as 0 in
     * any other.
     */
    private static int getOrderWeight(ItemStack tool, ItemStack material, int order) {
        return tool.getItem() instanceof GradientRollerItem
                ? (getOrder(tool, material) == order ? getWeight(tool, material) : 0)
                : TrowelSelectionData.getOrderWeight(tool, material, order);
    }

    private static int getGradientMode(ItemStack tool) {
        return tool.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getGradientMode(tool)
                : TrowelSelectionData.getGradientMode(tool);
    }

    private static int getDitherMode(ItemStack tool) {
        return tool.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.getDitherMode(tool)
                : TrowelSelectionData.getDitherMode(tool);
    }

    private static boolean isOrderCollapsed(ItemStack tool, int order) {
        return tool.getItem() instanceof GradientRollerItem
                ? RollerPaletteData.isOrderCollapsed(tool, order)
                : TrowelSelectionData.isOrderCollapsed(tool, order);
    }

    private static void setOrderCollapsed(ItemStack tool, int order, boolean collapsed) {
        if (tool.getItem() instanceof GradientRollerItem) {
            RollerPaletteData.setOrderCollapsed(tool, order, collapsed);
        } else {
            TrowelSelectionData.setOrderCollapsed(tool, order, collapsed);
        }
    }

    /**
     * A material shown on a note: a sample stack, the first inventory slot it was found in, and
     * its weight in that order.
     */
    private record MaterialEntry(ItemStack stack, int inventorySlot, int weight) {
    }

    private record NotePosition(int x, int y) {
    }

    /**
     * Draws a 48x48 texture at any size: corners stay 8 px, edges stretch along one axis and the
     * centre along both. Example: width 96 gives a middle strip of 80. Math.max keeps the middle
     * at 1 px or more for very small sizes.
     */
    private static void renderNineSlice(
            GuiGraphics graphics,
            ResourceLocation texture,
            int x,
            int y,
            int width,
            int height
    ) {
        int border = NOTE_SLICE_BORDER;
        int middleWidth = Math.max(1, width - border * 2);
        int middleHeight = Math.max(1, height - border * 2);
        graphics.blit(texture, x, y, border, border, 0.0F, 0.0F, border, border, 48, 48);
        graphics.blit(texture, x + border, y, middleWidth, border, border, 0.0F, 48 - border * 2, border, 48, 48);
        graphics.blit(texture, x + width - border, y, border, border, 48 - border, 0.0F, border, border, 48, 48);
        graphics.blit(texture, x, y + border, border, middleHeight, 0.0F, border, border, 48 - border * 2, 48, 48);
        graphics.blit(texture, x + border, y + border, middleWidth, middleHeight, border, border, 48 - border * 2, 48 - border * 2, 48, 48);
        graphics.blit(texture, x + width - border, y + border, border, middleHeight, 48 - border, border, border, 48 - border * 2, 48, 48);
        graphics.blit(texture, x, y + height - border, border, border, 0.0F, 48 - border, border, border, 48, 48);
        graphics.blit(texture, x + border, y + height - border, middleWidth, border, border, 48 - border, 48 - border * 2, border, 48, 48);
        graphics.blit(texture, x + width - border, y + height - border, border, border, 48 - border, 48 - border, border, border, 48, 48);
    }

    private static void renderTransparentPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        // The colour tint is reset straight after, so later drawing is not faded.
        graphics.setColor(1.0F, 1.0F, 1.0F, PANEL_OPACITY);
        renderNineSlice(graphics, PANEL_TEXTURE, x, y, width, height);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderWindowShadow(GuiGraphics graphics, int x, int y, int width, int height) {
        // The rounded shadow is offset 3 px right and 4 px down, with faint strips past its bottom
        // and right sides.
        fillRoundedRect(graphics, x + 3, y + 4, width, height, WINDOW_SHADOW);
        graphics.fill(x + 5, y + height + 4, x + width + 5, y + height + 7, 0x22000000);
        graphics.fill(x + width + 3, y + 7, x + width + 6, y + height + 4, 0x22000000);
    }

    private static void renderAddNoteShadow(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 1, y + 2, x + 19, y + 20, 0x44000000);
        graphics.fill(x + 2, y + 20, x + 20, y + 22, 0x22000000);
        graphics.fill(x + 19, y + 3, x + 21, y + 20, 0x22000000);
    }

    /**
     * Three overlapping fills, inset 3 px on the top row, 1 px from the next row and full width
     * from row 3, so the top corners look rounded and the bottom stays square.
     */
    private static void fillRoundedTopRect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x + 3, y, x + width - 3, y + height, color);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height, color);
        graphics.fill(x, y + 3, x + width, y + height, color);
    }

    private static void fillRoundedRect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Adds two inset strips to the top-rounded shape, the last one covering only the bottom
        // row.
        fillRoundedTopRect(graphics, x, y, width, height, color);
        graphics.fill(x + 1, y, x + width - 1, y + height - 1, color);
        graphics.fill(x + 3, y + height - 1, x + width - 3, y + height, color);
    }
}
