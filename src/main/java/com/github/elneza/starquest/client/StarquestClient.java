/*
 * Registers the book key, handles the server's sync and sends the player's requests. The request
 * methods only send. ClientQuestData and the client's quest registry change only when the server's
 * sync arrives, and that sync replaces both in full.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.QuestRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * The client side: the key that opens the quest book, the player's requests to the server, and the
 * server's sync, which replaces the client's quests and progress.
 */
public class StarquestClient implements ClientModInitializer {
    // 75 is the GLFW K key.
    private static final KeyMapping OPEN_BOOK = new KeyMapping("key.starquest.open", 75, KeyMapping.Category.MISC);

    @Override
    public void onInitializeClient() {
        KeyBindingHelper.registerKeyBinding(OPEN_BOOK);
        // Checked at the end of every client tick; the while loop handles each press queued since
        // the last tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (OPEN_BOOK.consumeClick()) client.setScreenAndShow(new QuestScreen());
        });
        ClientPlayNetworking.registerGlobalReceiver(QuestNetworking.SyncPayload.TYPE, (payload, context) -> {
            // Replacing instead of merging drops quests the server deleted and progress it reset.
            QuestRegistry.replaceAll(payload.quests());
            ClientQuestData.replaceAll(payload.progress());
        });
    }

    public static void requestSubmitTask(Identifier questId, int objectiveIndex) {
        // A refused submit gets no sync back, so the client's data stays as it was.
        ClientPlayNetworking.send(new QuestNetworking.SubmitTaskPayload(questId, objectiveIndex));
    }

    public static void requestClaim(Identifier questId) {
        ClientPlayNetworking.send(new QuestNetworking.QuestIdPayload(QuestNetworking.QuestIdPayload.CLAIM, questId));
    }

    public static void requestResetProgress() {
        ClientPlayNetworking.send(new QuestNetworking.ResetProgressPayload());
    }
}
