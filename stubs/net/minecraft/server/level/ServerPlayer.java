// Stand-in for the game's ServerPlayer. The stand-in's client holds the same player, so both sides see one inventory.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.world.entity.player.Inventory;

public class ServerPlayer {
    /**
     * Random here; the game takes a player's UUID from its profile.
     */
    private final UUID uuid = UUID.randomUUID();
    private final Inventory inventory = new Inventory();
    public UUID getUUID() { return this.uuid; }
    public Inventory getInventory() { return this.inventory; }
}
