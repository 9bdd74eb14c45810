// Stand-in for the game's Registry; it hands out values where the game hands out their holders.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries = new HashMap<>();

    public Registry(Function<Identifier, T> factory, String... minecraftPaths) {
        for (String path : minecraftPaths) this.entries.put(Identifier.tryParse(path), factory.apply(Identifier.tryParse(path)));
    }

    public Optional<T> get(Identifier id) { return Optional.ofNullable(this.entries.get(id)); }
}
