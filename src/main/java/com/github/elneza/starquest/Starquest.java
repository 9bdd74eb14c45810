/*
 * Handles the quest map's requests on the server and keeps each player's progress in memory for as
 * long as the server runs. Submit and claim both go through update, which looks up the quest,
 * aligns the stored counts to its objectives and checks that the quest is open. Only then does it
 * let submit or claim compute a new QuestProgress; a null answer leaves everything as it was. Each
 * accepted change, reset, save or delete is followed by sync, which sends the registry and that
 * player's progress. A joining player gets the same sync.
 */
package com.github.elneza.starquest;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The server side: it keeps each player's progress and acts on the quest map's requests by the rules
 * the map shows. After each change the player is sent the quests and their progress.
 */
public class Starquest implements ModInitializer {
    public static final String MOD_ID = "starquest";

    /** Each player's progress by UUID, kept while the server runs. */
    private static final Map<UUID, Map<Identifier, QuestProgress>> PROGRESS = new HashMap<>();

    @Override
    public void onInitialize() {
        QuestNetworking.registerPayloads();
        // The objective index is checked in submit, which refuses one outside the objectives or
        // one that is not a submit task.
        ServerPlayNetworking.registerGlobalReceiver(QuestNetworking.SubmitTaskPayload.TYPE, (payload, context) -> update(context.player(), payload.questId(),
                (quest, own) -> submit(context.player(), quest, own, payload.objectiveIndex())));
        ServerPlayNetworking.registerGlobalReceiver(QuestNetworking.QuestIdPayload.CLAIM, (payload, context) -> update(context.player(), payload.questId(),
                (quest, own) -> claim(context.player(), quest, own)));
        // A reset drops the player's whole progress map, so the following sync sends an empty map
        // and every quest reads as not started.
        ServerPlayNetworking.registerGlobalReceiver(QuestNetworking.ResetProgressPayload.TYPE, (payload, context) -> {
            PROGRESS.remove(context.player().getUUID());
            sync(context.player());
        });
        // Saving and deleting change the quests every player sees, so each online player gets a
        // fresh sync, not only the sender.
        ServerPlayNetworking.registerGlobalReceiver(QuestNetworking.SaveQuestPayload.TYPE, (payload, context) -> {
            QuestRegistry.put(payload.questId(), payload.quest());
            PlayerLookup.all(context.server()).forEach(Starquest::sync);
        });
        ServerPlayNetworking.registerGlobalReceiver(QuestNetworking.QuestIdPayload.DELETE, (payload, context) -> {
            QuestRegistry.remove(payload.questId());
            PlayerLookup.all(context.server()).forEach(Starquest::sync);
        });
        // The join sync gives the player the quests and any progress kept from earlier in this
        // server run.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sync(handler.player));
    }

    // Copies: in single player the payload reaches the client unencoded, and the client clears the registry it fills.
    private static void sync(ServerPlayer player) {
        // getOrDefault leaves PROGRESS untouched for a player with no entry, who is sent an empty
        // progress map.
        ServerPlayNetworking.send(player, new QuestNetworking.SyncPayload(new LinkedHashMap<>(QuestRegistry.all()), Map.copyOf(PROGRESS.getOrDefault(player.getUUID(), Map.of()))));
    }

    /**
     * Changes the player's progress on a quest that is open: every registered requirement claimed, and
     * not claimed itself unless repeatable. A change that breaks a rule answers null and changes nothing.
     */
    private static void update(ServerPlayer player, Identifier questId, BiFunction<Quest, QuestProgress, QuestProgress> change) {
        Quest quest = QuestRegistry.get(questId);
        Map<Identifier, QuestProgress> progress = PROGRESS.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        // An id that is not in the registry is ignored without a sync.
        if (quest == null) return;
        // Aligning first lets submit index the counts by objective even when the quest gained or
        // lost objectives after the counts were stored; for example, stored [3] on a two-objective
        // quest becomes [3, 0].
        QuestProgress own = QuestProgress.alignedTo(progress.getOrDefault(questId, QuestProgress.EMPTY), quest);
        // A claimed repeatable quest passes here, and claim has reset its counts to zeros, so it
        // can be done again.
        if (own.claimed() && !quest.repeatable()) return;
        for (Identifier requirement : quest.requires()) {
            // Requirements whose quest is not registered are skipped, so they never lock the
            // quest; a registered requirement must be claimed.
            if (QuestRegistry.get(requirement) != null && !progress.getOrDefault(requirement, QuestProgress.EMPTY).claimed()) return;
        }
        // Both changes answer null only before touching the inventory, so a refused request has no
        // effect at all and no sync is sent.
        QuestProgress changed = change.apply(quest, own);
        if (changed == null) return;
        progress.put(questId, changed);
        sync(player);
    }

    /** Takes the objective's item from the inventory, up to what is still missing, and counts what it took. */
    private static QuestProgress submit(ServerPlayer player, Quest quest, QuestProgress own, int index) {
        // The pattern match checks the kind and binds the objective; an index outside 0 to size -
        // 1 is refused before get is called.
        if (index < 0 || index >= quest.objectives().size() || !(quest.objectives().get(index) instanceof SubmitItemObjective objective)) return null;
        // An item id with no registered item refuses the submit before anything is taken.
        var item = BuiltInRegistries.ITEM.get(objective.item()).orElse(null);
        if (item == null) return null;
        // missing is zero or negative once the count reaches the amount; then the loop takes
        // nothing, but the unchanged progress is still stored and synced.
        int missing = objective.amount() - own.objectiveProgress().get(index);
        Inventory inventory = player.getInventory();
        int taken = 0;
        // Slots are scanned in index order until missing is met; for example, amount 4 with count
        // 3 gives missing 1, so a slot of 3 diamonds gives 1 and keeps 2.
        for (int i = 0; i < inventory.getContainerSize() && taken < missing; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(item)) continue;
            int take = Math.min(stack.getCount(), missing - taken);
            // The stack returned by getItem is the one held in the inventory, so shrinking it
            // removes the items from the player.
            stack.shrink(take);
            taken += take;
        }
        // Only the submitted objective's entry grows, by what was taken, which may be 0; the
        // claimed flag carries over unchanged.
        List<Integer> counts = new ArrayList<>(own.objectiveProgress());
        counts.set(index, counts.get(index) + taken);
        return new QuestProgress(counts, own.claimed());
    }

    /** Gives the rewards of a complete quest and marks it claimed; a repeatable quest's counts start again from zero. */
    private static QuestProgress claim(ServerPlayer player, Quest quest, QuestProgress own) {
        // isComplete compares every aligned count with its objective's amount, so a quest with no
        // objectives can be claimed at once.
        if (!own.isComplete(quest)) return null;
        for (QuestReward reward : quest.rewards()) {
            // Reward ids without a registered item are skipped; each of the others is added as one
            // stack of its count.
            BuiltInRegistries.ITEM.get(reward.item()).ifPresent(item -> player.getInventory().add(new ItemStack(item, reward.count())));
        }
        // A repeatable quest goes back to one zero per objective while staying claimed, which
        // update lets through because of the repeatable flag; any other quest keeps its counts.
        return new QuestProgress(quest.repeatable() ? Collections.nCopies(quest.objectives().size(), 0) : own.objectiveProgress(), true);
    }
}
