// Stand-in for the game's Item: known by its id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/**
 * A class in the game, compared by identity.
 */
public record Item(Identifier id) {}
