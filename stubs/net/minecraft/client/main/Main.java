// Stand-in for the game's client main class and the Fabric loader. It loads the mod, starts a world with
// one player and plays the commands of the README read from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

public class Main {
    private static boolean loaded;
    private static int mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) if (!line.isBlank()) System.out.println(run(line));
    }

    // Loads the mod once, as the loader does for a process, then starts a new world whose player joins.
    public static void start() throws Exception {
        if (!loaded) {
            JsonObject mod = json("fabric.mod.json");
            // Only this mod's en_us.json is read, so translatable keys of the game itself come
            // back as the bare key.
            json("assets/" + mod.get("id").getAsString() + "/lang/en_us.json").entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only plain class-name strings with a public no-argument constructor work here, while
            // Fabric's loader also accepts objects with an adapter and value, and method or field
            // references.
            for (JsonElement e : entrypoints.getAsJsonArray("main")) ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
            for (JsonElement e : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
            loaded = true;
        }
        Minecraft mc = new Minecraft();
        mc.server.players.add(mc.player);
        ServerPlayConnectionEvents.JOIN.listeners().forEach(join -> join.onPlayReady(new ServerGamePacketListenerImpl(mc.player), null, mc.server));
        render(mc);
    }

    // Plays one command and answers with the open screen and the inventory, or with the error. A real
    // mouse hovers before it clicks, so a pointer command moves the pointer and draws a frame first.
    public static String run(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "move", "click", "drag", "scroll" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    render(mc);
                    int[] more = Arrays.stream(words).skip(3).mapToInt(Integer::parseInt).toArray();
                    if (mc.screen == null || words[0].equals("move")) break;
                    if (words[0].equals("click")) mc.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, more.length > 0 ? more[0] : 0), false);
                    if (words[0].equals("scroll")) mc.screen.mouseScrolled(mouseX, mouseY, 0, more[0]);
                    if (words[0].equals("drag")) mc.screen.mouseDragged(new MouseButtonEvent(mouseX += more[0], mouseY += more[1], 0), more[0], more[1]);
                }
                case "key" -> {
                    if (mc.screen != null) mc.screen.keyPressed(new KeyEvent(Integer.parseInt(words[1]), 0, 0));
                    else KeyMapping.click(Integer.parseInt(words[1]));
                }
                case "type" -> {
                    if (mc.screen != null && mc.screen.getFocused() instanceof EditBox box) box.insertText(line.trim().substring(5));
                }
                case "give" -> mc.player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(Identifier.tryParse(words[1])).orElseThrow(), Integer.parseInt(words[2])));
                case "shot" -> ImageIO.write(mc.frame, "png", new File(words[1]));
                default -> throw new IllegalArgumentException("unknown command " + words[0]);
            }
        } catch (Exception e) {
            return "error: " + e;
        }
        // End-of-tick listeners run once per successful command, not twenty times a second as in
        // the game, and a failing command skips them.
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(tick -> tick.onEndTick(mc));
        render(mc);
        String items = IntStream.range(0, 36).mapToObj(mc.player.getInventory()::getItem).filter(s -> !s.isEmpty())
                .map(s -> s.getItem().id() + " x" + s.getCount()).collect(Collectors.joining(", "));
        return (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()) + " | " + (items.isEmpty() ? "empty" : items);
    }

    private static void render(Minecraft mc) {
        mc.frame = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.frame);
        graphics.fill(0, 0, 640, 360, 0xFF7BA4DB); // the world behind the screen, a plain sky
        if (mc.screen != null) mc.screen.extractRenderState(graphics, mouseX, mouseY, 0);
    }

    private static JsonObject json(String resource) throws Exception {
        try (var in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
    }
}
