/*
 * Drives the whole mod through scripted game commands and checks the results by pixel colour, by
 * the registry and by the client's progress. start fills the registry, starts a world and opens
 * the book, and quest builds quests in column 0. run sends commands and returns the last answer,
 * which the assertions read as the open screen, then the inventory. node and find locate what the
 * map draws, so each test can click a quest or a button by its screen position.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.client.StarquestClient;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

// Plays the mod in the stand-in game. In its 640x360 window the map's origin is at (334, 180), a cell 64 px.
class StarquestTest {
    /**
     * The node colours, as nodeColourFollowsState shows them: GREY locked, YELLOW open, GREEN
     * complete but unclaimed, BLUE claimed, PURPLE optional.
     */
    static final int GREY = 0xFF3A3A3A, YELLOW = 0xFFD8B400, GREEN = 0xFF3CB043, BLUE = 0xFF5B8DEF, PURPLE = 0xFF8A4FBD;
    static final Identifier DIAMOND = Identifier.tryParse("diamond");

    // A new world with the quests as q0, q1, ..., and the book open.
    static void start(Quest... quests) throws Exception {
        Map<Identifier, Quest> map = new LinkedHashMap<>();
        for (int i = 0; i < quests.length; i++) map.put(id("q" + i), quests[i]);
        // The registry is filled before the world starts, so the server's join sync already
        // carries these quests to the client.
        QuestRegistry.replaceAll(map);
        Main.start();
        run("key 75");
    }

    // At grid (0, y), asking for diamonds and giving an emerald; flags: o optional, r repeatable, h hidden, 2 asks twice.
    static Quest quest(String chapter, int y, int diamonds, String requires, String flags) {
        // Zero diamonds gives no objectives, so such a quest starts complete; every quest gives
        // one emerald.
        return new Quest(id(chapter), "Quest with a title on two lines", "", DIAMOND, 0, y, requires.isEmpty() ? List.of() : List.of(id(requires)),
                Collections.nCopies(diamonds == 0 ? 0 : flags.contains("2") ? 2 : 1, new SubmitItemObjective(DIAMOND, diamonds)), List.of(new QuestReward(Identifier.tryParse("emerald"), 1)),
                flags.contains("o"), flags.contains("r"), flags.contains("h"));
    }

    static Identifier id(String path) { return Identifier.fromNamespaceAndPath("starquest", path); }

    static String run(String... commands) {
        String out = null;
        for (String command : commands) out = Main.run(command);
        return out;
    }

    static int pixel(int x, int y) { return Minecraft.getInstance().frame.getRGB(x, y); }

    // 10 px above the centre of the node at grid (0, y), clear of its icon.
    static int node(int y) { return pixel(334, 170 + 64 * y); }

    // A click target just inside the first area of the colour right of fromX.
    static String find(int color, int fromX) {
        for (int y = 0; y < 360; y++) for (int x = fromX; x < 640; x++) if (pixel(x, y) == color) return (x + 2) + " " + (y + 2);
        throw new AssertionError("colour not drawn");
    }

    @Test
    void keyOpensTheBookAndEscapeClosesIt() throws Exception {
        start();
        assertEquals("none | empty", run("key 256"));
        assertEquals("QuestScreen | empty", run("key 75"));
    }

    // The quest map

    @Test
    void nodeColourFollowsState() throws Exception {
        // q3's only requirement is not registered, and the server skips it, so q3 shows as open.
        start(quest("main", -2, 0, "", ""), quest("main", -1, 1, "q0", ""), quest("main", 0, 1, "", "o"), quest("main", 1, 1, "unregistered", ""));
        assertEquals(List.of(GREEN, GREY, PURPLE, YELLOW), List.of(node(-2), node(-1), node(0), node(1)));
        // Node -2 sits at y 180 - 128 = 52, so this click claims q0, which has no objectives, and
        // q1, which waits on it, turns from locked to open.
        run("click 334 52");
        assertEquals(List.of(BLUE, YELLOW), List.of(node(-2), node(-1)));
    }

    @Test
    void hiddenQuestShowsOnceItsRequirementIsClaimed() throws Exception {
        start(quest("main", -2, 0, "", ""), quest("main", 0, 1, "q0", "h"));
        // While its requirement is unclaimed, the hidden quest is not drawn as a locked node.
        assertNotEquals(GREY, node(0));
        run("click 334 52");
        assertEquals(YELLOW, node(0));
    }

    @Test
    void sidebarSwitchesChapter() throws Exception {
        start(quest("main", 0, 0, "", ""), quest("zeta", 1, 0, "", ""));
        assertEquals(List.of(GREEN, 0xFF252535), List.of(node(0), pixel(5, 40)));
        // Chapter zeta holds q1 at grid y 1; after the switch its node shows and main's q0 is
        // gone.
        run("click 10 40");
        assertEquals(List.of(0xFF505080, GREEN), List.of(pixel(5, 40), node(1)));
        assertNotEquals(GREEN, node(0));
    }

    @Test
    void dragAndScrollMoveTheMap() throws Exception {
        start(quest("main", 1, 0, "", ""));
        // The drag moves the map by (30, 20), so the node at grid (0, 1) goes from (334, 244) to
        // (364, 264), and the check sits 10 px above it.
        run("drag 200 100 30 20");
        assertEquals(GREEN, pixel(364, 254));
        // Zooming 64 to 72 around (300, 100): pan (364, 200) becomes (372, 212.5), so the node is at (372, 284).
        run("scroll 300 100 1");
        assertEquals(GREEN, pixel(372, 274));
    }

    // Submitting, claiming and resetting

    @Test
    void submitButtonHandsInItemsUpToWhatIsMissing() throws Exception {
        start(quest("main", 0, 4, "", "2"));
        run("give diamond 3", "move 334 180");
        // Short of diamonds, the buttons are grey; the first takes the 3 there are, and a node click the 1 still missing.
        assertEquals("QuestScreen | empty", run("click " + find(GREY, 350)));
        assertEquals(List.of(3, 0), ClientQuestData.progressFor(id("q0")).objectiveProgress());
        // missing is 4 - 3 = 1, so one of the three new diamonds is taken and two stay.
        assertEquals("QuestScreen | minecraft:diamond x2", run("give diamond 3", "click 334 180"));
        assertEquals(List.of(4, 0), ClientQuestData.progressFor(id("q0")).objectiveProgress());
    }

    @Test
    void claimButtonGivesTheReward() throws Exception {
        start(quest("main", 0, 0, "", ""));
        run("move 334 180");
        // The panel goes on 14 px below the button, the title's two lines counted.
        assertEquals(0xFF1A1A1A, pixel(370, Integer.parseInt(find(GREEN, 350).split(" ")[1]) + 22));
        assertEquals("QuestScreen | minecraft:emerald x1", run("click " + find(GREEN, 350)));
        assertEquals(BLUE, node(0));
        // q0 is already claimed and not repeatable, so update drops this request and the emerald
        // count stays at one.
        StarquestClient.requestClaim(id("q0")); // once only
        assertEquals("QuestScreen | minecraft:emerald x1", run("move 0 0"));
    }

    @Test
    void resetFromTheEditMenuClearsProgress() throws Exception {
        start(quest("main", 0, 0, "", ""));
        // The first click claims q0; the rest go through the edit menu to the reset, after which
        // the empty progress leaves q0 complete and unclaimed again.
        run("click 334 180", "click 600 15", "click 200 300 1", "click 210 323");
        assertEquals(GREEN, node(0));
    }

    @Test
    void claimIsRefusedUntilTheQuestAndItsRequirementsAreDone() throws Exception {
        // q1 has nothing to do, so the map shows it complete, but its requirement q0 is not claimed.
        start(quest("main", -1, 1, "", ""), quest("main", 1, 0, "q0", ""));
        // q0 still needs a diamond, so isComplete refuses this claim and no emerald arrives.
        StarquestClient.requestClaim(id("q0"));
        // (334, 244) is q1 at grid y 1; its claim stops at the requirement check because q0 is
        // unclaimed.
        assertEquals("QuestScreen | empty", run("click 334 244"));
        assertEquals(List.of(YELLOW, GREEN), List.of(node(-1), node(1)));
    }

    @Test
    void repeatableQuestCanBeDoneTwice() throws Exception {
        start(quest("main", 0, 1, "", "r"));
        // With two diamonds, the first click submits one and the second claims; the claim resets
        // the count to 0, so the node is open again.
        run("give diamond 2", "click 334 180", "click 334 180");
        assertEquals(YELLOW, node(0));
        assertEquals("QuestScreen | minecraft:emerald x2", run("click 334 180", "click 334 180"));
    }

    // Adding, editing and removing quests

    @Test
    void addQuestAtTheClickedCell() throws Exception {
        start();
        // (398, 116) is 64 px right of and above the origin, so grid cell (1, -1); y 30, 52 and
        // 162 hit the Id, Title and Submit items rows.
        run("click 600 15", "click 398 116 1", "click 410 120", "click 200 30", "type gate", "click 200 52", "type The Gate", "click 200 162", "type diamond 2");
        // (190, 240) falls on the Save button, which spans x 130 to 250 and y 230 to 250; after
        // saving, the form returns to the map.
        assertEquals("QuestScreen | empty", run("click 190 240"));
        assertNotEquals(pixel(397, 300), pixel(398, 300)); // a grid line runs through the node's centre
        Quest gate = QuestRegistry.get(id("gate"));
        // "diamond 2" is parsed into minecraft:diamond with amount 2, equal to the objective built
        // from DIAMOND.
        assertEquals(List.of("The Gate", 1, -1, List.of(new SubmitItemObjective(DIAMOND, 2))), List.of(gate.title(), gate.x(), gate.y(), gate.objectives()));
    }

    @Test
    void editQuestKeepsItsIdAndPlace() throws Exception {
        start(quest("main", 0, 0, "", ""));
        // Editing has no Id box, so y 30 is the Title row and y 96 the Chapter row, which spans 90
        // to 106.
        run("click 600 15", "click 334 180 1", "click 345 185", "click 200 30", "type  II", "click 200 96", "key 259", "key 259", "key 259", "key 259", "type side");
        assertEquals("QuestScreen | empty", run("click 190 240"));
        assertEquals("Quest with a title on two lines II", QuestRegistry.get(id("q0")).title());
        // The new chapter shows in the sidebar, and the quest on its map.
        run("click 10 15");
        assertEquals(GREEN, node(0));
    }

    @Test
    void removeQuestFromTheMenu() throws Exception {
        start(quest("main", 0, 0, "", ""));
        run("click 600 15", "click 334 180 1", "click 345 203");
        assertNull(QuestRegistry.get(id("q0")));
        assertNotEquals(GREEN, node(0));
    }

    @Test
    void saveWithoutTitleChangesNothing() throws Exception {
        start();
        run("click 600 15", "click 398 116 1", "click 410 120", "click 200 30", "type gate");
        // The form stays open because save stops at the missing title and sends nothing.
        assertEquals("CreateQuestScreen | empty", run("click 190 240"));
        assertNull(QuestRegistry.get(id("gate")));
    }
}
