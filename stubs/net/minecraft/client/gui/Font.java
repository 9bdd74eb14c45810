// Stand-in for the game's Font: fixed width, 6 px a character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) { return text.length() * 6; }

    // Cuts the text into lines that fit the width.
    public List<FormattedCharSequence> split(Component text, int width) {
        // Lines are cut at fixed character counts, even mid-word, whereas the game's split breaks
        // at word boundaries.
        String s = text.getString();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = 0; i < s.length(); i += width / 6) lines.add(new FormattedCharSequence(s.substring(i, Math.min(s.length(), i + width / 6))));
        return lines;
    }
}
