/*
 * Holds the progress from the server's last sync for the client's screens to read; StarquestClient
 * replaces it in full on each sync.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.quest.QuestProgress;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The player's progress as the server last sent it.
 */
public final class ClientQuestData {
    private static final Map<Identifier, QuestProgress> PROGRESS = new HashMap<>();

    /**
     * A quest with no entry reads as EMPTY, whose counts list is empty.
     */
    public static QuestProgress progressFor(Identifier questId) { return PROGRESS.getOrDefault(questId, QuestProgress.EMPTY); }

    static void replaceAll(Map<Identifier, QuestProgress> progress) {
        PROGRESS.clear();
        PROGRESS.putAll(progress);
    }
}
