// Stand-in for the game's KeyMapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clicks;

    /**
     * The name and category are dropped here, while the game's constructor records the mapping
     * under its name.
     */
    public KeyMapping(String name, int key, Category category) { this.key = key; }

    // The stand-in game calls this for a key pressed while no screen is open.
    public static void click(int key) { ALL.stream().filter(m -> m.key == key).forEach(m -> m.clicks++); }

    public boolean consumeClick() { return this.clicks > 0 && this.clicks-- > 0; }

    public enum Category { MISC }
}
