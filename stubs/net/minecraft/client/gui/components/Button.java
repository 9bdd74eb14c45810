// Stand-in for the game's Button.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(Builder b) {
        super(b.x, b.y, b.width, b.height, b.message);
        this.onPress = b.onPress;
    }

    /**
     * A button built without bounds is 0 by 0 here, while the game's builder starts at 150 by 20.
     */
    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress, 0, 0, 0, 0); }
    @Override public void onClick() { this.onPress.onPress(this); }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font) {
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF6F6F6F);
        graphics.centeredText(font, this.message, this.x + this.width / 2, this.y + (this.height - 8) / 2, 0xFFFFFFFF);
    }

    public interface OnPress { void onPress(Button button); }

    public record Builder(Component message, OnPress onPress, int x, int y, int width, int height) {
        public Builder bounds(int x, int y, int width, int height) { return new Builder(this.message, this.onPress, x, y, width, height); }
        public Button build() { return new Button(this); }
    }
}
