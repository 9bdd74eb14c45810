// Stand-in for the game's client: the player, the open screen and the last frame of a 640x360 window.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final MinecraftServer server = new MinecraftServer();
    /**
     * Here the player is a ServerPlayer and never null, unlike the game's LocalPlayer field, which
     * is null outside a world.
     */
    public final ServerPlayer player = new ServerPlayer();
    public Screen screen;
    public BufferedImage frame;

    public Minecraft() { instance = this; }
    public static Minecraft getInstance() { return instance; }
    public MinecraftServer getSingleplayerServer() { return this.server; }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 640, 360);
    }
}
