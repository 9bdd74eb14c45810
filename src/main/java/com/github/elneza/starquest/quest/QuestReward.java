/*
 * An item reward: claim gives count of the item, and describe shows it as, for example, "4x
 * minecraft:diamond".
 */
package com.github.elneza.starquest.quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * An item reward: claiming the quest gives the player count of the item.
 */
public record QuestReward(Identifier item, int count) {
    public Component describe() { return Component.literal(this.count + "x " + this.item); }
}
