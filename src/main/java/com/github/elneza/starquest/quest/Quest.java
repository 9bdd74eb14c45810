/*
 * Holds one quest's definition in final fields, shared by the registry, the editing form and the
 * packets, which all build it with the same argument order. DEFAULT_CHAPTER is starquest:main.
 */
package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.Starquest;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * One quest of the book. x and y are grid cells of the quest map, icon is an item id, and requires
 * holds the ids of the quests that must be claimed first.
 */
public record Quest(Identifier chapter, String title, String description, Identifier icon, int x, int y,
                    List<Identifier> requires, List<QuestObjective> objectives, List<QuestReward> rewards,
                    boolean optional, boolean repeatable, boolean hidden) {
    public static final Identifier DEFAULT_CHAPTER = Identifier.fromNamespaceAndPath(Starquest.MOD_ID, "main");
}
