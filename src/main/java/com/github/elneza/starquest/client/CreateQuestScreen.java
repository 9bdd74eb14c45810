/*
 * Edits one quest as text boxes and flag toggles and, on Save, parses the boxes back into a Quest
 * that it sends to the server. init builds one box per field from the quest it is given. The boxes
 * come in a fixed order that both the box positions and the labels drawn in extractRenderState
 * follow, and the Id box appears only for a new quest. save reads the boxes through value, id and
 * parse and shows the first rule broken as an error; otherwise it sends the quest and returns to
 * the parent screen.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.Starquest;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The form that adds or edits a quest. Lists are comma separated: requirements as quest ids,
 * objectives and rewards as an item and an amount, such as "minecraft:diamond 4, oak_log 16". An id
 * without a namespace is minecraft's for items and starquest's for quests and chapters.
 */
public class CreateQuestScreen extends Screen {
    private static final String[] FLAGS = {"Optional", "Repeatable", "Hidden"};

    private final Screen parent;
    /**
     * The grid cell the quest is saved at; save writes these into the Quest, not the x and y of
     * the quest passed in.
     */
    private final int questX;
    private final int questY;
    /** Null while the quest is new. */
    private final Identifier questId;
    /**
     * The quest whose values fill the boxes; for a new quest it is a blank one in the given
     * chapter with a book icon.
     */
    private final Quest quest;
    /** Optional, repeatable and hidden, in the order of FLAGS. */
    private final boolean[] flags;
    /**
     * Boxes by label, in insertion order: addBox places each row by the map's size, and
     * extractRenderState draws the labels in this order.
     */
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    /**
     * Set only when a save fails, and kept until a later save replaces it or the screen closes.
     */
    private Component error;

    public CreateQuestScreen(Screen parent, int x, int y, Identifier chapter) {
        // A new quest starts with no requirements, objectives or rewards, and with every flag off.
        this(parent, x, y, null, new Quest(chapter, "", "", Identifier.fromNamespaceAndPath("minecraft", "book"), x, y,
                List.of(), List.of(), List.of(), false, false, false));
    }

    public CreateQuestScreen(Screen parent, int x, int y, Identifier questId, Quest quest) {
        super(Component.literal(questId == null ? "Add Quest" : "Edit Quest"));
        this.parent = parent;
        this.questX = x;
        this.questY = y;
        this.questId = questId;
        this.quest = quest;
        this.flags = new boolean[]{quest.optional(), quest.repeatable(), quest.hidden()};
    }

    @Override
    protected void init() {
        // init can run again on the same screen, and because addBox computes each row from
        // boxes.size(), entries left from an earlier run would push the rows down.
        this.boxes.clear();
        if (this.questId == null) addBox("Id", "");
        addBox("Title", this.quest.title());
        addBox("Description", this.quest.description());
        addBox("Icon item", this.quest.icon().toString());
        addBox("Chapter", this.quest.chapter().toString());
        addBox("Requires", join(this.quest.requires(), Identifier::toString));
        // Objectives are shown as an item and an amount, the same "id amount" form that parse
        // reads back on save.
        addBox("Submit items", join(this.quest.objectives(), o -> ((SubmitItemObjective) o).item() + " " + o.requiredAmount()));
        addBox("Reward items", join(this.quest.rewards(), r -> r.item() + " " + r.count()));
        for (int i = 0; i < FLAGS.length; i++) {
            // flag is a copy made for each pass, so each button's handler toggles its own entry.
            int flag = i;
            // The buttons sit 125 px apart from x 130, at 130, 255 and 380.
            this.addRenderableWidget(Button.builder(flagLabel(flag), b -> {
                this.flags[flag] = !this.flags[flag];
                b.setMessage(flagLabel(flag));
            }).bounds(130 + i * 125, 200, 120, 18).build());
        }
        this.addRenderableWidget(Button.builder(Component.literal("Save"), b -> save()).bounds(130, 230, 120, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(255, 230, 120, 20).build());
    }

    /** The rows run down from y 24, 22 px apart; extractRenderState draws the labels beside them. */
    private void addBox(String name, String value) {
        // For example, the fourth box, with three already added, goes at y 24 + 3 * 22 = 90.
        EditBox box = new EditBox(this.font, 130, 24 + this.boxes.size() * 22, 380, 16, Component.literal(name));
        box.setValue(value);
        this.boxes.put(name, this.addRenderableWidget(box));
    }

    private Component flagLabel(int flag) {
        return Component.literal(this.flags[flag] ? "[x] " : "[ ] ").append(Component.literal(FLAGS[flag]));
    }

    private static <T> String join(List<T> values, Function<T, String> text) {
        return values.stream().map(text).collect(Collectors.joining(", "));
    }

    /**
     * The value is trimmed, so a title of only spaces counts as empty.
     */
    private String value(String name) { return this.boxes.get(name).getValue().trim(); }

    /** Null when the text is not an id. */
    private static Identifier id(String text, String namespace) {
        // A text with a colon keeps its own namespace; "oak_log" with the namespace minecraft
        // becomes "minecraft:oak_log".
        return Identifier.tryParse(text.contains(":") ? text : namespace + ":" + text);
    }

    /** Reads "id amount" entries, the amount 1 when left out; null when an entry is not an id and a whole number. */
    private static <T> List<T> parse(String text, String namespace, BiFunction<Identifier, Integer, T> entry) {
        List<T> out = new ArrayList<>();
        // For example, "minecraft:diamond 4, oak_log" gives minecraft:diamond with 4 and
        // minecraft:oak_log with 1; an empty part is skipped, so an empty box gives an empty list.
        for (String part : text.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            Identifier id = id(words[0], namespace);
            // More than two words, or an amount that is not 1 to 6 digits, rejects the whole list;
            // six digits keep parseInt within int range, and 0 is accepted.
            if (id == null || words.length > 2 || words.length == 2 && !words[1].matches("\\d{1,6}")) return null;
            out.add(entry.apply(id, words.length == 2 ? Integer.parseInt(words[1]) : 1));
        }
        return out;
    }

    private void save() {
        // An existing quest keeps its id, since the Id box exists only for a new one.
        Identifier id = this.questId != null ? this.questId : id(value("Id"), Starquest.MOD_ID);
        Identifier icon = id(value("Icon item"), "minecraft");
        Identifier chapter = id(value("Chapter"), Starquest.MOD_ID);
        List<Identifier> requires = parse(value("Requires"), Starquest.MOD_ID, (requirement, amount) -> requirement);
        List<QuestObjective> objectives = parse(value("Submit items"), "minecraft", SubmitItemObjective::new);
        List<QuestReward> rewards = parse(value("Reward items"), "minecraft", QuestReward::new);
        // The checks run in order and only the first failure is shown. The duplicate check applies
        // only to new quests, so an edit replaces its quest under the same id. An invalid Id text
        // makes id null; get finds nothing for it, and the last check reports it.
        String error = null;
        if (this.questId == null && value("Id").isEmpty()) error = "The quest needs an id.";
        else if (this.questId == null && QuestRegistry.get(id) != null) error = "A quest has that id already.";
        else if (value("Title").isEmpty()) error = "The quest needs a title.";
        else if (id == null || icon == null || chapter == null || requires == null || objectives == null || rewards == null) error = "An id or an amount is not valid.";
        if (error != null) {
            this.error = Component.literal(error);
            return;
        }
        // The quest is only sent here; the server puts it in its registry and syncs it back.
        QuestNetworking.requestSaveQuest(id, new Quest(chapter, value("Title"), value("Description"), icon, this.questX, this.questY,
                requires, objectives, rewards, this.flags[0], this.flags[1], this.flags[2]));
        onClose();
    }

    @Override
    public void onClose() { this.minecraft.setScreenAndShow(this.parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xC0101018);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        // Labels start at y 28, 4 px below each box's top at 24, and step by 22 like the rows, so
        // each sits beside its box.
        int y = 28;
        for (String name : this.boxes.keySet()) {
            graphics.text(this.font, Component.literal(name), 20, y, 0xFFE0E0E0, false);
            y += 22;
        }
        if (this.error != null) graphics.text(this.font, this.error, 130, 258, 0xFFE08080, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
