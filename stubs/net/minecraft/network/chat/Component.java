// Stand-in for the game's Component.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public interface Component {
    // Filled by the stand-in loader from each mod's en_us.json.
    Map<String, String> LANGUAGE = new HashMap<>();

    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /**
     * The text is looked up once, when built, whereas the game resolves the key each time it is
     * read.
     */
    static MutableComponent translatable(String key) { return new MutableComponent(LANGUAGE.getOrDefault(key, key)); }
}
