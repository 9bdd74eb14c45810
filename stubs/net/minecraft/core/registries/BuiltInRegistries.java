// Stand-in for the game's BuiltInRegistries: a short list of the game's own items.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Item::new,
            "diamond", "iron_ingot", "gold_ingot", "emerald", "oak_log", "cobblestone", "bread", "book");
}
