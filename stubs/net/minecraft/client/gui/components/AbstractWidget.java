// Stand-in for the game's AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    protected Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void setMessage(Component message) { this.message = message; }
    /**
     * No active or visible check here, unlike the game's widget, which ignores the mouse when
     * inactive or hidden.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height; }
    public abstract void render(GuiGraphicsExtractor graphics, Font font);
    public void onClick() {}
    public boolean keyPressed(KeyEvent event) { return false; }
}
