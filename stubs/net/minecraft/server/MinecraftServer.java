// Stand-in for the game's server: the players in the world.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    /**
     * The game reaches players through getPlayerList instead.
     */
    public final List<ServerPlayer> players = new ArrayList<>();
}
