// Stand-in for the game's EditBox: typing appends, backspace (259) deletes the last character.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }
    public String getValue() { return this.value; }
    public void setValue(String value) { this.value = value; }
    /**
     * Text is always appended, with no cursor and no length cap, whereas the game's EditBox
     * inserts at the cursor and stops at its maximum, 32 by default.
     */
    public void insertText(String text) { this.value += text; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 259 || this.value.isEmpty()) return false;
        this.value = this.value.substring(0, this.value.length() - 1);
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font) {
        graphics.fill(this.x - 1, this.y - 1, this.x + this.width + 1, this.y + this.height + 1, 0xFFA0A0A0);
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
        graphics.text(font, Component.literal(this.value), this.x + 4, this.y + (this.height - 8) / 2, 0xFFE0E0E0, false);
    }
}
