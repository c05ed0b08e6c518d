/*
 * Drives the mod's NPC screens end to end through a Game that starts a server in a temporary
 * world, joins players, spawns an NPC and clicks buttons by their labels. Each test then checks
 * the NPC on the server and on each client's copy (JobTestSupport.copy), so a value that is set
 * but never synced would fail. The helpers at the end cover the recurring steps. setClass picks a
 * class with the class wand, and buildDialogue types nodes into the dialogue builder from a
 * compact string form. pond floods ground for a fisher, and parse reads the stored dialogue JSON
 * back into DialogNode objects.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.copy;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** Giving an NPC a class, building a dialogue, talking, and which screen an NPC opens. */
class TalkJobsTest {
    /**
     * JUnit gives each test a new empty directory, so no test loads another's saved world. The
     * dialogue test restarts into this same folder to read its save back.
     */
    @TempDir
    Path world;

    @Test
    void aClassWandOnAnNpcGivesItMafiaWithItsDefaultsOnEveryClient() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.CLASS_WAND.get()));
        game.useOnEntity(alex, npc);
        assertInstanceOf(ClassChoiceScreen.class, game.screen(alex));
        // The selected-class button opens the class list. The test scrolls down and back up before
        // checking that it is still on the selection screen.
        game.clickButton(alex, "Selected: No class");
        game.clickButton(alex, "v");
        game.clickButton(alex, "^"); // scrolls back up, and opens no row under the arrow
        assertInstanceOf(ClassSelectionScreen.class, game.screen(alex));
        // "+" shows a description text, checked through the rendered lines. "x" closes it before
        // Mafia is picked.
        game.clickButton(alex, "+");
        assertTrue(game.render(alex).contains("Demands tribute from players."));
        game.clickButton(alex, "x");
        game.clickButton(alex, "Mafia");
        // After the two toggle clicks the screen must read Hidden and Red together with the chosen
        // class. The server then stores that red as 0xFF5555.
        game.clickButton(alex, "Class tag: Visible");
        game.clickButton(alex, "Tag color: White");
        assertTrue(game.render(alex).containsAll(List.of("Current class: Mafia", "Class tag: Hidden", "Tag color: Red")));
        game.clickButton(alex, "Save");
        assertNull(game.screen(alex));
        // The button label "Mafia" is stored under the class id "mafya", which is what the NPC and
        // every client copy hold.
        assertEquals("mafya", npc.getNpcClassId());
        assertEquals(0xFF5555, npc.getClassTagColor());
        // Checking Bea, a non-operator who never opened a screen, shows the class values reach
        // every client: behavior mode 2, 30.0F from m_21233_ and attack damage 7.0F.
        for (ServerPlayer player : List.of(alex, bea)) {
            SteveNPC seen = copy(game, player, npc);
            assertEquals("mafya", seen.getNpcClassId());
            assertFalse(seen.shouldShowClassTag());
            assertEquals(0xFF5555, seen.getClassTagColor());
            assertEquals(2, seen.getBehaviorMode());
            assertEquals(30.0F, seen.m_21233_());
            assertEquals(7.0F, seen.getConfiguredAttackDamage());
        }
        game.stop();
    }

    @Test
    void aDialogueBuiltInTheEditorIsStoredOnTheNpcAndSeenByEveryClient() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // Each string becomes one node whose id is its position. So "1,2" on the greeting links to
        // the next two lines, and the A and R lines share the quest key 7.1.
        buildDialogue(game, alex, npc, "N:Hello traveller:1,2", "P:Any news?:", "P!:Hand over your gold!:",
                "Q:Will you find my ring?:", "A:You found it!::7.1", "R:Here is your reward.::7.1");
        // Save and Close in the builder returns to the NPC editor rather than closing every
        // screen.
        assertInstanceOf(NPCEditScreen.class, game.screen(alex));
        List<DialogNode> nodes = parse(npc.getDialogueData());
        assertEquals(6, nodes.size());
        assertEquals("Hello traveller", nodes.get(0).text);
        assertEquals(List.of(1, 2), nodes.get(0).links);
        // A plain P line must be a player reply with no aggro flag; only the P! line sets it.
        assertFalse(nodes.get(1).isNpc || nodes.get(1).aggroNpcOnSelect);
        assertTrue(nodes.get(2).aggroNpcOnSelect);
        assertTrue(nodes.get(3).isQuest);
        assertTrue(nodes.get(4).afterQuest && nodes.get(4).afterQuestId.equals("7.1"));
        assertTrue(nodes.get(5).rewardDialogue && nodes.get(5).rewardQuestId.equals("7.1"));
        assertEquals(npc.getDialogueData(), copy(game, bea, npc).getDialogueData());
        String saved = npc.getDialogueData();
        // A restart reloads the world from the temp folder. Bea is looked up again rather than
        // rejoined, and both the reloaded NPC and her client copy must hold the exact saved JSON.
        game = game.restart();
        ServerPlayer again = game.player("Bea");
        SteveNPC loaded = JobTestSupport.npcs(game).get(0);
        assertEquals(saved, loaded.getDialogueData());
        assertEquals(saved, copy(game, again, loaded).getDialogueData());
        game.stop();
    }

    @Test
    void withRepeatOffASpokenLineIsNotOfferedAgainAndTheRepeatToggleIsNotLostOnEscape() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Dialogue");
        game.clickButton(alex, "Open Dialogue Builder");
        // Clicking the toggle flips repeat off. Escape with that change pending must bring up the
        // save-or-discard question.
        game.clickButton(alex, "Repeat: On");
        game.closeScreen(alex);
        assertInstanceOf(SaveExitConfirmScreen.class, game.screen(alex));
        game.clickButton(alex, "Don't Save");
        // Don't Save drops the change, so repeat is still enabled on the NPC.
        assertTrue(npc.isDialogueRepeatEnabled());
        game.closeScreen(alex);
        buildDialogue(game, alex, npc, "N:Hello traveller:");
        game.clickButton(alex, "Open Dialogue Builder");
        // The same toggle, saved this time, stores repeat off and syncs it to Bea's copy.
        game.clickButton(alex, "Repeat: On");
        game.clickButton(alex, "Save and Close");
        assertFalse(copy(game, bea, npc).isDialogueRepeatEnabled());
        game.useOnEntity(bea, npc);
        assertTrue(game.render(bea).contains("Hello traveller"));
        game.clickButton(bea, "Leave");
        // On Bea's second talk the greeting she already heard is no longer offered.
        game.useOnEntity(bea, npc);
        assertFalse(game.render(bea).contains("Hello traveller"));
        game.stop();
    }

    @Test
    void escapeAndThenEscapeInTheConfirmKeepTheTypedLine() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Dialogue");
        game.clickButton(alex, "Open Dialogue Builder");
        game.clickButton(alex, "Add NPC Line");
        // Clicking the node's button opens its form, where text field 0 holds the line.
        game.clickButton(alex, "[NPC] ID:0");
        game.type(alex, 0, "Hello there");
        game.closeScreen(alex);
        game.closeScreen(alex); // Escape in the confirm goes back to the builder
        // OK commits the typed text, which shows it survived both escapes; the saved node 0 must
        // hold it.
        game.clickButton(alex, "OK");
        game.clickButton(alex, "Save and Close");
        assertEquals("Hello there", parse(npc.getDialogueData()).get(0).text);
        game.stop();
    }

    @Test
    void talkingFollowsThePickedLinesAndAHostileLineTurnsTheNpc() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        buildDialogue(game, alex, npc, "N:Hello traveller:1,3", "P:Any news?:2", "N:The road is safe.:", "P!:Hand over your gold!:");
        game.useOnEntity(bea, npc);
        assertInstanceOf(NPCTalkScreen.class, game.screen(bea));
        assertTrue(game.render(bea).contains("Hello traveller"));
        game.clickButton(bea, "Any news?");
        assertTrue(game.render(bea).contains("The road is safe."));
        game.clickButton(bea, "Leave");
        assertNull(game.screen(bea));
        game.useOnEntity(bea, npc);
        // Choosing the hostile reply closes Bea's screen, sets behavior mode 3 and makes Bea the
        // NPC's target (m_5448_).
        game.clickButton(bea, "Hand over your gold!");
        assertNull(game.screen(bea));
        assertEquals(3, npc.getBehaviorMode());
        assertEquals(bea, npc.m_5448_());
        // Sixty ticks give the turned NPC time to reach and hit Bea; the check only needs m_21223_
        // to fall below 20.0F.
        game.tick(60);
        assertTrue(bea.m_21223_() < 20.0F);
        game.stop();
    }

    @Test
    void eachClassSendsItsOwnerToItsOwnScreen() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // The pond covers x 4 to 10 and z 0 to 6 at y 63. The block placed from KASA sits near the
        // NPC as well; the next test shows Fisher and Market Worker fall back to talk without
        // their workplace.
        pond(game, 4, 0);
        game.hold(alex, new ItemStack(ExampleMod.KASA.get()));
        game.placeBlock(alex, new BlockPos(-2, 63, 3), Direction.UP);
        // Time is set before the loop so the Thief can be clicked; one tick lets clients learn it.
        game.level().m_8615_(14000L); // night, when the thief is about
        game.tick(1);
        // LinkedHashMap keeps insertion order, so the same NPC is switched through the classes in
        // this order. Several classes share a screen here: Fisher with Thief, Farmer with Miner.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("No class", NPCTalkScreen.class);
        screens.put("Mafia", MafiaSettingsScreen.class);
        screens.put("Thief", ThiefTradeScreen.class);
        screens.put("Fisher", ThiefTradeScreen.class);
        screens.put("Banker", BankInventoryScreen.class);
        screens.put("Miner", MinerMainScreen.class);
        screens.put("Farmer", MinerMainScreen.class);
        screens.put("Market Worker", CashierCheckoutScreen.class);
        screens.forEach((label, screen) -> {
            // Each round reclassifies the same NPC and closes the opened screen, so the next
            // setClass starts with no screen open.
            setClass(game, alex, npc, label);
            game.useOnEntity(alex, npc);
            assertInstanceOf(screen, game.screen(alex), label);
            game.closeScreen(alex);
        });
        game.stop();
    }

    @Test
    void withoutTheirWorkplaceFisherAndCashierTalkAndAMafiaTalksToWhoDoesNotOwnIt() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // Bea did not spawn the NPC. So for all three classes, including Mafia whose owner gets a
        // settings screen, she must land on the talk screen.
        for (String label : List.of("Fisher", "Market Worker", "Mafia")) {
            setClass(game, alex, npc, label);
            game.useOnEntity(bea, npc);
            assertInstanceOf(NPCTalkScreen.class, game.screen(bea), label);
            game.closeScreen(bea);
        }
        game.stop();
    }

    @Test
    void aThiefChosenFromTheClassListHidesItsTagAndKeepsItsDefaultsThroughTheEditor() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.level().m_8615_(14000L); // night: by day a thief is hidden and cannot be clicked
        game.tick(1); // the clients learn the day time with a tick
        game.hold(alex, new ItemStack(ExampleMod.CLASS_WAND.get()));
        // Used in the air, the class wand opens a list of NPCs, and the row labelled Steve picks
        // this one.
        game.useInAir(alex);
        assertInstanceOf(NPCClassListScreen.class, game.screen(alex));
        game.clickButton(alex, "Steve");
        game.clickButton(alex, "Selected: No class");
        game.clickButton(alex, "Thief");
        game.clickButton(alex, "Save");
        for (ServerPlayer player : List.of(alex, bea)) {
            SteveNPC seen = copy(game, player, npc);
            assertFalse(seen.shouldShowClassTag());
            assertTrue(seen.isTimeScheduleEnabled());
            // The mask is compared as a raw bit pattern set by the Thief defaults, together with
            // 15.0F from m_21233_.
            assertEquals(0b1100, seen.getTimeScheduleMask());
            assertEquals(15.0F, seen.m_21233_());
        }
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        // Opening the editor and saving without edits must leave the class defaults in place on
        // the server.
        game.clickButton(alex, "Save");
        assertEquals(15.0F, npc.m_21233_());
        assertTrue(npc.isTimeScheduleEnabled());
        game.stop();
    }

    @Test
    void classDefaultsComeOnlyWithANewClassAndTheFisherRodGoesWithItsClass() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        setClass(game, alex, npc, "Mafia");
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        // Editor field 1 set to 50 is what m_21233_ later reports. That shows that choosing the
        // same class again through the wand does not reapply its defaults.
        game.type(alex, 1, "50");
        game.clickButton(alex, "Save");
        game.hold(alex, new ItemStack(ExampleMod.CLASS_WAND.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Tag color: White");
        game.clickButton(alex, "Save");
        assertEquals(50.0F, npc.m_21233_());
        assertEquals(0xFF5555, npc.getClassTagColor());
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        // After this click and Escape the NPC's movement style is 1. The change to Fisher must put
        // it back to 0 on the server and the client copy.
        game.clickButton(alex, "Movement: ");
        game.closeScreen(alex);
        assertEquals(1, npc.getMovementStyle());
        setClass(game, alex, npc, "Fisher");
        assertEquals(0, npc.getMovementStyle());
        assertEquals(0, copy(game, alex, npc).getMovementStyle());
        // Becoming a Fisher puts Items.f_42523_ in the NPC's m_21205_ stack. Switching to Miner
        // leaves that stack empty (m_41619_).
        assertTrue(npc.m_21205_().m_150930_(Items.f_42523_));
        setClass(game, alex, npc, "Miner");
        assertTrue(npc.m_21205_().m_41619_());
        game.stop();
    }

    @Test
    void leavingTheClassChoiceWithChangesAsksFirstAndDontSaveKeepsTheClass() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.CLASS_WAND.get()));
        game.useOnEntity(alex, npc);
        // Back with nothing changed closes the screen without asking.
        game.clickButton(alex, "Back");
        assertNull(game.screen(alex));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Selected: No class");
        game.clickButton(alex, "Miner");
        // With a class picked but not saved, Escape asks first. Don't Save leaves the class id the
        // empty string on the server and the client.
        game.closeScreen(alex);
        assertInstanceOf(SaveExitConfirmScreen.class, game.screen(alex));
        game.clickButton(alex, "Don't Save");
        assertNull(game.screen(alex));
        assertEquals("", npc.getNpcClassId());
        assertEquals("", copy(game, alex, npc).getNpcClassId());
        game.stop();
    }

    @Test
    void aReplyThatLeadsBackToTheGreetingShowsItAgainAndStartsNoQuestWithoutADialogueId() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // Reply 1 links back to node 0, the greeting, and "Bye" has no links.
        buildDialogue(game, alex, npc, "N:Hello traveller:1,2", "P:Say that again:0", "P:Bye:");
        // A dialogue quest named Lost ring is saved without typing a dialogue id.
        game.clickButton(alex, "Quests");
        game.clickButton(alex, "Open Quests");
        game.clickButton(alex, "Dialogue Quests");
        game.type(alex, 1, "Lost ring");
        game.clickButton(alex, "Save");
        assertTrue(npc.getQuestData().contains("Lost ring"));
        game.closeScreen(alex);
        game.useOnEntity(bea, npc);
        // Picking the looping reply stays on the talk screen and shows the greeting again.
        game.clickButton(bea, "Say that again");
        assertInstanceOf(NPCTalkScreen.class, game.screen(bea));
        assertTrue(game.render(bea).contains("Hello traveller"));
        game.clickButton(bea, "Bye");
        // Talking again after Bye still opens the greeting, so the quest without a dialogue id did
        // not take the conversation over.
        game.useOnEntity(bea, npc);
        assertTrue(game.render(bea).contains("Hello traveller"));
        game.stop();
    }

    /** The player gives the NPC this class with the class wand (on the NPC, the class list, Save). */
    static void setClass(Game game, ServerPlayer op, SteveNPC npc, String label) {
        // Every call opens the wand screen anew on the NPC. "Selected: " is matched as a label
        // start whatever the current class is.
        game.hold(op, new ItemStack(ExampleMod.CLASS_WAND.get()));
        game.useOnEntity(op, npc);
        game.clickButton(op, "Selected: ");
        if (label.equals("Market Worker")) game.clickButton(op, "v"); // the seventh class is below the list's fold
        game.clickButton(op, label);
        game.clickButton(op, "Save");
        // The hand is cleared to ItemStack.f_41583_ so that the next use on the NPC by this player
        // is not a wand use.
        game.hold(op, ItemStack.f_41583_);
    }

    /** The player opens the NPC's editor with the asa item and builds these lines in the dialogue builder, one node each
     *  (kind:text:links[:quest key]; kinds: N an NPC line, Q a quest offer, A an after-quest line, R a reward line, P a
     *  player reply, P! a hostile reply), and saves. */
    static void buildDialogue(Game game, ServerPlayer op, SteveNPC npc, String... lines) {
        game.hold(op, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(op, npc);
        game.clickButton(op, "Dialogue");
        game.clickButton(op, "Open Dialogue Builder");
        for (int id = 0; id < lines.length; id++) {
            // A limit of -1 keeps trailing empty fields. "N:Hello traveller:" splits into three
            // parts with empty links; without it part[2] would not exist.
            String[] part = lines[id].split(":", -1);
            // Both P and P! lines are player replies; every other kind is an NPC line.
            boolean isNpc = !part[0].startsWith("P");
            game.clickButton(op, isNpc ? "Add NPC Line" : "Add Player Reply");
            // The new node's button carries its side and its id. The id equals the loop index
            // because nodes are added in order.
            game.clickButton(op, (isNpc ? "[NPC] ID:" : "[OYUNCU] ID:") + id);
            // The Type button is clicked indexOf times: 0 for N, 1 Q, 2 A, 3 R. For P and P!
            // indexOf is -1, so the loop does not run.
            for (int i = "NQAR".indexOf(part[0]); i > 0; i--) game.clickButton(op, "Type: ");
            game.type(op, 0, part[1]);
            // When a quest key is given, it goes into field 1 and the links move to field 2.
            // "A:You found it!::7.1" puts 7.1 in field 1 and empty links in field 2.
            if (part.length > 3) game.type(op, 1, part[3]);
            game.type(op, part.length > 3 ? 2 : 1, part[2]);
            // Only a hostile reply flips its action away from None.
            if (part[0].equals("P!")) game.clickButton(op, "Action: None");
            game.clickButton(op, "OK");
        }
        game.clickButton(op, "Save and Close");
        game.hold(op, ItemStack.f_41583_);
    }

    /** A pond: the ground at y 63 turned to water over 7 x 7 blocks from (x, z). */
    static void pond(Game game, int x, int z) {
        for (int dx = 0; dx < 7; dx++) {
            for (int dz = 0; dz < 7; dz++) game.level().m_7731_(new BlockPos(x + dx, 63, z + dz), Blocks.f_49990_.m_49966_(), 3);
        }
        game.pump();
    }

    static List<DialogNode> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<DialogNode>>() { }.getType());
    }
}
