// Stand-in of the game for running the mod here.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import org.joml.Matrix4f;

public class GuiGraphics {
    private static final java.awt.Font TEXT_FONT = new java.awt.Font("DejaVu Sans Mono", java.awt.Font.PLAIN, 9);
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnStrings = new ArrayList<>();
    private float tintRed = 1.0F;
    private float tintGreen = 1.0F;
    private float tintBlue = 1.0F;
    private float tintAlpha = 1.0F;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }

    public List<String> drawnStrings() {
        return Collections.unmodifiableList(drawnStrings);
    }

    public PoseStack pose() {
        return pose;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        tintRed = red;
        tintGreen = green;
        tintBlue = blue;
        tintAlpha = alpha;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int left = Math.min(minX, maxX);
        int top = Math.min(minY, maxY);
        int right = Math.max(minX, maxX);
        int bottom = Math.max(minY, maxY);
        Graphics2D g = begin();
        g.setColor(tinted(color));
        g.fillRect(left, top, right - left, bottom - top);
        g.dispose();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnStrings.add(text);
        if ((color >>> 24) == 0) {
            color |= 0xFF000000;
        }
        Graphics2D g = begin();
        g.setFont(TEXT_FONT);
        if (dropShadow) {
            int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            paintText(g, text, x + 1, y + 1, shadow);
        }
        paintText(g, text, x, y, color);
        g.dispose();
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        // A texture missing from the classpath gives null here and nothing is drawn, unlike the
        // game, which draws its magenta and black missing-texture pattern.
        if (source == null || width <= 0 || height <= 0 || uWidth <= 0 || vHeight <= 0) {
            return;
        }
        int sourceLeft = scale(u, source.getWidth(), textureWidth);
        int sourceTop = scale(v, source.getHeight(), textureHeight);
        int sourceRight = Math.max(sourceLeft + 1, scale(u + uWidth, source.getWidth(), textureWidth));
        int sourceBottom = Math.max(sourceTop + 1, scale(v + vHeight, source.getHeight(), textureHeight));
        sourceLeft = Math.min(sourceLeft, source.getWidth() - 1);
        sourceTop = Math.min(sourceTop, source.getHeight() - 1);
        sourceRight = Math.min(sourceRight, source.getWidth());
        sourceBottom = Math.min(sourceBottom, source.getHeight());
        BufferedImage part = source.getSubimage(sourceLeft, sourceTop, sourceRight - sourceLeft, sourceBottom - sourceTop);
        if (tintRed != 1.0F || tintGreen != 1.0F || tintBlue != 1.0F || tintAlpha != 1.0F) {
            float[] factors = {tintRed, tintGreen, tintBlue, tintAlpha};
            part = new RescaleOp(factors, new float[4], null).filter(part, null);
        }
        Graphics2D g = begin();
        g.drawImage(part, x, y, width, height, null);
        g.dispose();
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        // Stands in for item rendering with a flat 16 by 16 square whose colour comes from the
        // hash of the item's string form, where the game draws the item's model.
        int hash = stack.getItem().toString().hashCode();
        fill(x, y, x + 16, y + 16, 0xFF000000 | (hash & 0xFFFFFF));
    }

    /**
     * Draws only the stack count and the registered decorators; the game also draws the durability
     * bar and the cooldown overlay, which this stub leaves out.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        if (stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
        for (IItemDecorator decorator : RegisterItemDecorationsEvent.decoratorsFor(stack.getItem())) {
            decorator.render(this, font, stack, x, y);
        }
    }

    private Graphics2D begin() {
        Graphics2D g = image.createGraphics();
        Matrix4f matrix = pose.last().pose();
        g.setTransform(new AffineTransform(matrix.m00(), matrix.m01(), matrix.m10(), matrix.m11(), matrix.m30(), matrix.m31()));
        g.setComposite(AlphaComposite.SrcOver);
        return g;
    }

    private Color tinted(int color) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * tintAlpha);
        int red = Math.round(((color >> 16) & 0xFF) * tintRed);
        int green = Math.round(((color >> 8) & 0xFF) * tintGreen);
        int blue = Math.round((color & 0xFF) * tintBlue);
        return new Color(clamp(red), clamp(green), clamp(blue), clamp(alpha));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Text is drawn with a fixed AWT font, one code point every 6 pixels, where the game uses its
     * own glyph font with varying widths.
     */
    private static void paintText(Graphics2D g, String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        int offset = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            String glyph = new String(Character.toChars(text.codePointAt(i)));
            g.drawString(glyph, x + offset, y + 7);
            offset += Font.CHAR_WIDTH;
        }
    }

    private static int scale(float coordinate, int imageSize, int textureSize) {
        return Math.max(0, Math.round(coordinate * imageSize / Math.max(1, textureSize)));
    }

    private static synchronized BufferedImage texture(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        return TEXTURES.computeIfAbsent(path, GuiGraphics::load).orElse(null);
    }

    private static Optional<BufferedImage> load(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = GuiGraphics.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            BufferedImage read = ImageIO.read(in);
            if (read == null) {
                return Optional.empty();
            }
            BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = argb.createGraphics();
            g.drawImage(read, 0, 0, null);
            g.dispose();
            return Optional.of(argb);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
