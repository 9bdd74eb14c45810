// Stand-in for the game's GuiGraphicsExtractor: it draws into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final Graphics2D g;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.g = image.createGraphics();
        this.g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.g.setColor(new Color(color, true));
        this.g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The font and shadow arguments are ignored here: AWT's monospaced face draws the text and no
     * shadow is drawn, unlike the game.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        this.g.setColor(new Color(color, true));
        this.g.drawString(text.text(), x, y + 8);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, new FormattedCharSequence(text.getString()), x, y, color, shadow); }
    public void centeredText(Font font, Component text, int x, int y, int color) { text(font, text, x - font.width(text.getString()) / 2, y, color, false); }
    /**
     * Each call replaces the clip here, and disableScissor clears it entirely, while the game
     * keeps a stack that intersects nested regions.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { this.g.setClip(x1, y1, x2 - x1, y2 - y1); }
    public void disableScissor() { this.g.setClip(null); }
    // An item is drawn as a blank placeholder square of the game's 16 px.
    public void item(ItemStack stack, int x, int y) { fill(x, y, x + 16, y + 16, 0xFF8B8B8B); }
}
