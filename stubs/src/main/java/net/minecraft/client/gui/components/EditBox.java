// Stand-in of the game for running the mod here.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            changeValue(value.substring(0, length));
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!cut.equals(value)) {
            changeValue(cut);
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // There is no cursor here: typed characters always go on the end, while the game's box
        // inserts at its cursor and replaces any selection.
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127 || codePoint == 167) {
            return false;
        }
        if (value.length() < maxLength) {
            changeValue(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled, removing the last character; the game's box also handles
        // arrow keys, delete and clipboard keys.
        if (!visible || !isFocused() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            changeValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = x;
        int textY = y;
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
            textX = x + 4;
            textY = y + (height - 8) / 2;
        }
        graphics.drawString(font, value, textX, textY, 0xFFE0E0E0, true);
    }

    private void changeValue(String newValue) {
        value = newValue;
        if (responder != null) {
            responder.accept(newValue);
        }
    }
}
