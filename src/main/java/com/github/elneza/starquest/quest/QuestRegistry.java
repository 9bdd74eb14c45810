/*
 * Keeps all quests by id in one static map: the server edits it with put and remove, and the
 * client overwrites it with replaceAll.
 */
package com.github.elneza.starquest.quest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The quests by id, in the order they were added. The server changes it, and each client replaces
 * it with what the server sends.
 */
public final class QuestRegistry {
    private static final Map<Identifier, Quest> QUESTS = new LinkedHashMap<>();

    /**
     * A read-only view, not a copy, so later changes show through it; sync copies it before
     * sending.
     */
    public static Map<Identifier, Quest> all() { return Collections.unmodifiableMap(QUESTS); }

    public static Quest get(Identifier id) { return QUESTS.get(id); }

    /**
     * Putting an existing id replaces the quest but keeps its place in the order.
     */
    public static void put(Identifier id, Quest quest) { QUESTS.put(id, quest); }

    public static void remove(Identifier id) { QUESTS.remove(id); }

    public static void replaceAll(Map<Identifier, Quest> quests) {
        QUESTS.clear();
        QUESTS.putAll(quests);
    }
}
