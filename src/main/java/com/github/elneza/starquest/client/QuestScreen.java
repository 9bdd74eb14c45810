/*
 * Draws a pannable, zoomable graph of the quests in one chapter at a time, with a chapter sidebar
 * on the left, elbow connectors from each quest to its visible prerequisites, and nodes whose
 * colour and shape come from client-side progress. Each frame, extractRenderState works out the
 * hovered quest, draws the nodes and then the hover panel. The panel records its own bounds and
 * every clickable button rectangle, and the mouse handlers hit-test against those records, so a
 * click acts on what the last frame showed. Edit mode shows a grid, reveals hidden quests and
 * opens a right-click menu that hands off to CreateQuestScreen or to network requests. Left-drag
 * pans the view and the scroll wheel zooms around the cursor.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class QuestScreen extends Screen {
    /**
     * Side length in pixels of a square node. Circles and diamonds use half of it (12) as their
     * radius, and every border adds 2 pixels on each side.
     */
    private static final int NODE_SIZE = 24;
    /**
     * Width of the hover panel; text wraps at 16 less (184) to leave 8 pixels of padding on each
     * side.
     */
    private static final int PANEL_WIDTH = 200;
    /**
     * Width of the chapter strip. The graph is clipped to the right of it, and left clicks inside
     * it never reach nodes.
     */
    private static final int SIDEBAR_WIDTH = 28;
    /**
     * Opaque ARGB fill colours, one per QuestState; COLOR_OPTIONAL replaces the available colour
     * for optional quests.
     */
    private static final int COLOR_LOCKED = 0xFF3A3A3A;
    private static final int COLOR_AVAILABLE = 0xFFD8B400;
    private static final int COLOR_COMPLETE = 0xFF3CB043;
    private static final int COLOR_CLAIMED = 0xFF5B8DEF;
    private static final int COLOR_LINE = 0xFF555555;
    private static final int COLOR_OPTIONAL = 0xFF8A4FBD;
    /**
     * Context menu geometry, shared by drawContextMenu and getHoveredMenuOptionIndex, so both must
     * agree on it.
     */
    private static final int MENU_WIDTH = 130;
    private static final int ITEM_HEIGHT = 18;

    /**
     * Screen position of grid coordinate (0,0). A node's screen position is the pan plus its grid
     * coordinate times zoom.
     */
    private double panX;
    private double panY;
    /**
     * Pixels per grid unit, kept between 32 and 160 by mouseScrolled.
     */
    private double zoom = 64.0;
    /**
     * Quest last clicked, drawn with a white border; cleared by Escape or when that quest is
     * removed.
     */
    private Identifier selected;
    private boolean editMode = false;

    /**
     * The menu is anchored at the right-click point. A null target means empty space was clicked,
     * which selects the add/reset options instead of edit/remove.
     */
    private boolean showContextMenu = false;
    private double contextMenuX;
    private double contextMenuY;
    private Identifier contextTargetQuestId = null;

    /**
     * Recomputed every frame. The last* fields remember the previous frame's panel as {x, y,
     * width, height}, so the panel stays open while the mouse travels from the node onto it.
     */
    private Identifier hoveredQuestId = null;
    private Identifier lastHoveredQuestId = null;
    private int[] lastTooltipBounds = null;

    /**
     * The sentinel Integer.MIN_VALUE means no action button was drawn this frame. -1 marks the
     * claim button, and 0 or more is the index of the objective whose submit button was drawn.
     * mouseDragged reads the sentinel to block panning while a button is shown. activeButtons holds
     * every button drawn this frame as {x, y, width, height, index}.
     */
    private int activeButtonObjectiveIndex = Integer.MIN_VALUE;
    private final List<int[]> activeButtons = new ArrayList<>();
    /**
     * True only if the latest frame drew at least one button; mouseClicked requires it before
     * acting on activeButtons.
     */
    private boolean activeButtonVisible = false;

    /**
     * Only quests whose chapter equals this one are drawn, hovered or clickable.
     */
    private Identifier currentChapter = Quest.DEFAULT_CHAPTER;

    private Button editModeButton;

    public QuestScreen() {
        super(Component.translatable("starquest.screen.title"));
    }

    @Override
    protected void init() {
        // Centres the grid origin in the area right of the sidebar; for example, a width of 428
        // gives panX = 400 / 2 + 28 = 228.
        this.panX = (this.width - SIDEBAR_WIDTH) / 2.0 + SIDEBAR_WIDTH;
        this.panY = this.height / 2.0;
        // The toggle flips editMode and relabels itself so the label always names the current
        // mode.
        this.editModeButton = Button.builder(editModeLabel(), b -> {
            this.editMode = !this.editMode;
            b.setMessage(editModeLabel());
        }).bounds(this.width - 90, 6, 84, 18).build();
        this.addRenderableWidget(this.editModeButton);
    }

    private Component editModeLabel() {
        return Component.translatable(this.editMode ? "starquest.screen.mode.edit" : "starquest.screen.mode.play");
    }

    /**
     * Distinct chapters sorted by their string form, so the sidebar order is stable and duplicates
     * collapse. With no quests registered, the default chapter is returned alone, so the sidebar
     * is never empty. drawSidebar and mouseClicked both index slots by this list.
     */
    private List<Identifier> chapterIds() {
        TreeSet<Identifier> ids = new TreeSet<>(Comparator.comparing(Identifier::toString));
        for (Quest q : QuestRegistry.all().values()) ids.add(q.chapter());
        if (ids.isEmpty()) ids.add(Quest.DEFAULT_CHAPTER);
        return new ArrayList<>(ids);
    }

    /**
     * Uses only the path. It splits on underscores and slashes, skips empty pieces and capitalises
     * each piece's first letter; "main_story/act_one" becomes "Main Story Act One".
     */
    private static String prettyChapterName(Identifier id) {
        String path = id.getPath();
        String[] parts = path.split("[_/]");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    /**
     * Edit mode shows everything, and a quest that is not hidden is always shown. A hidden quest
     * appears only once every required quest exists in the registry and is claimed in client
     * progress; a hidden quest with no requirements passes the loop and is shown.
     */
    private boolean isQuestVisible(Identifier id, Quest quest) {
        if (this.editMode) return true;
        if (!quest.hidden()) return true;
        for (Identifier reqId : quest.requires()) {
            Quest reqQuest = QuestRegistry.get(reqId);
            if (reqQuest == null) return false;
            QuestProgress p = QuestProgress.alignedTo(ClientQuestData.progressFor(reqId), reqQuest);
            if (!p.claimed()) return false;
        }
        return true;
    }

    /**
     * A LinkedHashMap keeps registry order, which sets the draw order and so which overlapping
     * node is drawn on top.
     */
    private Map<Identifier, Quest> visibleQuestsInChapter() {
        Map<Identifier, Quest> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Quest> e : QuestRegistry.all().entrySet()) {
            if (!Objects.equals(e.getValue().chapter(), this.currentChapter)) continue;
            if (!isQuestVisible(e.getKey(), e.getValue())) continue;
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Translucent dark backdrop over the whole screen, drawn first so everything else sits on
        // it.
        graphics.fill(0, 0, this.width, this.height, 0xC0101018);
        drawSidebar(graphics, mouseX, mouseY);

        Map<Identifier, Quest> quests = visibleQuestsInChapter();
        // The scissor clips the grid and connectors to the graph area. Nodes and the panel are
        // drawn after it is disabled, so they are not clipped.
        graphics.enableScissor(SIDEBAR_WIDTH, 0, this.width, this.height);

        if (this.editMode) {
            drawGrid(graphics);
        }

        for (Quest quest : quests.values()) {
            int x2 = nodeScreenX(quest);
            int y2 = nodeScreenY(quest);
            // A line is drawn only when the prerequisite is also visible in this chapter; a hidden
            // or cross-chapter prerequisite gets no connector.
            for (Identifier requirement : quest.requires()) {
                Quest required = quests.get(requirement);
                if (required == null) continue;
                drawConnector(graphics, nodeScreenX(required), nodeScreenY(required), x2, y2);
            }
        }
        graphics.disableScissor();

        this.hoveredQuestId = null;
        // If the mouse is inside last frame's panel, its quest stays hovered, so the mouse can
        // reach the panel's buttons even when it has left the node.
        if (this.lastHoveredQuestId != null && this.lastTooltipBounds != null) {
            if (mouseX >= this.lastTooltipBounds[0] && mouseX <= this.lastTooltipBounds[0] + this.lastTooltipBounds[2] &&
                    mouseY >= this.lastTooltipBounds[1] && mouseY <= this.lastTooltipBounds[1] + this.lastTooltipBounds[3]) {
                this.hoveredQuestId = this.lastHoveredQuestId;
            }
        }

        if (this.hoveredQuestId == null) {
            // The hover box extends 15 pixels from the centre, 3 more than the node. Later entries
            // overwrite earlier ones, so the node drawn last, which sits on top, wins.
            int hit = NODE_SIZE / 2 + 3;
            for (Map.Entry<Identifier, Quest> entry : quests.entrySet()) {
                Quest quest = entry.getValue();
                int cx = nodeScreenX(quest);
                int cy = nodeScreenY(quest);
                if (mouseX >= cx - hit && mouseX <= cx + hit && mouseY >= cy - hit && mouseY <= cy + hit) {
                    this.hoveredQuestId = entry.getKey();
                }
            }
        }

        // Nodes are drawn after the connectors so the lines pass underneath them.
        for (Map.Entry<Identifier, Quest> entry : quests.entrySet()) {
            drawNode(graphics, entry.getKey(), entry.getValue());
        }

        if (this.showContextMenu) {
            drawContextMenu(graphics, mouseX, mouseY);
        }

        // Reset before drawHoverPreview so that a button drawn in an earlier frame is never
        // clickable.
        this.activeButtonVisible = false;
        this.activeButtons.clear();
        this.activeButtonObjectiveIndex = Integer.MIN_VALUE;

        // The panel is suppressed while the context menu is open. Clearing the remembered bounds
        // in the else branch stops a stale panel from capturing the hover next frame.
        if (this.hoveredQuestId != null && !this.showContextMenu) {
            Quest q = QuestRegistry.get(this.hoveredQuestId);
            if (q != null) {
                drawHoverPreview(graphics, this.hoveredQuestId, q);
                this.lastHoveredQuestId = this.hoveredQuestId;
            }
        } else {
            this.lastHoveredQuestId = null;
            this.lastTooltipBounds = null;
        }

        // The base screen draws the widgets, including the mode toggle, last so they sit on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawGrid(GuiGraphicsExtractor graphics) {
        // One grid cell per grid unit at the current zoom.
        int gridSize = (int) this.zoom;
        if (gridSize < 4) return;
        // The modulo lines the grid up with the world origin, which moves with the pan. The loops
        // start one cell earlier because Java's % keeps the sign of panX, so the remainder can be
        // negative. Example: panX 100, zoom 64 gives 36, so lines fall at 36 and 100, through the
        // centres of the nodes at x -1 and 0.
        int startX = (int) (this.panX % gridSize);
        int startY = (int) (this.panY % gridSize);
        // Vertical lines are drawn across the full width; any part over the sidebar is cut off by
        // the caller's scissor.
        for (int x = startX - gridSize; x < this.width; x += gridSize) {
            graphics.fill(x, 0, x + 1, this.height, 0x20FFFFFF);
        }
        for (int y = startY - gridSize; y < this.height; y += gridSize) {
            graphics.fill(SIDEBAR_WIDTH, y, this.width, y + 1, 0x20FFFFFF);
        }
    }

    /**
     * Each chapter gets a 22-pixel slot every 24 pixels, starting at y 6; the selected slot is
     * brightest and the hovered slot lighter. mouseClicked repeats this geometry to map a click to
     * a chapter.
     */
    private void drawSidebar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.fill(0, 0, SIDEBAR_WIDTH, this.height, 0xF0202030);
        List<Identifier> chapters = chapterIds();
        int y = 6;
        for (Identifier cid : chapters) {
            boolean selected = cid.equals(this.currentChapter);
            boolean hovered = mouseX < SIDEBAR_WIDTH && mouseY >= y && mouseY < y + 22;
            int bg = selected ? 0xFF505080 : (hovered ? 0xFF353548 : 0xFF252535);
            graphics.fill(3, y, SIDEBAR_WIDTH - 3, y + 22, bg);

            // The chapter's icon is the icon of its first quest; an unknown item id draws no icon.
            Quest iconSource = firstQuestInChapter(cid);
            if (iconSource != null) {
                var icon = BuiltInRegistries.ITEM.get(iconSource.icon());
                if (icon.isPresent()) {
                    graphics.item(new ItemStack(icon.get()), 8, y + 3);
                }
            }
            y += 24;
        }
        // Chapter name label beside the hovered sidebar entry
        int ty = 6;
        for (Identifier cid : chapters) {
            if (mouseX < SIDEBAR_WIDTH && mouseY >= ty && mouseY < ty + 22) {
                graphics.text(this.font, Component.literal(prettyChapterName(cid)), SIDEBAR_WIDTH + 4, ty + 4, 0xFFFFFFFF, true);
                break;
            }
            ty += 24;
        }
    }

    /**
     * First match in registry order, or null when no quest uses the chapter.
     */
    private Quest firstQuestInChapter(Identifier chapter) {
        for (Quest q : QuestRegistry.all().values()) {
            if (Objects.equals(q.chapter(), chapter)) return q;
        }
        return null;
    }

    /**
     * Example: panX 228, quest x 2, zoom 64 gives 228 + 128 = 356; the result is truncated toward
     * zero.
     */
    private int nodeScreenX(Quest quest) { return (int) (this.panX + quest.x() * this.zoom); }
    private int nodeScreenY(Quest quest) { return (int) (this.panY + quest.y() * this.zoom); }

    /**
     * Draws an elbow: a horizontal run from the parent to the midpoint x, a vertical run at that
     * x, then a horizontal run into the child, each 2 pixels thick. For (100,50) to (200,90), the
     * vertical run is at x 150.
     */
    private void drawConnector(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        int midX = (x1 + x2) / 2;
        graphics.fill(Math.min(x1, midX), y1 - 1, Math.max(x1, midX), y1 + 1, COLOR_LINE);
        graphics.fill(midX - 1, Math.min(y1, y2), midX + 1, Math.max(y1, y2), COLOR_LINE);
        graphics.fill(Math.min(midX, x2), y2 - 1, Math.max(midX, x2), y2 + 1, COLOR_LINE);
    }

    /**
     * Checks run in priority order. A claimed non-repeatable quest is CLAIMED. Complete progress
     * gives COMPLETE even if prerequisites are unmet. A claimed repeatable quest falls through to
     * the later checks.
     */
    private QuestState stateOf(Identifier id, Quest quest) {
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(id), quest);
        if (progress.claimed() && !quest.repeatable()) return QuestState.CLAIMED;
        if (progress.isComplete(quest)) return QuestState.COMPLETE;
        if (prerequisitesMet(quest)) return QuestState.AVAILABLE;
        return QuestState.LOCKED;
    }

    /**
     * A requirement missing from the registry is skipped and so counts as met, whereas
     * isQuestVisible hides a hidden quest in that case. The claimed flag is read from the raw
     * client progress.
     */
    private boolean prerequisitesMet(Quest quest) {
        for (Identifier requirement : quest.requires()) {
            Quest reqQuest = QuestRegistry.get(requirement);
            if (reqQuest == null) continue;
            if (!ClientQuestData.progressFor(requirement).claimed()) return false;
        }
        return true;
    }

    /**
     * Shape comes from the quest: optional quests are diamonds, quests with no requirements are
     * circles, and the rest are squares. Each shape is drawn twice, first 2 pixels larger in the
     * border colour and then in the state colour.
     */
    private void drawNode(GuiGraphicsExtractor graphics, Identifier id, Quest quest) {
        int cx = nodeScreenX(quest);
        int cy = nodeScreenY(quest);
        int x = cx - NODE_SIZE / 2;
        int y = cy - NODE_SIZE / 2;
        QuestState state = stateOf(id, quest);
        int color = switch (state) {
            case LOCKED -> COLOR_LOCKED;
            case AVAILABLE -> COLOR_AVAILABLE;
            case COMPLETE -> COLOR_COMPLETE;
            case CLAIMED -> COLOR_CLAIMED;
        };
        if (quest.optional() && state == QuestState.AVAILABLE) color = COLOR_OPTIONAL;

        boolean isSelected = id.equals(this.selected);
        boolean isHovered = id.equals(this.hoveredQuestId);
        // White marks the selected quest, light grey the hovered one, and black any other.
        int borderColor = isSelected ? 0xFFFFFFFF : (isHovered ? 0xFFCCCCCC : 0xFF000000);

        boolean isRoot = quest.requires().isEmpty();
        if (quest.optional()) {
            fillDiamond(graphics, cx, cy, NODE_SIZE / 2 + 2, borderColor);
            fillDiamond(graphics, cx, cy, NODE_SIZE / 2, color);
        } else if (isRoot) {
            fillCircle(graphics, cx, cy, NODE_SIZE / 2 + 2, borderColor);
            fillCircle(graphics, cx, cy, NODE_SIZE / 2, color);
        } else {
            graphics.fill(x - 2, y - 2, x + NODE_SIZE + 2, y + NODE_SIZE + 2, borderColor);
            graphics.fill(x, y, x + NODE_SIZE, y + NODE_SIZE, color);
        }

        var icon = BuiltInRegistries.ITEM.get(quest.icon());
        if (icon.isPresent()) {
            // The 16-pixel item sits 4 pixels inside the node square, centring it in the 24-pixel
            // node.
            graphics.item(new ItemStack(icon.get()), x + 4, y + 4);
        }
    }

    /**
     * Each row's half-width is half minus the row's distance from the centre. With half 14, the
     * middle row is 29 pixels wide and the top and bottom rows are 1 pixel wide.
     */
    private void fillDiamond(GuiGraphicsExtractor g, int cx, int cy, int half, int color) {
        for (int dy = -half; dy <= half; dy++) {
            int w = half - Math.abs(dy);
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    /**
     * Each row's half-width is the circle's chord, sqrt(r² − dy²), truncated; with r 12, the row
     * at dy 12 is 1 pixel wide.
     */
    private void fillCircle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        int r2 = r * r;
        for (int dy = -r; dy <= r; dy++) {
            int w = (int) Math.sqrt(r2 - dy * dy);
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    /**
     * The height is measured in a first pass that repeats the drawing pass's wrapping and spacing
     * step for step, so any spacing change must be made in both passes. The box goes 10 pixels
     * right of the node, flips left if it would overflow, and is clamped vertically. Its bounds
     * and button rectangles are recorded for the mouse handlers.
     */
    private void drawHoverPreview(GuiGraphicsExtractor graphics, Identifier id, Quest quest) {
        QuestState state = stateOf(id, quest);
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(id), quest);
        int wrapWidth = PANEL_WIDTH - 16;
        int lineHeight = 10;
        int padding = 8;
        // Bold title lines plus a 2-pixel gap, mirroring the drawing pass.
        int contentHeight = this.font.split(Component.literal(quest.title()).withStyle(s -> s.withBold(true)), wrapWidth).size() * lineHeight + 2;
        if (quest.optional() || quest.repeatable()) contentHeight += lineHeight + 2;
        if (!quest.description().isEmpty()) {
            contentHeight += this.font.split(Component.literal(quest.description()), wrapWidth).size() * lineHeight + 6;
        }
        // Height of the objectives heading row.
        contentHeight += 12;
        List<QuestObjective> objectives = quest.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            QuestObjective objective = objectives.get(i);
            // When the progress list is shorter than the objective list, missing entries count as
            // 0.
            int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
            boolean done = have >= objective.requiredAmount();
            Component line = Component.literal(done ? "\u2714 " : "- ")
                    .append(objective.describe())
                    .append(Component.literal(" (" + Math.min(have, objective.requiredAmount()) + "/" + objective.requiredAmount() + ")"));
            contentHeight += this.font.split(line, wrapWidth).size() * lineHeight;
            // A submit button takes 14 pixels plus a 4-pixel gap.
            if (objective.isSubmitTask() && !done && state != QuestState.CLAIMED) contentHeight += 18;
        }
        // 6-pixel gap plus the 12-pixel rewards heading.
        contentHeight += 18;
        for (QuestReward reward : quest.rewards()) {
            contentHeight += this.font.split(reward.describe(), wrapWidth).size() * lineHeight;
        }
        contentHeight += 6;
        // 20 pixels reserve room for the claim button; a claimed or locked status line takes 12.
        boolean showClaim = state == QuestState.COMPLETE;
        if (showClaim) contentHeight += 20;
        else if (state == QuestState.CLAIMED && !quest.repeatable()) contentHeight += 12;
        else if (state == QuestState.LOCKED) contentHeight += 12;

        int boxW = PANEL_WIDTH;
        int boxH = contentHeight + padding * 2;
        int nx = nodeScreenX(quest);
        int ny = nodeScreenY(quest);
        // Example: node centre 356 gives tx 378. If 378 + 200 passes width − 4, the box moves left
        // to 356 − 12 − 10 − 200 = 134.
        int tx = nx + NODE_SIZE / 2 + 10;
        int ty = ny - boxH / 2;
        if (tx + boxW > this.width - 4) tx = nx - NODE_SIZE / 2 - 10 - boxW;
        if (ty < 4) ty = 4;
        if (ty + boxH > this.height - 4) ty = this.height - boxH - 4;

        // Read next frame by extractRenderState for hover and by mouseClicked to swallow clicks on
        // the panel.
        this.lastTooltipBounds = new int[]{tx, ty, boxW, boxH};
        graphics.fill(tx - 2, ty - 2, tx + boxW + 2, ty + boxH + 2, 0xFF808080);
        graphics.fill(tx - 1, ty - 1, tx + boxW + 1, ty + boxH + 1, 0xFF000000);
        graphics.fill(tx, ty, tx + boxW, ty + boxH, 0xFF1A1A1A);

        int textX = tx + padding;
        int textY = ty + padding;
        for (FormattedCharSequence line : this.font.split(
                Component.literal(quest.title()).withStyle(s -> s.withBold(true)), wrapWidth)) {
            graphics.text(this.font, line, textX, textY, 0xFFFFFFFF, false);
            textY += lineHeight;
        }
        textY += 2;
        if (quest.optional() || quest.repeatable()) {
            StringBuilder tags = new StringBuilder();
            if (quest.optional()) tags.append("[Optional] ");
            if (quest.repeatable()) tags.append("[Repeatable]");
            // Trim removes the trailing space when only the optional tag is present.
            graphics.text(this.font, Component.literal(tags.toString().trim()), textX, textY, 0xFFB080FF, false);
            textY += lineHeight + 2;
        }
        if (!quest.description().isEmpty()) {
            for (FormattedCharSequence line : this.font.split(Component.literal(quest.description()), wrapWidth)) {
                graphics.text(this.font, line, textX, textY, 0xFFC8C8C8, false);
                textY += lineHeight;
            }
            textY += 6;
        }

        graphics.text(this.font, Component.translatable("starquest.screen.objectives"), textX, textY, 0xFFE0E0E0, false);
        textY += 12;
        for (int i = 0; i < objectives.size(); i++) {
            QuestObjective objective = objectives.get(i);
            int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
            boolean done = have >= objective.requiredAmount();
            Component line = Component.literal(done ? "\u2714 " : "- ")
                    .append(objective.describe())
                    .append(Component.literal(" (" + Math.min(have, objective.requiredAmount()) + "/" + objective.requiredAmount() + ")"));
            for (FormattedCharSequence wrapped : this.font.split(line, wrapWidth)) {
                graphics.text(this.font, wrapped, textX, textY, done ? 0xFF70E070 : 0xFFB0B0B0, false);
                textY += lineHeight;
            }
            // Same condition as the measuring pass. The button is recorded whether or not the
            // items are on hand; its colour only shows that.
            if (objective.isSubmitTask() && !done && state != QuestState.CLAIMED) {
                int buttonY = textY;
                int buttonX = textX;
                int buttonW = wrapWidth;
                int buttonH = 14;
                boolean haveItems = hasItemsOnClient(objective);
                int btnColor = haveItems ? 0xFF7A4DBF : COLOR_LOCKED;
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, btnColor);
                graphics.centeredText(this.font, Component.translatable("starquest.screen.submit"), buttonX + buttonW / 2, buttonY + 3, 0xFFFFFFFF);
                this.activeButtons.add(new int[]{buttonX, buttonY, buttonW, buttonH, i});
                // This field keeps only the latest button's index; mouseDragged only checks that
                // it is no longer the sentinel.
                this.activeButtonObjectiveIndex = i;
                this.activeButtonVisible = true;
                textY += buttonH + 4;
            }
        }

        textY += 6;
        graphics.text(this.font, Component.translatable("starquest.screen.rewards"), textX, textY, 0xFFE0E0E0, false);
        textY += 12;
        for (QuestReward reward : quest.rewards()) {
            for (FormattedCharSequence wrapped : this.font.split(reward.describe(), wrapWidth)) {
                graphics.text(this.font, wrapped, textX, textY, 0xFFB0B0FF, false);
                textY += lineHeight;
            }
        }
        textY += 6;
        // The claim button spans the panel's inner width and is recorded with index −1.
        if (state == QuestState.COMPLETE) {
            int buttonY = textY;
            int buttonX = tx + padding;
            int buttonW = boxW - padding * 2;
            int buttonH = 14;
            graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, COLOR_COMPLETE);
            graphics.centeredText(this.font, Component.translatable("starquest.screen.claim"), buttonX + buttonW / 2, buttonY + 3, 0xFF102010);
            this.activeButtons.add(new int[]{buttonX, buttonY, buttonW, buttonH, -1});
            this.activeButtonObjectiveIndex = -1;
            this.activeButtonVisible = true;
        } else if (state == QuestState.CLAIMED && !quest.repeatable()) {
            graphics.text(this.font, Component.translatable("starquest.screen.claimed"), textX, textY, 0xFF9090FF, false);
        } else if (state == QuestState.LOCKED) {
            graphics.text(this.font, Component.translatable("starquest.screen.locked"), textX, textY, 0xFFE08080, false);
        }
    }

    /**
     * Adds up the counts of every inventory stack of the objective's item and compares the total
     * with the objective's amount. Three stacks of 20 against an amount of 50 give 60, so the
     * check passes. Any objective that is not a SubmitItemObjective returns false.
     */
    private boolean hasItemsOnClient(QuestObjective objective) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return false;
        if (objective instanceof SubmitItemObjective submit) {
            var holder = BuiltInRegistries.ITEM.get(submit.item()).orElse(null);
            if (holder == null) return false;
            int have = 0;
            for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
                ItemStack s = mc.player.getInventory().getItem(i);
                if (s.is(holder)) have += s.getCount();
            }
            return have >= submit.amount();
        }
        return false;
    }

    /**
     * Draws only in edit mode. Both variants have two rows, whose order must match the index
     * handling in mouseClicked.
     */
    private void drawContextMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!this.editMode) return;
        int x = (int) this.contextMenuX;
        int y = (int) this.contextMenuY;
        List<String> options = this.contextTargetQuestId == null
                ? List.of("Add Quest", "Reset All Progress")
                : List.of("Edit Quest", "Remove Quest");
        int menuHeight = options.size() * ITEM_HEIGHT;
        graphics.fill(x - 1, y - 1, x + MENU_WIDTH + 1, y + menuHeight + 1, 0xFFFFFFFF);
        graphics.fill(x, y, x + MENU_WIDTH, y + menuHeight, 0xFF202020);
        for (int i = 0; i < options.size(); i++) {
            int itemY = y + i * ITEM_HEIGHT;
            boolean hov = mouseX >= x && mouseX <= x + MENU_WIDTH && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            if (hov) graphics.fill(x, itemY, x + MENU_WIDTH, itemY + ITEM_HEIGHT, 0xFFA0A0A0);
            graphics.text(this.font, Component.literal(options.get(i)), x + 6, itemY + 5, hov ? 0xFFFFFF00 : 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Sidebar clicks
        if (event.button() == 0 && event.x() < SIDEBAR_WIDTH) {
            // Must match drawSidebar's slot geometry. Switching chapter drops the remembered panel
            // so it cannot linger over the new chapter.
            int y = 6;
            for (Identifier cid : chapterIds()) {
                if (event.y() >= y && event.y() < y + 22) {
                    this.currentChapter = cid;
                    this.lastHoveredQuestId = null;
                    this.lastTooltipBounds = null;
                    return true;
                }
                y += 24;
            }
            return true; // swallow sidebar clicks
        }

        // The button regions were recorded during the last render, so the hit test matches what is
        // on screen. Edges are inclusive.
        for (int[] button : this.activeButtons) {
            if (event.button() == 0 && this.activeButtonVisible
                    && event.x() >= button[0] && event.x() <= button[0] + button[2]
                    && event.y() >= button[1] && event.y() <= button[1] + button[3]) {
                // The action targets the quest whose panel drew the button; index 0 or more
                // submits that objective, and −1 claims.
                if (this.hoveredQuestId != null) {
                    if (button[4] >= 0) {
                        StarquestClient.requestSubmitTask(this.hoveredQuestId, button[4]);
                    } else {
                        StarquestClient.requestClaim(this.hoveredQuestId);
                    }
                }
                return true;
            }
        }

        // Left clicks on the panel outside its buttons are consumed so they cannot select nodes
        // beneath it.
        if (event.button() == 0 && this.hoveredQuestId != null && this.lastTooltipBounds != null) {
            if (event.x() >= this.lastTooltipBounds[0] && event.x() <= this.lastTooltipBounds[0] + this.lastTooltipBounds[2] &&
                    event.y() >= this.lastTooltipBounds[1] && event.y() <= this.lastTooltipBounds[1] + this.lastTooltipBounds[3]) {
                return true;
            }
        }

        // Any left click closes the open menu, but only a click on a row runs an action.
        if (event.button() == 0 && this.showContextMenu) {
            int optionIndex = getHoveredMenuOptionIndex(event.x(), event.y());
            if (optionIndex != -1) {
                if (this.contextTargetQuestId == null) {
                    if (optionIndex == 0) onAddQuestClicked();
                    else if (optionIndex == 1) onResetProgressClicked();
                } else {
                    if (optionIndex == 0) onEditQuestClicked(this.contextTargetQuestId);
                    else if (optionIndex == 1) onRemoveQuestClicked(this.contextTargetQuestId);
                }
            }
            this.showContextMenu = false;
            return true;
        }

        if (event.button() == 0) {
            for (Map.Entry<Identifier, Quest> entry : visibleQuestsInChapter().entrySet()) {
                Quest quest = entry.getValue();
                // The click box is exactly the node square, tighter than the hover box; the first
                // match in map order wins.
                int x = nodeScreenX(quest) - NODE_SIZE / 2;
                int y = nodeScreenY(quest) - NODE_SIZE / 2;
                if (event.x() >= x && event.x() <= x + NODE_SIZE && event.y() >= y && event.y() <= y + NODE_SIZE) {
                    handleNodeClick(entry.getKey(), quest);
                    return true;
                }
            }
        } else if (event.button() == 1 && this.editMode) {
            // A right click on a node targets that quest; anywhere else opens the add/reset menu
            // at the cursor.
            this.contextTargetQuestId = null;
            for (Map.Entry<Identifier, Quest> entry : visibleQuestsInChapter().entrySet()) {
                Quest quest = entry.getValue();
                int x = nodeScreenX(quest) - NODE_SIZE / 2;
                int y = nodeScreenY(quest) - NODE_SIZE / 2;
                if (event.x() >= x && event.x() <= x + NODE_SIZE && event.y() >= y && event.y() <= y + NODE_SIZE) {
                    this.contextTargetQuestId = entry.getKey();
                    break;
                }
            }
            this.contextMenuX = event.x();
            this.contextMenuY = event.y();
            this.showContextMenu = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Clicking selects the quest. A complete quest is claimed; an available quest submits its
     * first unfinished submit objective, one per click. Locked and claimed quests are only
     * selected.
     */
    private void handleNodeClick(Identifier questId, Quest quest) {
        this.selected = questId;
        QuestState state = stateOf(questId, quest);
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(questId), quest);
        if (state == QuestState.COMPLETE) {
            StarquestClient.requestClaim(questId);
            return;
        }
        if (state != QuestState.AVAILABLE) return;
        for (int i = 0; i < quest.objectives().size(); i++) {
            QuestObjective obj = quest.objectives().get(i);
            if (obj.isSubmitTask()) {
                int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
                if (have < obj.requiredAmount()) {
                    StarquestClient.requestSubmitTask(questId, i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // 256 is GLFW's Escape key. The first press closes the menu, the next clears the
        // selection, and after that the key goes to the base screen.
        if (event.key() == 256) {
            if (this.showContextMenu) { this.showContextMenu = false; return true; }
            if (this.selected != null) { this.selected = null; return true; }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double oldZoom = this.zoom;
        // Each scroll unit changes zoom by 8, kept between 32 and 160. The pan is rescaled so the
        // grid point under the cursor stays put: mouse 300, panX 228, zoom 64 to 72 gives panX
        // 219, and (300 − 219) / 72 = 1.125 = (300 − 228) / 64.
        this.zoom = Math.max(32, Math.min(160, this.zoom + scrollY * 8));
        double factor = this.zoom / oldZoom;
        this.panX = mouseX + (this.panX - mouseX) * factor;
        this.panY = mouseY + (this.panY - mouseY) * factor;
        return true;
    }

    private int getHoveredMenuOptionIndex(double mouseX, double mouseY) {
        // Checks two rows, matching the two options of either menu variant.
        for (int i = 0; i < 2; i++) {
            int itemY = (int) this.contextMenuY + (i * ITEM_HEIGHT);
            if (mouseX >= this.contextMenuX && mouseX <= this.contextMenuX + MENU_WIDTH &&
                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                return i;
            }
        }
        return -1;
    }

    private void onAddQuestClicked() {
        // Inverts the node mapping and rounds to the nearest grid unit: a click at 300 with panX
        // 228 and zoom 64 gives 1.125, so x is 1. The new quest goes in the current chapter.
        int questX = (int) Math.round((this.contextMenuX - this.panX) / this.zoom);
        int questY = (int) Math.round((this.contextMenuY - this.panY) / this.zoom);
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(new CreateQuestScreen(this, questX, questY, this.currentChapter));
        }
    }

    private void onEditQuestClicked(Identifier questId) {
        Quest quest = QuestRegistry.get(questId);
        if (quest != null && this.minecraft != null) {
            // Opens the editor with the quest's current position and definition; nothing happens
            // if the quest is no longer registered.
            this.minecraft.setScreenAndShow(new CreateQuestScreen(this, quest.x(), quest.y(), questId, quest));
        }
    }

    private void onRemoveQuestClicked(Identifier questId) {
        // The selection is cleared before the delete request so no highlight refers to the removed
        // quest.
        if (this.selected != null && this.selected.equals(questId)) this.selected = null;
        QuestNetworking.requestDeleteQuest(questId);
    }

    private void onResetProgressClicked() {
        StarquestClient.requestResetProgress();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Left-drag pans only right of the sidebar, with no menu open, no button drawn in the last
        // frame and no quest hovered. The raw deltas are added, so the graph follows the cursor at
        // any zoom.
        if (event.button() == 0 && !this.showContextMenu
                && event.x() > SIDEBAR_WIDTH
                && this.activeButtonObjectiveIndex == Integer.MIN_VALUE
                && this.hoveredQuestId == null) {
            this.panX += dx;
            this.panY += dy;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * States from least to most progressed; stateOf chooses one and drawNode maps it to a colour.
     */
    private enum QuestState { LOCKED, AVAILABLE, COMPLETE, CLAIMED }
}
