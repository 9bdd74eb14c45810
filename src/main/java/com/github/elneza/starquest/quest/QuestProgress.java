/*
 * Pairs a quest's counts, one per objective, with its claimed flag. alignedTo fits stored counts
 * to a quest's current objectives, and isComplete checks every count against its amount.
 */
package com.github.elneza.starquest.quest;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's counts on one quest, one per objective, and whether the quest was claimed.
 */
public record QuestProgress(List<Integer> objectiveProgress, boolean claimed) {
    public static final QuestProgress EMPTY = new QuestProgress(List.of(), false);

    /**
     * Pads the counts with zeros or cuts them to the quest's objectives, since a quest may have been
     * edited after the progress was made.
     */
    public static QuestProgress alignedTo(QuestProgress progress, Quest quest) {
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < quest.objectives().size(); i++) {
            // For example, counts [3] on a quest of two objectives give [3, 0], and [3, 1, 2] on
            // one objective give [3].
            counts.add(i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0);
        }
        return new QuestProgress(counts, progress.claimed());
    }

    public boolean isComplete(Quest quest) {
        // With no objectives the list is empty and the quest counts as complete.
        List<Integer> counts = alignedTo(this, quest).objectiveProgress();
        for (int i = 0; i < counts.size(); i++) {
            if (counts.get(i) < quest.objectives().get(i).requiredAmount()) return false;
        }
        return true;
    }
}
