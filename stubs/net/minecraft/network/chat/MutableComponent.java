// Stand-in for the game's MutableComponent; it keeps no styles.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    /**
     * The other text is copied now, while the game keeps the component itself as a sibling.
     */
    public MutableComponent append(Component other) { this.text.append(other.getString()); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> style) { return this; }

    @Override
    public String getString() { return this.text.toString(); }
}
