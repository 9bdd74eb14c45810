/*
 * A task met by handing in amount of an item: the server's submit takes the items and raises the
 * count toward amount, and describe reads as "Submit 4x minecraft:diamond".
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Hand in amount of an item. The server takes the items out of the player's inventory.
 */
public record SubmitItemObjective(Identifier item, int amount) implements QuestObjective {
    @Override
    public Component describe() { return Component.literal("Submit " + this.amount + "x " + this.item); }

    @Override
    public int requiredAmount() { return this.amount; }

    @Override
    public boolean isSubmitTask() { return true; }
}
