/*
 * Declares the mod's payload types with their codecs, and helpers that send the editing requests.
 * Client requests carry a quest id, an objective index or a whole quest; the server's only packet
 * is SyncPayload. registerPayloads must run before any receiver is registered or any packet is
 * sent, so Starquest.onInitialize calls it first. writeQuest and readQuest share one field order,
 * used by both the save request and the sync, so a change to one must be made to the other.
 */
package com.github.elneza.starquest.network;

import com.github.elneza.starquest.Starquest;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The mod's packets. The client asks the server to submit, claim, reset, save or delete, and the
 * server answers with a sync of the quests and the player's progress.
 */
public final class QuestNetworking {
    public static void registerPayloads() {
        // Five types go from client to server and one, the sync, from server to client; claim and
        // delete share QuestIdPayload, but each needs its own codec.
        PayloadTypeRegistry.playC2S().register(SubmitTaskPayload.TYPE, SubmitTaskPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(QuestIdPayload.CLAIM, QuestIdPayload.codec(QuestIdPayload.CLAIM));
        PayloadTypeRegistry.playC2S().register(QuestIdPayload.DELETE, QuestIdPayload.codec(QuestIdPayload.DELETE));
        PayloadTypeRegistry.playC2S().register(ResetProgressPayload.TYPE, ResetProgressPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveQuestPayload.TYPE, SaveQuestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPayload.TYPE, SyncPayload.CODEC);
    }

    /** Saves a new quest, or replaces the one with that id. */
    public static void requestSaveQuest(Identifier questId, Quest quest) {
        ClientPlayNetworking.send(new SaveQuestPayload(questId, quest));
    }

    public static void requestDeleteQuest(Identifier questId) {
        ClientPlayNetworking.send(new QuestIdPayload(QuestIdPayload.DELETE, questId));
    }

    /**
     * Each type's id is the given path in the starquest namespace, such as starquest:claim.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(Starquest.MOD_ID, path));
    }

    private static void writeQuest(FriendlyByteBuf buf, Quest quest) {
        // The field order is chapter, title, description, icon, x and y, then the three lists,
        // then the optional, repeatable and hidden flags.
        buf.writeIdentifier(quest.chapter()).writeUtf(quest.title()).writeUtf(quest.description()).writeIdentifier(quest.icon());
        buf.writeVarInt(quest.x()).writeVarInt(quest.y());
        // Each list is written as its size followed by its entries, which readList reads back into
        // a list.
        buf.writeCollection(quest.requires(), FriendlyByteBuf::writeIdentifier);
        // SubmitItemObjective is the only kind of objective.
        buf.writeCollection(quest.objectives(), (b, objective) -> b.writeIdentifier(((SubmitItemObjective) objective).item()).writeVarInt(objective.requiredAmount()));
        buf.writeCollection(quest.rewards(), (b, reward) -> b.writeIdentifier(reward.item()).writeVarInt(reward.count()));
        buf.writeBoolean(quest.optional()).writeBoolean(quest.repeatable()).writeBoolean(quest.hidden());
    }

    // Arguments are evaluated left to right, so this reads the fields in the order writeQuest wrote them.
    private static Quest readQuest(FriendlyByteBuf buf) {
        return new Quest(buf.readIdentifier(), buf.readUtf(), buf.readUtf(), buf.readIdentifier(), buf.readVarInt(), buf.readVarInt(),
                buf.readList(FriendlyByteBuf::readIdentifier),
                buf.readList(b -> new SubmitItemObjective(b.readIdentifier(), b.readVarInt())),
                buf.readList(b -> new QuestReward(b.readIdentifier(), b.readVarInt())),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    public record SubmitTaskPayload(Identifier questId, int objectiveIndex) implements CustomPacketPayload {
        /**
         * The index travels as a varint, so any int goes through, and the server checks its range.
         */
        public static final Type<SubmitTaskPayload> TYPE = payloadType("submit_task");
        public static final StreamCodec<FriendlyByteBuf, SubmitTaskPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeIdentifier(p.questId).writeVarInt(p.objectiveIndex), buf -> new SubmitTaskPayload(buf.readIdentifier(), buf.readVarInt()));

        @Override
        public Type<SubmitTaskPayload> type() { return TYPE; }
    }

    /** A request about one quest, a claim or a delete, told apart by its type. */
    public record QuestIdPayload(Type<QuestIdPayload> type, Identifier questId) implements CustomPacketPayload {
        /**
         * The type is not written to the buffer; each codec fixes it when reading, so a payload
         * received as CLAIM always has the type CLAIM. The record's type component also serves as
         * its type() method.
         */
        public static final Type<QuestIdPayload> CLAIM = payloadType("claim");
        public static final Type<QuestIdPayload> DELETE = payloadType("delete_quest");

        private static StreamCodec<FriendlyByteBuf, QuestIdPayload> codec(Type<QuestIdPayload> type) {
            return StreamCodec.of((buf, p) -> buf.writeIdentifier(p.questId), buf -> new QuestIdPayload(type, buf.readIdentifier()));
        }
    }

    public record ResetProgressPayload() implements CustomPacketPayload {
        public static final Type<ResetProgressPayload> TYPE = payloadType("reset_progress");
        /**
         * With no fields, the writer writes nothing and the reader builds a new empty record; the
         * type alone carries the request.
         */
        public static final StreamCodec<FriendlyByteBuf, ResetProgressPayload> CODEC = StreamCodec.of((buf, p) -> { }, buf -> new ResetProgressPayload());

        @Override
        public Type<ResetProgressPayload> type() { return TYPE; }
    }

    public record SaveQuestPayload(Identifier questId, Quest quest) implements CustomPacketPayload {
        public static final Type<SaveQuestPayload> TYPE = payloadType("save_quest");
        /**
         * The quest id comes first, then the quest's fields in writeQuest's order, and the reader
         * takes them in the same order.
         */
        public static final StreamCodec<FriendlyByteBuf, SaveQuestPayload> CODEC = StreamCodec.of(
                (buf, p) -> writeQuest(buf.writeIdentifier(p.questId), p.quest), buf -> new SaveQuestPayload(buf.readIdentifier(), readQuest(buf)));

        @Override
        public Type<SaveQuestPayload> type() { return TYPE; }
    }

    /** All quests, in registry order, and one player's progress. */
    public record SyncPayload(Map<Identifier, Quest> quests, Map<Identifier, QuestProgress> progress) implements CustomPacketPayload {
        public static final Type<SyncPayload> TYPE = payloadType("sync");
        /**
         * Each map is written as its size, then a key and a value per entry; reading into
         * LinkedHashMaps keeps the quests in the server registry's order.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncPayload> CODEC = StreamCodec.of((buf, p) -> {
            buf.writeMap(p.quests, FriendlyByteBuf::writeIdentifier, QuestNetworking::writeQuest);
            // The counts list comes before the claimed flag, and QuestProgress's arguments are
            // read left to right in that order.
            buf.writeMap(p.progress, FriendlyByteBuf::writeIdentifier, (b, progress) -> {
                b.writeCollection(progress.objectiveProgress(), FriendlyByteBuf::writeVarInt);
                b.writeBoolean(progress.claimed());
            });
        }, buf -> new SyncPayload(buf.readMap(LinkedHashMap::new, FriendlyByteBuf::readIdentifier, QuestNetworking::readQuest),
                buf.readMap(LinkedHashMap::new, FriendlyByteBuf::readIdentifier, b -> new QuestProgress(b.readList(FriendlyByteBuf::readVarInt), b.readBoolean()))));

        @Override
        public Type<SyncPayload> type() { return TYPE; }
    }
}
