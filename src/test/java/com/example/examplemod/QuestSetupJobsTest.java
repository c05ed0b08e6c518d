/*
 * Plays whole quest-setup jobs through Game: an operator opens an NPC's editor with the asa item,
 * cycles the quest type, types into numbered fields, moves or ghosts items into menu slots, and
 * saves. The tests then read the saved quests back through QuestRewards.findQuest or parseQuests.
 * They compare that data with another player's copy of the NPC, with a restarted world, and with
 * the blocks in the level. The helpers turn an inventory item into a menu slot number and find the
 * n-th visible button with a given label. Tests depend on the order of the type button's labels
 * and on the editor's field indexes. The quest wand's client selection is static, so it is cleared
 * after every test.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.copy;
import static com.example.examplemod.JobTestSupport.npcs;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** An operator sets quests up in the editor, its item and reward menus, and with the quest wand. */
class QuestSetupJobsTest {
    /** The first player inventory slot of the quest reward, quest item and delivery menus (18 item slots come first). */
    private static final int ITEM_MENU = 18;
    /** The same in the bring-back menu (18 take, 9 cost and 9 result slots come first). */
    private static final int BRING_BACK_MENU = 36;

    /** The type button's labels, in the order it cycles through them. */
    private static final List<String> TYPE_LABELS = List.of("Kill", "Follow", "Locate", "Talk To", "Deliver Items",
            "Bring Back", "Extinguish Fire", "Rescue", "Kidnap", "Threat", "Robbery", "Finish", "Finish and Teleport");

    /**
     * JUnit gives each test a fresh directory for its world. The first test's restart reuses it,
     * so saved quests must come back from disk.
     */
    @TempDir
    Path world;

    /** The wand's selection is client state in static fields: one JVM runs every game, so none may outlive its test. */
    @AfterEach
    void dropTheWandSelection() {
        // JUnit runs this after every test, including failed ones, so a half-made wand selection
        // never leaks into the next game.
        QuestWandSelection.clear();
    }

    // ---- the jobs ----

    @Test
    void writeAQuestInTheEditorThenDeleteIt() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        // Bea joins with false where operator passes true. She is used only to read her copy of
        // the NPC, which checks that quest data reaches other players.
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        SteveNPC bandit = spawnNpc(game, alex, 3, 3);
        openEditor(game, alex, giver);
        // Field 1 becomes the quest name, 3 the target NPC id and 4 the quest text, as the asserts
        // below check. Field 2's text is not asserted.
        game.type(alex, 1, "Bandit");
        game.type(alex, 2, "Defeat the bandit");
        game.type(alex, 3, String.valueOf(bandit.getMattupolisNpcId()));
        game.type(alex, 4, "Thanks");
        // Save comes only after leaving the form and coming back through Dialogue Quests, so the
        // asserts rely on the typed values being kept across that round trip.
        game.clickButton(alex, "Back");
        game.clickButton(alex, "Dialogue Quests");
        game.clickButton(alex, "Save");

        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        assertEquals("kill", quest.questType);
        assertEquals("Bandit", quest.name);
        assertEquals(bandit.getMattupolisNpcId(), quest.targetNpcId);
        assertEquals("Thanks", quest.textForQuest);
        // A new non-finish quest gets a single finish step by default.
        assertEquals("finish", quest.steps.get(0).type);
        assertTrue(bandit.isRespawnEnabled(), "the NPC the quest names gets the quest respawn defaults");
        // Bea's copy must carry the same quest data string as the server's NPC.
        assertEquals(giver.getQuestData(), copy(game, bea, giver).getQuestData());
        // Saving leaves the NPC's edit screen open rather than closing everything.
        assertInstanceOf(NPCEditScreen.class, game.screen(alex));

        // Player and NPC references from the stopped game are stale, so each one is looked up
        // again in the restarted game.
        game = game.restart();
        alex = game.player("Alex");
        bea = game.player("Bea");
        giver = npcs(game).get(0);
        assertEquals("Bandit", QuestRewards.findQuest(giver, 1).name);
        assertEquals(giver.getQuestData(), copy(game, bea, giver).getQuestData());
        // X on the Quests tab deletes quest 1, the only one. The client copy then holds the empty
        // list "[]".
        game.useOnEntity(alex, giver);
        game.clickButton(alex, "Quests");
        game.clickButton(alex, "X");
        assertNull(QuestRewards.findQuest(giver, 1));
        assertEquals("[]", copy(game, bea, giver).getQuestData());
        game.stop();
    }

    @Test
    void setUpTheRewardWithItsTogglesAndDirectText() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.give(alex, new ItemStack(Items.f_42415_, 5));
        openEditor(game, alex, giver);
        game.type(alex, 1, "Paid job");
        // The first ⚙ opens the reward settings and the second one opens the quest item settings.
        clickNth(game, alex, "⚙", 0);
        assertInstanceOf(QuestRewardSettingsScreen.class, game.screen(alex));
        // ITEM_MENU locates the diamonds among the player slots, and slot 0 is the first of the 18
        // item slots.
        moveInto(game, alex, ITEM_MENU, Items.f_42415_, 0);
        // Toggle buttons are clicked by their current label. Clicking "On return" leaves
        // rewardOnReturn false, and clicking "Captain only" leaves teamShareReward true.
        game.clickButton(alex, "Reward: On return");
        game.clickButton(alex, "Team: Captain only");
        // The reward text screen has a single field, index 0. Its Save returns to the reward
        // settings, and the second Save closes every screen.
        game.clickButton(alex, "Reward Text");
        game.type(alex, 0, "Well done");
        game.clickButton(alex, "Save");
        assertInstanceOf(QuestRewardSettingsScreen.class, game.screen(alex));
        game.clickButton(alex, "Save");

        assertNull(game.screen(alex));
        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        assertEquals("Paid job", quest.name);
        assertTrue(quest.hasReward);
        assertFalse(quest.rewardOnReturn);
        assertTrue(quest.teamShareReward);
        assertEquals("Well done", quest.directRewardText);
        // The whole stack of 5 moves into one reward stack, not five.
        assertStacks(quest.rewardItems, "minecraft:diamond", 5);
        game.stop();
    }

    @Test
    void setUpQuestItems() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.give(alex, new ItemStack(Items.f_42616_, 3));
        openEditor(game, alex, giver);
        // Index 1 picks the second ⚙, which belongs to quest items.
        clickNth(game, alex, "⚙", 1);
        assertInstanceOf(QuestItemSettingsScreen.class, game.screen(alex));
        moveInto(game, alex, ITEM_MENU, Items.f_42616_, 0);
        game.clickButton(alex, "Save");

        assertNull(game.screen(alex));
        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        assertTrue(quest.hasQuestItems);
        assertStacks(quest.questItems, "minecraft:emerald", 3);
        game.stop();
    }

    @Test
    void setUpTheItemsOfADeliverStep() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.give(alex, new ItemStack(Items.f_42417_, 4));
        openEditor(game, alex, giver);
        // Deliver Items is four clicks from Kill.
        cycleType(game, alex, "Deliver Items");
        game.clickButton(alex, "Items");
        assertInstanceOf(DeliveryItemSettingsScreen.class, game.screen(alex));
        moveInto(game, alex, ITEM_MENU, Items.f_42417_, 0);
        // Clicking the "Player brings items" label switches deliveryItemsProvided on.
        game.clickButton(alex, "Mode: Player brings items");
        game.clickButton(alex, "Save");

        assertNull(game.screen(alex));
        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        assertEquals("deliver_items", quest.questType);
        assertTrue(quest.hasDeliveryItems);
        assertTrue(quest.deliveryItemsProvided);
        assertStacks(quest.deliveryItems, "minecraft:gold_ingot", 4);
        game.stop();
    }

    @Test
    void setUpBringBackItemsToTakeThenAnExchangeAndSeeThemOnReopen() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.give(alex, new ItemStack(Items.f_42416_, 2));
        game.give(alex, new ItemStack(Items.f_42417_, 1));
        openEditor(game, alex, giver);
        cycleType(game, alex, "Bring Back");
        game.clickButton(alex, "Items");
        assertInstanceOf(BringBackItemSettingsScreen.class, game.screen(alex));
        // Slot 0 is the first take slot. Ghost clicks copy the stack without taking it, as the
        // count check below shows.
        placeGhosts(game, alex, BRING_BACK_MENU, Items.f_42416_, 0);
        game.clickSlot(alex, 1, 1, ClickType.SWAP); // the number key 2, the gold's, over the next ghost slot
        game.clickButton(alex, "Save");
        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        // A bring-back quest saved in take mode stores direct items and no exchange.
        assertFalse(quest.bringBackExchange);
        assertStacks(quest.bringBackDirectItems, "minecraft:iron_ingot", 2);
        // Both stacks are still whole in the inventory after Save.
        assertEquals(2, alex.m_150109_().m_8020_(inventoryIndex(alex, Items.f_42416_)).m_41613_(), "ghost slots take no items");
        assertEquals(1, alex.m_150109_().m_8020_(inventoryIndex(alex, Items.f_42417_)).m_41613_());

        reopenBringBack(game, alex);
        // Switching to exchange mode and pressing + shows two exchange rows. Cost slots start at
        // 18 and result slots at 27, so row r uses slots 18+r and 27+r.
        game.clickButton(alex, "Mode: Take items");
        game.clickButton(alex, "+");
        // Each exchange row in a ghost slot gets a count of 1 until a field changes it.
        placeGhosts(game, alex, BRING_BACK_MENU, Items.f_42416_, 18, 28);   // iron costs in row 0, iron results in row 1
        placeGhosts(game, alex, BRING_BACK_MENU, Items.f_42417_, 27, 19);   // gold results in row 0, gold costs in row 1
        // Each row has two count fields: 2r for the cost and 2r+1 for the result. Field 0 sets row
        // 0's iron cost to 3, and field 3 sets row 1's iron result to 5.
        game.type(alex, 0, "3");
        game.type(alex, 3, "5");
        game.clickButton(alex, "Save");
        quest = QuestRewards.findQuest(giver, 1);
        assertTrue(quest.bringBackExchange);
        // Costs and results are stored as two parallel lists, one entry per row, in row order.
        assertEquals("[minecraft:iron_ingot x3, minecraft:gold_ingot x1]", rows(quest.bringBackExchangeItems));
        assertEquals("[minecraft:gold_ingot x1, minecraft:iron_ingot x5]", rows(quest.bringBackExchangeResultItems));

        reopenBringBack(game, alex);
        // On reopening, the client menu shows the saved rows. Item names print without their
        // namespace.
        assertEquals("[iron_ingot x3 -> gold_ingot x1, gold_ingot x1 -> iron_ingot x5]", shownExchange(game, alex));
        game.closeScreen(alex);
        game.stop();
    }

    @Test
    void browseWithTheQuestWandEditAddAndDelete() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        // The second writeQuest finds the edit screen still open and skips reopening the NPC.
        writeQuest(game, alex, giver, "Kill", "Bandit");
        writeQuest(game, alex, giver, "Locate", "Lost cat");
        game.closeScreen(alex);
        game.hold(alex, new ItemStack(ExampleMod.QUEST_WAND.get()));
        game.useInAir(alex);
        assertInstanceOf(QuestWandScreen.class, game.screen(alex));
        // The wand screen lists each quest as NPC id, then quest id, then name.
        assertTrue(game.render(alex).containsAll(List.of("1.1 - Bandit", "1.2 - Lost cat")));

        // The first pencil edits quest 1, and field 1 is its name again.
        clickNth(game, alex, "✎", 0);
        game.type(alex, 1, "Bandit king");
        game.clickButton(alex, "Save");
        assertInstanceOf(QuestWandScreen.class, game.screen(alex));
        // The second Delete removes quest 2.
        clickNth(game, alex, "Delete", 1);
        // New Quest is clicked first at index 0 and then at index 1. The asserts check only that
        // field 1 then names a new quest.
        clickNth(game, alex, "New Quest", 0);
        clickNth(game, alex, "New Quest", 1);
        game.type(alex, 1, "Third");
        game.clickButton(alex, "Save");

        assertTrue(game.render(alex).containsAll(List.of("1.1 - Bandit king", "1.3 - Third")));
        assertEquals("Bandit king", QuestRewards.findQuest(giver, 1).name);
        assertNull(QuestRewards.findQuest(giver, 2));
        // Ids are not reused: after quest 2 is deleted, the new quest gets 3.
        assertEquals("Third", QuestRewards.findQuest(giver, 3).name);
        game.clickButton(alex, "Close");
        game.stop();
    }

    @Test
    void selectAnAreaARouteAndRobberyBlocksWithTheQuestWand() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        writeQuest(game, alex, giver, "Kill", "Area");
        writeQuest(game, alex, giver, "Follow", "Route");
        writeQuest(game, alex, giver, "Robbery", "Heist");
        game.closeScreen(alex);
        BlockPos vault = new BlockPos(4, 64, 4);
        // Flag 3 updates neighbours and sends the change to clients, so both sides hold the block
        // before the wand marks it.
        game.level().m_7731_(vault, Blocks.f_50075_.m_49966_(), 3);
        game.hold(alex, new ItemStack(ExampleMod.QUEST_WAND.get()));

        beginSelection(game, alex, 0);
        // The action bar names the NPC, the quest and the selection the wand now expects.
        assertEquals("NPC 1 quest 1 / Kill 1: select the area (kill). ", last(game.actionBar(alex)));
        // The corners are stored as the minimum and maximum of each axis. Worked example: (2,63,2)
        // and (-2,65,6) become -2..2 on x, 63..65 on y and 2..6 on z.
        game.leftClickBlock(alex, new BlockPos(2, 63, 2), Direction.UP);
        game.leftClickBlock(alex, new BlockPos(-2, 65, 6), Direction.UP);
        // Using the wand in the air with two corners chosen opens the confirm screen instead of
        // the wand's list.
        game.useInAir(alex);
        assertInstanceOf(QuestWandAreaConfirmScreen.class, game.screen(alex));
        assertTrue(game.render(alex).contains("Corner 2: -2, 65, 6"));
        game.clickButton(alex, "Confirm");
        NpcQuest area = QuestRewards.findQuest(giver, 1);
        assertTrue(area.trackingAreaConfigured);
        assertEquals(List.of(-2, 63, 2, 2, 65, 6), List.of(area.areaX1, area.areaY1, area.areaZ1, area.areaX2, area.areaY2, area.areaZ2));
        assertEquals("Area saved.", last(game.actionBar(alex)));

        beginSelection(game, alex, 1);
        game.leftClickBlock(alex, new BlockPos(5, 63, 0), Direction.UP);
        game.leftClickBlock(alex, new BlockPos(9, 63, 0), Direction.UP);
        game.useInAir(alex);
        game.clickButton(alex, "Confirm");
        NpcQuest route = QuestRewards.findQuest(giver, 2);
        assertTrue(route.followRouteConfigured);
        // Route points keep the order in which they were clicked.
        assertEquals(List.of(new BlockPos(5, 63, 0), new BlockPos(9, 63, 0)), route.followRoutePoints.stream().map(QuestRoutePointData::toBlockPos).toList());

        beginSelection(game, alex, 2);
        // A single clicked block is enough for a robbery selection.
        game.leftClickBlock(alex, vault, Direction.UP);
        game.useInAir(alex);
        game.clickButton(alex, "Confirm");
        NpcQuest heist = QuestRewards.findQuest(giver, 3);
        assertTrue(heist.robberyBlocksConfigured);
        assertEquals("minecraft:iron_block", heist.robberyBlocks.get(0).blockId);
        assertEquals("minecraft:iron_block", heist.robberyBlocks.get(0).itemId);
        // The marked block is gone from both the server level and Alex's client level.
        assertTrue(game.level().m_8055_(vault).m_60795_(), "the marked block is taken away until the robbery");
        assertTrue(game.clientLevel(alex).m_8055_(vault).m_60795_());
        assertEquals("Robbery blocks saved.", last(game.actionBar(alex)));
        game.stop();
    }

    @Test
    void someoneWhoMayNotManageTheNpcChangesNoneOfItsQuests() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        writeQuest(game, alex, giver, "Kill", "Bandit");
        game.closeScreen(alex);
        // Bob holds the asa item but is not an operator. Each of his edits below must leave the
        // NPC unchanged.
        game.hold(bob, new ItemStack(ExampleMod.ASA.get()));
        writeQuest(game, bob, giver, "Locate", "Lost cat");
        game.closeScreen(bob);
        game.hold(bob, new ItemStack(ExampleMod.QUEST_WAND.get()));
        beginSelection(game, bob, 0);
        game.leftClickBlock(bob, new BlockPos(2, 63, 2), Direction.UP);
        game.leftClickBlock(bob, new BlockPos(-2, 65, 6), Direction.UP);
        game.useInAir(bob);
        game.clickButton(bob, "Confirm");
        // The wand screen opens for Bob, but his Delete must not remove Alex's quest.
        game.useInAir(bob);
        clickNth(game, bob, "Delete", 0);
        // Parsing the raw quest data shows only Alex's quest, with its area still unset.
        List<NpcQuest> quests = QuestRewards.parseQuests(giver.getQuestData());
        assertEquals(List.of("Bandit"), quests.stream().map(quest -> quest.name).toList());
        assertFalse(quests.get(0).trackingAreaConfigured);
        game.stop();
    }

    // ---- the rules the jobs rest on ----

    @Test
    void anExchangeRowWithOneSideEmptyKeepsItsPlaceOnReopen() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.give(alex, new ItemStack(Items.f_42416_, 1));
        game.give(alex, new ItemStack(Items.f_42417_, 1));
        openEditor(game, alex, giver);
        cycleType(game, alex, "Bring Back");
        game.clickButton(alex, "Items");
        game.clickButton(alex, "Mode: Take items");
        // Two presses of + give three rows: costs in slots 18-20 and results in slots 27-29. Row 1
        // gets no result, and that empty side must keep its place.
        game.clickButton(alex, "+");
        game.clickButton(alex, "+");
        placeGhosts(game, alex, BRING_BACK_MENU, Items.f_42416_, 18, 20);
        placeGhosts(game, alex, BRING_BACK_MENU, Items.f_42417_, 27, 19, 29);
        game.type(alex, 0, "2");
        // Field 5 is 2r+1 for row 2, so it sets row 2's result count to 4.
        game.type(alex, 5, "4");
        game.clickButton(alex, "Save");

        reopenBringBack(game, alex);
        assertEquals("[iron_ingot x2 -> gold_ingot x1, gold_ingot x1 -> -, iron_ingot x1 -> gold_ingot x4]", shownExchange(game, alex));
        // Switching to take mode and closing keeps that mode, as the reopened label shows.
        // Switching back must show the same three rows, including row 1's empty result.
        game.clickButton(alex, "Mode: Exchange");
        game.closeScreen(alex);
        reopenBringBack(game, alex);
        game.clickButton(alex, "Mode: Take items");
        assertEquals("[iron_ingot x2 -> gold_ingot x1, gold_ingot x1 -> -, iron_ingot x1 -> gold_ingot x4]", shownExchange(game, alex));
        game.closeScreen(alex);
        game.stop();
    }

    @Test
    void eachTypeTheButtonCyclesThroughIsSavedAsThatType() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        // cycleType starts from Kill each time, because each writeQuest opens a fresh form.
        for (String label : TYPE_LABELS) writeQuest(game, alex, giver, label, label);
        List<NpcQuest> quests = QuestRewards.parseQuests(giver.getQuestData());
        assertEquals(List.of("kill", "follow", "locate", "talk_to", "deliver_items", "bring_back", "extinguish_fire",
                "rescue", "kidnap", "threat", "robbery", "finish", "finish_teleport"), quests.stream().map(q -> q.questType).toList());
        // Ids run from 1 in the order the quests were saved.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), quests.stream().map(q -> q.id).toList());
        for (NpcQuest quest : quests) {
            // Quest types starting with "finish" get no default step, and every other type gets
            // one finish step.
            boolean terminal = quest.questType.startsWith("finish");
            assertEquals(terminal ? List.of() : List.of("finish"), quest.steps.stream().map(step -> step.type).toList(), quest.name);
        }
        game.stop();
    }

    @Test
    void aChainOfStepsKeepsEachRowsFieldsAndItsNpcsGetTheRespawnDefaults() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        SteveNPC hostage = spawnNpc(game, alex, 2, 3);
        SteveNPC guard = spawnNpc(game, alex, 4, 3);
        SteveNPC boss = spawnNpc(game, alex, 6, 3);
        openEditor(game, alex, giver);
        cycleType(game, alex, "Rescue");
        // NPC ids follow spawn order from 1, so the hostage is 2, its guard 3 and the boss 4.
        game.type(alex, 3, "2");            // the hostage
        game.type(alex, 4, "3");            // its guard
        game.type(alex, 6, "10");           // rescue from x 10 ...
        game.type(alex, 11, "-4");          // ... deliver to z -4
        game.clickButton(alex, "Finish");   // after this: kill
        game.type(alex, 12, "4");           // the boss
        game.type(alex, 13, "Done");
        game.clickButton(alex, "Save");

        NpcQuest quest = QuestRewards.findQuest(giver, 1);
        // Guard ids are saved as a string; with one guard, that string is just "3".
        assertEquals(List.of(2, 3), List.of(quest.targetNpcId, Integer.parseInt(quest.rescueGuardNpcIds)));
        assertEquals(10.0D, quest.rescueStartX);
        assertEquals(-4.0D, quest.rescueDeliverZ);
        assertTrue(quest.rescueCoordsConfigured);
        assertEquals(List.of("kill", "finish"), quest.steps.stream().map(step -> step.type).toList());
        assertEquals(4, quest.steps.get(0).targetNpcId);
        assertEquals("Done", quest.steps.get(0).text);
        // The giver and every NPC the chain names are switched to respawn.
        for (SteveNPC npc : List.of(giver, hostage, guard, boss)) assertTrue(npc.isRespawnEnabled());
        game.stop();
    }

    @Test
    void aFollowUpStepEditedLaterKeepsItsNewGuards() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        SteveNPC hostage = spawnNpc(game, alex, 2, 3);
        openEditor(game, alex, giver);
        cycleType(game, alex, "Rescue");
        game.clickButton(alex, "Finish");
        // After Finish the after-step button reads Kill. Seven clicks, Kill through Extinguish
        // Fire, leave it at Rescue.
        for (String label : TYPE_LABELS.subList(0, 7)) game.clickButton(alex, label); // after this: Kill, ... on to Rescue
        game.type(alex, 12, String.valueOf(hostage.getMattupolisNpcId())); // the second rescue's hostage
        game.type(alex, 13, "7");                                           // and its guard
        game.clickButton(alex, "Save");
        game.useOnEntity(alex, giver);
        game.clickButton(alex, "Quests");
        game.clickButton(alex, "\u270e"); // edit the quest
        game.type(alex, 13, "8");
        game.clickButton(alex, "Save");
        // steps.get(0) is the follow-up rescue, and its guard must be the value from the later
        // edit.
        assertEquals("8", QuestRewards.findQuest(giver, 1).steps.get(0).rescueGuardNpcIds);
        game.stop();
    }

    @Test
    void onlyWhoMayManageTheNpcOpensItsItemMenus() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        game.hold(bea, new ItemStack(ExampleMod.ASA.get()));
        openEditor(game, bea, giver);
        clickNth(game, bea, "⚙", 0);
        assertInstanceOf(NPCQuestsScreen.class, game.screen(bea));
        // The player's two menu fields still hold the same object, which the message reads as no
        // server menu opened. The client screen also stays on the quest form.
        assertSame(bea.f_36095_, bea.f_36096_, "no menu opened on the server");
        clickNth(game, bea, "⚙", 1);
        assertSame(bea.f_36095_, bea.f_36096_);
        game.stop();
    }

    @Test
    void clearingAndDeletingPutBackTheBlocksTheirSettingsHeld() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        spawnNpc(game, alex, 6, 6);         // NPC 2, whom the threat step scares
        openEditor(game, alex, giver);
        game.type(alex, 1, "Raid");
        cycleType(game, alex, "Robbery");
        // Ten clicks move the after-step button from Finish through Kidnap, so it ends on Threat.
        for (String after : new String[] {"Finish", "Kill", "Follow", "Locate", "Talk To", "Deliver Items", "Bring Back",
                "Extinguish Fire", "Rescue", "Kidnap"}) {
            game.clickButton(alex, after);  // after the robbery: a threat step
        }
        // Field 5 is the threat step's NPC id, here NPC 2.
        game.type(alex, 5, "2");
        game.clickButton(alex, "Save");
        game.closeScreen(alex);
        BlockPos vault = new BlockPos(4, 64, 4);
        BlockPos wall = new BlockPos(8, 64, 8);
        game.level().m_7731_(vault, Blocks.f_50075_.m_49966_(), 3);
        game.level().m_7731_(wall, Blocks.f_50705_.m_49966_(), 3);
        game.hold(alex, new ItemStack(ExampleMod.QUEST_WAND.get()));

        // A quest with two wand settings opens a step select screen. Configure 0 is the robbery
        // and Configure 1 is the threat area.
        beginSelection(game, alex, 0);
        assertInstanceOf(QuestWandStepSelectScreen.class, game.screen(alex));
        clickNth(game, alex, "Configure", 0);
        game.leftClickBlock(alex, vault, Direction.UP);
        game.useInAir(alex);
        game.clickButton(alex, "Confirm");
        beginSelection(game, alex, 0);
        clickNth(game, alex, "Configure", 1);
        // These corners span 3 blocks on each axis, so the threat area records 3 × 3 × 3 = 27
        // blocks.
        game.leftClickBlock(alex, new BlockPos(7, 63, 7), Direction.UP);
        game.leftClickBlock(alex, new BlockPos(9, 65, 9), Direction.UP);
        game.useInAir(alex);
        assertTrue(game.render(alex).contains("Confirm Threat Area"));
        game.clickButton(alex, "Confirm");
        NpcQuestStep threat = QuestRewards.findQuest(giver, 1).steps.get(0);
        assertEquals("threat", threat.type);
        assertEquals(27, threat.threatBlocks.size(), "every block of the 3 x 3 x 3 area");
        assertTrue(game.level().m_8055_(vault).m_60795_());

        // The wall is replaced before the quest is deleted, so the later check shows the threat
        // snapshot putting the original block back.
        game.level().m_7731_(wall, Blocks.f_50016_.m_49966_(), 3);
        game.useInAir(alex);
        // Clear on the wand screen opens the step select screen, where each setting has its own
        // Clear.
        game.clickButton(alex, "Clear");
        assertInstanceOf(QuestWandStepSelectScreen.class, game.screen(alex));
        game.clickButton(alex, "Clear");    // the first setting: the robbery blocks
        assertSame(Blocks.f_50075_, game.level().m_8055_(vault).m_60734_());
        assertFalse(QuestRewards.findQuest(giver, 1).robberyBlocksConfigured);
        assertTrue(QuestRewards.findQuest(giver, 1).steps.get(0).threatSnapshotConfigured);
        // Deleting the quest restores the threat snapshot and removes the quest itself.
        game.clickButton(alex, "Delete");
        assertSame(Blocks.f_50705_, game.level().m_8055_(wall).m_60734_(), "the threat snapshot is put back");
        assertNull(QuestRewards.findQuest(giver, 1));
        game.stop();
    }

    @Test
    void sneakUseRemovesThePointsAndAnIncompleteSelectionIsNotConfirmed() {
        Game game = Game.start(world);
        ServerPlayer alex = operator(game);
        SteveNPC giver = spawnNpc(game, alex, 0, 3);
        writeQuest(game, alex, giver, "Kill", "Area");
        game.closeScreen(alex);
        game.hold(alex, new ItemStack(ExampleMod.QUEST_WAND.get()));
        beginSelection(game, alex, 0);
        BlockPos a = new BlockPos(2, 63, 2);
        game.leftClickBlock(alex, a, Direction.UP);
        game.leftClickBlock(alex, new BlockPos(5, 63, 5), Direction.UP);
        game.sneak(alex, true);
        // Sneak-using a chosen corner removes that exact corner. Sneak-using in the air removes
        // the last corner, and with none left it only reports that.
        game.useOnBlock(alex, a, Direction.UP);
        assertEquals("Selected corner removed.", last(game.actionBar(alex)));
        game.useInAir(alex);
        assertEquals("Last corner removed.", last(game.actionBar(alex)));
        game.useInAir(alex);
        assertEquals("Nothing to remove.", last(game.actionBar(alex)));
        game.sneak(alex, false);
        // Without sneaking and with no corners, the wand only asks for two corners and opens no
        // screen.
        game.useInAir(alex);
        assertEquals("Select two corners first.", last(game.actionBar(alex)));
        assertNull(game.screen(alex), "the selection stays: neither the confirm screen nor the wand's opens");

        game.leftClickBlock(alex, a, Direction.UP);
        // Clicking the same block twice counts as two corners, a one-block area.
        game.leftClickBlock(alex, a, Direction.UP);     // complete, so the confirm screen opens and cancels it
        game.useInAir(alex);
        game.clickButton(alex, "Cancel");
        assertEquals("Selection cancelled.", last(game.actionBar(alex)));
        assertFalse(QuestRewards.findQuest(giver, 1).trackingAreaConfigured);
        // Once the selection is cancelled, using the wand opens its quest list again.
        game.useInAir(alex);
        assertInstanceOf(QuestWandScreen.class, game.screen(alex));
        game.stop();
    }

    // ---- helpers ----

    /** Alex joins as an operator and holds the asa item. */
    private static ServerPlayer operator(Game game) {
        ServerPlayer alex = game.join("Alex", true);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        return alex;
    }

    /** The asa item on the NPC, its Quests tab, Open Quests, Dialogue Quests: the form of a new quest. */
    private static void openEditor(Game game, ServerPlayer player, SteveNPC npc) {
        game.useOnEntity(player, npc);
        game.clickButton(player, "Quests");
        game.clickButton(player, "Open Quests");
        game.clickButton(player, "Dialogue Quests");
        assertInstanceOf(NPCQuestsScreen.class, game.screen(player));
    }

    /** Writes a quest of this type and name in the editor from the NPC's Quests tab; the tab stays open. */
    private static void writeQuest(Game game, ServerPlayer player, SteveNPC npc, String type, String name) {
        // Saving keeps the edit screen open, so repeated calls skip reopening the NPC and its
        // Quests tab.
        if (!(game.screen(player) instanceof NPCEditScreen)) {
            game.useOnEntity(player, npc);
            game.clickButton(player, "Quests");
        }
        game.clickButton(player, "Open Quests");
        game.clickButton(player, "Dialogue Quests");
        cycleType(game, player, type);
        game.type(player, 1, name);
        game.clickButton(player, "Save");
    }

    /** The wand used in the air opens its screen; the n-th quest's ⌖ begins its selection in the world (or lists its steps). */
    private static void beginSelection(Game game, ServerPlayer player, int quest) {
        game.useInAir(player);
        clickNth(game, player, "⌖", quest);
    }

    private static String last(List<String> messages) {
        // An empty list makes get(-1) throw, so the caller must have sent at least one message.
        return messages.get(messages.size() - 1);
    }

    /** The NPC's first quest opened with its pencil from the Quests tab, then the step's Items button. */
    private static void reopenBringBack(Game game, ServerPlayer player) {
        // The first NPC from npcs is the giver in each test that calls this.
        game.useOnEntity(player, npcs(game).get(0));
        game.clickButton(player, "Quests");
        game.clickButton(player, "✎");
        game.clickButton(player, "Items");
        assertInstanceOf(BringBackItemSettingsScreen.class, game.screen(player));
    }

    /** Picks the player's stack of this item up in the open menu and puts it into the target slot. */
    private static void moveInto(Game game, ServerPlayer player, int firstPlayerSlot, Item item, int target) {
        // The first PICKUP puts the whole stack on the cursor, and the second drops it into the
        // target slot.
        game.clickSlot(player, menuSlot(player, firstPlayerSlot, item), 0, ClickType.PICKUP);
        game.clickSlot(player, target, 0, ClickType.PICKUP);
    }

    /** Picks the player's stack of this item up, clicks ghost copies of it into the given slots, and puts it back. */
    private static void placeGhosts(Game game, ServerPlayer player, int firstPlayerSlot, Item item, int... slots) {
        int from = menuSlot(player, firstPlayerSlot, item);
        game.clickSlot(player, from, 0, ClickType.PICKUP);
        for (int slot : slots) game.clickSlot(player, slot, 0, ClickType.PICKUP);
        // Ghost slots leave the cursor stack whole, so clicking the origin slot again puts it all
        // back.
        game.clickSlot(player, from, 0, ClickType.PICKUP);
    }

    /** The menu slot of the player's stack of this item: the main inventory (9-35) first, then the hotbar (0-8). */
    private static int menuSlot(ServerPlayer player, int firstPlayerSlot, Item item) {
        int index = inventoryIndex(player, item);
        // In a menu the main inventory comes first and the hotbar after it. Worked example with
        // ITEM_MENU: hotbar index 2 maps to 18 + 27 + 2 = 47, and inventory index 9 maps to 18.
        return index < 9 ? firstPlayerSlot + 27 + index : firstPlayerSlot + index - 9;
    }

    private static int inventoryIndex(ServerPlayer player, Item item) {
        // Inventory indexes 0-35 cover the hotbar and main inventory. The first match wins.
        for (int i = 0; i < 36; i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == item) return i;
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    /** The exchange rows the open bring-back screen's menu shows (the client's copy): cost -> result. */
    private static String shownExchange(Game game, ServerPlayer player) {
        // m_6262_ returns the screen's menu on the client, so this shows what the player sees
        // rather than the saved data.
        BringBackItemMenu menu = ((BringBackItemSettingsScreen) game.screen(player)).m_6262_();
        List<String> out = new ArrayList<>();
        for (int row = 0; row < menu.getVisibleExchangeRows(); row++) {
            out.add(shown(menu.getExchangeCostStack(row)) + " -> " + shown(menu.getExchangeResultStack(row)));
        }
        return out.toString();
    }

    private static String shown(ItemStack stack) {
        // An empty stack prints as "-". Otherwise the item prints without its namespace, followed
        // by the count.
        return stack.m_41619_() ? "-" : stack.m_41720_().toString() + " x" + stack.m_41613_();
    }

    private static String rows(List<RewardStackData> stacks) {
        List<String> out = new ArrayList<>();
        for (RewardStackData s : stacks) out.add(s.itemId + " x" + s.count);
        return out.toString();
    }

    /** Clicks the type button until it reads this type. */
    private static void cycleType(Game game, ServerPlayer player, String type) {
        // The scan starts at Kill and clicks each label until the one it reaches matches. For
        // example, "Deliver Items" takes four clicks and "Kill" none. A label missing from
        // TYPE_LABELS runs past the list's end and throws.
        for (int i = 0; !TYPE_LABELS.get(i).equals(type); i++) game.clickButton(player, TYPE_LABELS.get(i));
    }

    /** Clicks the n-th visible button with this label (0 = first), where a screen has several. */
    private static void clickNth(Game game, ServerPlayer player, String label, int n) {
        // A render comes before the search, so the widgets are checked as the screen currently
        // lays them out.
        game.render(player);
        for (GuiEventListener child : game.screen(player).m_6702_()) {
            // Short-circuiting means n is decremented only for visible buttons whose label
            // matches, so n counts matching buttons only.
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(label) && n-- == 0) {
                // The click lands at the centre of the widget: its x plus half its width, and its
                // y plus half its height.
                game.clickAt(player, w.m_252754_() + w.m_5711_() / 2.0D, w.m_252907_() + w.m_93694_() / 2.0D, 0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static void assertStacks(List<RewardStackData> stacks, String itemId, int count) {
        // Exactly one stack must be saved, and the failure message prints the whole list.
        assertEquals(1, stacks.size(), stacks.toString());
        assertEquals(itemId, stacks.get(0).itemId);
        assertEquals(count, stacks.get(0).count);
    }
}
