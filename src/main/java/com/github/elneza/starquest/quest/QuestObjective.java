/*
 * Gives code a task's text, its target count and whether it is handed in, without naming its kind.
 */
package com.github.elneza.starquest.quest;

import net.minecraft.network.chat.Component;

/**
 * One task of a quest, done when the player's count for it reaches requiredAmount. A submit task is
 * done by handing something in from the quest map.
 */
public interface QuestObjective {
    Component describe();

    int requiredAmount();

    boolean isSubmitTask();
}
