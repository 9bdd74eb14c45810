// Stand-in for the game's Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    // As in the game, the widgets are cleared before init adds them again.
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.widgets.clear();
        this.focused = null;
        init();
    }

    protected void init() {}
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { this.widgets.add(widget); return widget; }
    public AbstractWidget getFocused() { return this.focused; }
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    public void onClose() { this.minecraft.setScreenAndShow(null); }
    public boolean isPauseScreen() { return true; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : this.widgets) widget.render(graphics, this.font);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : this.widgets) {
            if (event.button() == 0 && widget.isMouseOver(event.x(), event.y())) {
                this.focused = widget;
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Escape always closes here, without the game's shouldCloseOnEsc check, and other keys reach
     * only the focused widget.
     */
    public boolean keyPressed(KeyEvent event) {
        // 256 is the GLFW escape key, which closes the screen.
        if (event.key() != 256) return this.focused != null && this.focused.keyPressed(event);
        onClose();
        return true;
    }
}
