package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** Running quests from the talk screen to the reward, the active-quest screen and the NPC locks. */
class QuestRunJobsTest {
    /**
     * The key code pressed to open the active-quests screen.
     */
    private static final int KEY_N = 78;

    @TempDir
    Path world;

    /**
     * Accepting closes the talk screen, gives the quest items at once (2 diamonds) and shows the
     * toast and panel. It also locks both the giver and the target against Bob, but not against
     * Olga, who runs the quest.
     */
    @Test
    void acceptingAnOfferedQuestStartsItWithToastPanelLocksAndQuestItems() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC target = JobTestSupport.spawnNpc(game, op, 6, 0);
        NpcQuest quest = quest(1, "Hunt", "kill", target.getMattupolisNpcId());
        quest.description = "Stop the bandit";
        quest.hasQuestItems = true;
        quest.questItems.add(new RewardStackData("minecraft:diamond", 2));
        SteveNPC giver = offer(game, op, 2, 0, quest);

        game.useOnEntity(op, giver);
        assertInstanceOf(NPCTalkScreen.class, game.screen(op));
        game.clickButton(op, "I will");
        assertNull(game.screen(op));
        List<String> hud = game.render(op);
        assertTrue(hud.containsAll(List.of("Hunt", "Stop the bandit", "Active Quests")), hud.toString());
        assertDrawn(game, op, "Defeat the target");
        assertEquals(2, count(op, Items.f_42415_));
        assertTrue(QuestNpcLockManager.isLockedForOther(bob, target.getMattupolisNpcId()));
        assertTrue(QuestNpcLockManager.isLockedForOther(bob, giver.getMattupolisNpcId()));
        // Locks are per player: the runner keeps access while everyone else is refused.
        assertFalse(QuestNpcLockManager.isLockedForOther(op, target.getMattupolisNpcId()));
        game.stop();
    }

    /**
     * A locate opener followed by talk, kill and finish_teleport steps. Each assertDrawn checks
     * the objective the HUD shows once the previous step is done.
     */
    @Test
    void locateTalkKillAndFinishWithTeleportAdvanceStepByStepToTheEnd() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC scout = JobTestSupport.spawnNpc(game, op, 20, 0);
        SteveNPC elder = JobTestSupport.spawnNpc(game, op, 2, 4);
        SteveNPC bandit = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC guide = JobTestSupport.spawnNpc(game, op, 6, 4);
        NpcQuest quest = quest(1, "Chain", "locate", scout.getMattupolisNpcId());
        // The closing finish step that quest() appends is cleared, so the steps run in exactly
        // this order with the teleport finish last.
        quest.steps.clear();
        quest.steps.add(step("talk_to", elder.getMattupolisNpcId()));
        quest.steps.add(step("kill", bandit.getMattupolisNpcId()));
        NpcQuestStep end = step("finish_teleport", 0);
        end.teleportNpcId = guide.getMattupolisNpcId();
        end.teleportX = 12.5;
        end.teleportY = 64;
        end.teleportZ = 12.5;
        quest.steps.add(end);
        SteveNPC giver = offer(game, op, 2, 0, quest);

        accept(game, op, giver);
        assertDrawn(game, op, "Find the NPC");
        // Standing near the scout spawned at x 20 completes the locate step; the next move takes
        // Olga close to the elder.
        moveTo(game, op, 18.5, 0.5);
        assertDrawn(game, op, "Talk to the NPC");
        moveTo(game, op, 2.5, 2.5);
        game.useOnEntity(op, elder);
        assertInstanceOf(NPCTalkScreen.class, game.screen(op));
        game.closeScreen(op);
        assertDrawn(game, op, "Defeat the target");
        // Attacks repeat with 10-tick gaps until the bandit is pending respawn. The cap of 40
        // tries makes a bandit that never falls fail the assertion instead of looping forever.
        for (int i = 0; i < 40 && !bandit.isInRespawnPendingState(); i++) {
            game.attack(op, bandit);
            game.tick(10);
        }
        assertDrawn(game, op, "Quest complete!");
        // On completion the guide has been moved to the teleport point set on the finish step.
        assertEquals(12.5, guide.m_20185_());
        assertEquals(12.5, guide.m_20189_());
        game.stop();
    }

    /** Known slip: with no teleport NPC set, the teleport moved an NPC whose id is 0 (a kidnap
     *  quest's reinforcement guard). */
    @Test
    void finishWithTeleportAndNoTeleportNpcMovesNoNpc() {
        // A kidnap quest is started first so that a guard with id 0 exists. Then a second quest
        // with no steps finishes with a teleport and no teleport NPC, and the guard's x must not
        // change.
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC captive = JobTestSupport.spawnNpc(game, op, 4, 4);
        NpcQuest grab = quest(1, "Grab", "kidnap", captive.getMattupolisNpcId());
        grab.rescueCoordsConfigured = true;
        // The rescue runs from (4, 64, 4) to (30, 64, 30). rescueCoordsConfigured makes the quest
        // use these points.
        grab.rescueStartX = grab.rescueStartZ = 4;
        grab.rescueDeliverX = grab.rescueDeliverZ = 30;
        grab.rescueStartY = grab.rescueDeliverY = 64;
        SteveNPC kidnapper = offer(game, op, 2, 0, grab);
        NpcQuest leave = quest(1, "Leave", "finish_teleport", 0);
        leave.steps.clear();
        leave.teleportX = leave.teleportZ = 40.5;
        leave.teleportY = 64;
        SteveNPC innkeeper = offer(game, op, -2, 0, leave);
        accept(game, op, kidnapper);
        game.hold(op, new ItemStack(ExampleMod.HANDCUFFS.get()));
        game.useOnEntity(op, captive);
        // Twenty-five ticks pass after handcuffing so the guard with id 0 can appear. orElseThrow
        // fails the test if it never does.
        game.tick(25);
        SteveNPC guard = JobTestSupport.npcs(game).stream().filter(npc -> npc.getMattupolisNpcId() == 0).findFirst().orElseThrow();
        double guardX = guard.m_20185_();

        // Leave has no steps, so accepting it completes it straight away.
        accept(game, op, innkeeper);
        assertDrawn(game, op, "Quest complete!");
        assertEquals(guardX, guard.m_20185_());
        game.stop();
    }

    @Test
    void deliveringTakesTheItemsOnlyWhenThePlayerHasThemAll() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC smith = JobTestSupport.spawnNpc(game, op, 4, 4);
        NpcQuest quest = quest(1, "Ore run", "deliver_items", smith.getMattupolisNpcId());
        quest.hasDeliveryItems = true;
        quest.deliveryItems.add(new RewardStackData("minecraft:iron_ingot", 2));
        quest.deliveryItems.add(new RewardStackData("minecraft:iron_ingot", 1)); // two entries of one item: 3 in all
        SteveNPC giver = offer(game, op, 2, 0, quest);
        accept(game, op, giver);
        assertDrawn(game, op, "Deliver the items");

        game.give(op, new ItemStack(Items.f_42416_, 2));
        game.useOnEntity(op, smith);
        assertNull(game.screen(op));
        assertEquals("You do not have the items to deliver.", last(game.actionBar(op)));
        assertEquals(2, count(op, Items.f_42416_));
        game.give(op, new ItemStack(Items.f_42416_, 2));
        game.useOnEntity(op, smith);
        assertEquals(1, count(op, Items.f_42416_));
        assertDrawn(game, op, "Quest complete!");
        game.stop();
    }

    /** Known slip: with quest items and delivery items given out, both were handed out twice. */
    @Test
    void providedDeliveryItemsAndQuestItemsAreHandedOutOnce() {
        // With deliveryItemsProvided set, acceptance hands out the 3 gold to deliver alongside the
        // 1 quest diamond. The exact counts catch anything given more than once.
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC smith = JobTestSupport.spawnNpc(game, op, 4, 4);
        NpcQuest quest = quest(1, "Parcel", "deliver_items", smith.getMattupolisNpcId());
        quest.hasDeliveryItems = quest.deliveryItemsProvided = quest.hasQuestItems = true;
        quest.deliveryItems.add(new RewardStackData("minecraft:gold_ingot", 3));
        quest.questItems.add(new RewardStackData("minecraft:diamond", 1));
        accept(game, op, offer(game, op, 2, 0, quest));
        assertEquals(3, count(op, Items.f_42417_));
        assertEquals(1, count(op, Items.f_42415_));
        game.useOnEntity(op, smith);
        // Delivering to the smith takes back all 3 gold.
        assertEquals(0, count(op, Items.f_42417_));

        // The same case with provided delivery items and no quest items: exactly 2 emeralds must
        // arrive.
        NpcQuest courier = quest(1, "Courier", "deliver_items", smith.getMattupolisNpcId());
        courier.hasDeliveryItems = courier.deliveryItemsProvided = true;
        courier.deliveryItems.add(new RewardStackData("minecraft:emerald", 2));
        accept(game, op, offer(game, op, -2, 0, courier));
        assertEquals(2, count(op, Items.f_42616_));
        game.stop();
    }

    @Test
    void bringBackTakesTheItemsAtThePickupAndReturnsThemAtTheDeliverNpc() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC miller = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC baker = JobTestSupport.spawnNpc(game, op, 6, 4);
        NpcQuest quest = bringBack(1, "Flour", miller, baker, "minecraft:gold_ingot", 2);
        accept(game, op, offer(game, op, 2, 0, quest));
        assertDrawn(game, op, "Take the items");

        // Talking to the deliver NPC before the pickup only opens its talk screen and takes no
        // items.
        game.useOnEntity(op, baker);
        assertInstanceOf(NPCTalkScreen.class, game.screen(op));
        game.closeScreen(op);
        // The pickup NPC hands over the 2 gold and moves the objective to returning them; the
        // baker then takes them back.
        game.useOnEntity(op, miller);
        assertEquals(2, count(op, Items.f_42417_));
        assertDrawn(game, op, "Return the items");
        game.useOnEntity(op, baker);
        assertEquals(0, count(op, Items.f_42417_));
        assertDrawn(game, op, "Quest complete!");
        game.stop();
    }

    @Test
    void bringBackInExchangeModeSwapsCostForResultRowByRow() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC trader = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC baker = JobTestSupport.spawnNpc(game, op, 6, 4);
        NpcQuest quest = bringBack(1, "Swap", trader, baker, "minecraft:gold_ingot", 1);
        // Exchange mode pairs cost rows with result rows by index: 2 emeralds for 1 gold, then 1
        // iron for 1 diamond.
        quest.bringBackExchange = true;
        quest.bringBackExchangeItems.add(new RewardStackData("minecraft:emerald", 2));
        quest.bringBackExchangeItems.add(new RewardStackData("minecraft:iron_ingot", 1));
        quest.bringBackExchangeResultItems.add(new RewardStackData("minecraft:gold_ingot", 1));
        quest.bringBackExchangeResultItems.add(new RewardStackData("minecraft:diamond", 1));
        // bringBackItems mirrors the result rows, so the baker later takes back the gold and the
        // diamond the exchanges produced.
        quest.bringBackItems = new ArrayList<>(quest.bringBackExchangeResultItems);
        accept(game, op, offer(game, op, 2, 0, quest));
        game.give(op, new ItemStack(Items.f_42616_, 2));

        game.useOnEntity(op, trader);
        assertInstanceOf(BringBackExchangeScreen.class, game.screen(op));
        game.clickButton(op, "Exchange");
        assertEquals(0, count(op, Items.f_42616_));
        assertEquals(1, count(op, Items.f_42417_));
        game.clickButton(op, "Exchange");
        // Without iron, the second row is refused with this message and no diamond is given.
        assertEquals("You do not have the items for the exchange.", last(game.actionBar(op)));
        assertEquals(0, count(op, Items.f_42415_));
        game.give(op, new ItemStack(Items.f_42416_, 1));
        game.closeScreen(op);
        game.useOnEntity(op, trader);
        game.clickButton(op, "Exchange");
        game.clickButton(op, "Exchange");
        assertEquals(1, count(op, Items.f_42415_));
        game.closeScreen(op);
        assertDrawn(game, op, "Return the items");
        game.useOnEntity(op, baker);
        assertEquals(0, count(op, Items.f_42415_) + count(op, Items.f_42417_));
        assertDrawn(game, op, "Quest complete!");
        game.stop();
    }

    /** Known slip: the taken items were remembered for the whole server run, so the same quest
     *  taken again was refused at the pickup. */
    @Test
    void aBringBackQuestTakenAgainGivesTheItemsAgain() {
        // The same bring-back quest is run twice from one giver. On the second run the pickup must
        // hand over 2 gold again and move on to the return step.
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC miller = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC baker = JobTestSupport.spawnNpc(game, op, 6, 4);
        SteveNPC giver = offer(game, op, 2, 0, bringBack(1, "Flour", miller, baker, "minecraft:gold_ingot", 2));
        accept(game, op, giver);
        game.useOnEntity(op, miller);
        game.useOnEntity(op, baker);
        assertDrawn(game, op, "Quest complete!");

        accept(game, op, giver);
        game.useOnEntity(op, miller);
        assertEquals(2, count(op, Items.f_42417_));
        assertDrawn(game, op, "Return the items");
        game.stop();
    }

    @Test
    void aDirectRewardIsGivenOnCompletionAndShownWithItsText() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        // With steps cleared and rewardOnReturn false, accepting completes the quest at once and
        // pays the 3 diamonds directly. The reward screen shows the text and the count.
        NpcQuest quest = quest(1, "Gift", "finish", 0);
        quest.steps.clear();
        quest.hasReward = true;
        quest.rewardOnReturn = false;
        quest.rewardItems.add(new RewardStackData("minecraft:diamond", 3));
        quest.directRewardText = "Well done!";
        accept(game, op, offer(game, op, 2, 0, quest));
        assertInstanceOf(DirectRewardReceivedScreen.class, game.screen(op));
        List<String> drawn = game.render(op);
        assertTrue(drawn.containsAll(List.of("Reward Received!", "Well done!", "3")), drawn.toString());
        assertEquals(3, count(op, Items.f_42415_));
        game.clickButton(op, "OK");
        assertNull(game.screen(op));
        game.stop();
    }

    @Test
    void aRewardOnReturnIsClaimedFromTheTalkScreen() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC giver = JobTestSupport.spawnNpc(game, op, 2, 0);
        // hasReward with rewardOnReturn left as constructed: accepting pays nothing, and the
        // emeralds come only through the reward dialogue node.
        NpcQuest quest = quest(1, "Errand", "finish", 0);
        quest.steps.clear();
        quest.hasReward = true;
        quest.rewardItems.add(new RewardStackData("minecraft:emerald", 5));
        DialogNode pay = node(4, true, "Here is your pay");
        pay.rewardDialogue = true;
        // The reward node is keyed by the giver's id, a dot and the quest id; for an NPC with id 7
        // this would be "7.1".
        pay.rewardQuestId = giver.getMattupolisNpcId() + ".1";
        accept(game, op, offer(game, op, giver, quest, pay));
        assertNull(game.screen(op));
        assertEquals(0, count(op, Items.f_42616_));

        game.useOnEntity(op, giver);
        assertTrue(game.render(op).contains("Here is your pay"));
        game.clickButton(op, "Claim Reward");
        assertEquals(5, count(op, Items.f_42616_));
        game.closeScreen(op);
        game.useOnEntity(op, giver);
        // After claiming, talking to the giver no longer shows the reward line, so the reward
        // cannot be claimed twice.
        assertFalse(game.render(op).contains("Here is your pay"));
        game.stop();
    }

    @Test
    void theActiveQuestsScreenCancelsTheQuestItsLocksAndItsFires() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        ServerPlayer bob = game.join("Bob", false);
        NpcQuest quest = quest(1, "Blaze", "extinguish_fire", 0);
        // The tracking area from (8, 64, 8) to (12, 64, 12) is the same square that fires() scans.
        quest.trackingAreaConfigured = true;
        quest.areaX1 = quest.areaZ1 = 8;
        quest.areaX2 = quest.areaZ2 = 12;
        quest.areaY1 = quest.areaY2 = 64;
        SteveNPC giver = offer(game, op, 2, 0, quest);
        accept(game, op, giver);
        assertTrue(fires(game, op) > 0);
        assertTrue(QuestNpcLockManager.isLockedForOther(bob, giver.getMattupolisNpcId()));

        // Pressing N opens the active-quests list. X cancels Blaze and Back leaves the screen;
        // after that the fires, the giver's lock and the HUD panel are all gone.
        game.pressKey(op, KEY_N);
        assertInstanceOf(ActiveQuestsScreen.class, game.screen(op));
        assertTrue(game.render(op).contains("Blaze"));
        game.clickButton(op, "X");
        assertTrue(game.render(op).contains("No active quests."));
        game.clickButton(op, "Back");
        assertEquals(0, fires(game, op));
        assertFalse(QuestNpcLockManager.isLockedForOther(bob, giver.getMattupolisNpcId()));
        assertFalse(game.render(op).contains("Active Quests"));
        game.stop();
    }

    @Test
    void theNpcsOfARunningQuestAreLockedForOtherPlayersUntilItEnds() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC elder = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC giver = offer(game, op, 2, 0, quest(1, "Visit", "talk_to", elder.getMattupolisNpcId()));
        SteveNPC rival = offer(game, op, -2, 0, quest(1, "Rival", "kill", elder.getMattupolisNpcId()));
        SteveNPC walker = offer(game, op, -4, 0, quest(1, "Walk", "locate", giver.getMattupolisNpcId()));
        accept(game, op, giver);
        float health = elder.m_21223_();
        // Bob's attack on the locked elder is refused with an action-bar message and the elder's
        // health is unchanged.
        game.attack(bob, elder);
        assertEquals("Steve is busy with another quest.", last(game.actionBar(bob)));
        assertEquals(health, elder.m_21223_());

        game.useOnEntity(op, elder);
        assertDrawn(game, op, "Quest complete!");
        // Once the quest is complete the elder is no longer locked, so the same attack now does
        // damage.
        game.attack(bob, elder);
        assertTrue(elder.m_21223_() < health);

        // The quest tracker is one per JVM (README): Bob's own quest must be the latest one it tracks.
        accept(game, op, giver);
        accept(game, bob, walker);
        // Olga's second Visit run locks the elder again. Rival targets the elder, so it must not
        // offer its quest to Bob.
        game.useOnEntity(bob, rival);
        assertInstanceOf(NPCTalkScreen.class, game.screen(bob));
        assertFalse(game.render(bob).contains("Will you help me?"));
        game.stop();
    }

    @Test
    void guardsListedWithSpacesAreHeldBackWhileAnotherPlayersQuestUsesThem() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC guard = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC hostage = JobTestSupport.spawnNpc(game, op, 6, 4);
        SteveNPC hunter = offer(game, op, 2, 0, quest(1, "Hunt", "kill", guard.getMattupolisNpcId()));
        NpcQuest free = quest(1, "Free", "rescue", hostage.getMattupolisNpcId());
        // The int addition runs before the string is joined, so for a hostage with id 5 and a
        // guard with id 3 the list is "1005 3": an id with no NPC followed by the guard's.
        free.rescueGuardNpcIds = hostage.getMattupolisNpcId() + 1000 + " " + guard.getMattupolisNpcId();
        SteveNPC rescuer = offer(game, op, -2, 0, free);
        SteveNPC walker = offer(game, op, -4, 0, quest(1, "Walk", "locate", hunter.getMattupolisNpcId()));
        accept(game, op, hunter);
        // The quest tracker is one per JVM (README): Bob's own quest must be the latest one it tracks.
        accept(game, bob, walker);
        // The guard is held by Olga's kill quest, so the rescue that lists it is not offered to
        // Bob.
        game.useOnEntity(bob, rescuer);
        assertInstanceOf(NPCTalkScreen.class, game.screen(bob));
        assertFalse(game.render(bob).contains("Will you help me?"));
        game.stop();
    }

    @Test
    void aDeclinedOfferComesBackAndARunningQuestIsNotOfferedAgain() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        SteveNPC elder = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC giver = offer(game, op, 2, 0, quest(1, "Visit", "talk_to", elder.getMattupolisNpcId()));
        game.useOnEntity(op, giver);
        // "Not now" starts nothing, so no quest panel appears and the offer is shown again on the
        // next talk.
        game.clickButton(op, "Not now");
        assertFalse(game.render(op).contains("Active Quests"));
        game.useOnEntity(op, giver);
        assertTrue(game.render(op).contains("Will you help me?"));
        game.clickButton(op, "I will");

        // While the quest runs, the giver talks normally without offering it again.
        game.useOnEntity(op, giver);
        assertInstanceOf(NPCTalkScreen.class, game.screen(op));
        assertFalse(game.render(op).contains("Will you help me?"));
        game.stop();
    }

    @Test
    void defeatingAnNpcTheQuestNeedsFailsItAndReleasesItsLocks() {
        Game game = Game.start(world);
        ServerPlayer op = game.join("Olga", true);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC bandit = JobTestSupport.spawnNpc(game, op, 4, 4);
        SteveNPC giver = offer(game, op, 2, 0, quest(1, "Hunt", "kill", bandit.getMattupolisNpcId()));
        accept(game, op, giver);
        // It is the giver that is attacked here, an NPC the quest needs; defeating it fails the
        // quest and frees the bandit's lock.
        for (int i = 0; i < 40 && !giver.isInRespawnPendingState(); i++) {
            game.attack(op, giver);
            game.tick(10);
        }
        assertDrawn(game, op, "Quest failed!");
        assertFalse(QuestNpcLockManager.isLockedForOther(bob, bandit.getMattupolisNpcId()));
        game.stop();
    }

    // ---- setting a quest up as the editors save it ----

    /** The fire blocks the player's client shows in the quest area. */
    static int fires(Game game, ServerPlayer player) {
        int n = 0;
        // This scans the positions between the two corners, one layer at y 64, and counts those
        // that the player's client level shows as the fire block.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(8, 64, 8), new BlockPos(12, 64, 12))) {
            if (game.clientLevel(player).m_8055_(pos).m_60713_(Blocks.f_50083_)) n++;
        }
        return n;
    }

    /** A bring-back quest in take mode as the bring-back item menu saves it (the items to take, mirrored as the
     *  items to return). */
    static NpcQuest bringBack(int id, String name, SteveNPC pickup, SteveNPC deliver, String itemId, int count) {
        // The pickup NPC is the quest target and the deliver NPC is stored separately. The direct
        // items are copied into a new list so the two lists are not the same object.
        NpcQuest quest = quest(id, name, "bring_back", pickup.getMattupolisNpcId());
        quest.bringBackDeliverNpcId = deliver.getMattupolisNpcId();
        quest.bringBackDirectItems.add(new RewardStackData(itemId, count));
        quest.bringBackItems = new ArrayList<>(quest.bringBackDirectItems);
        return quest;
    }

    static NpcQuestStep step(String type, int targetNpcId) {
        // Only the type and target id are set; every other field keeps what the NpcQuestStep
        // constructor gives it.
        NpcQuestStep step = new NpcQuestStep(type);
        step.targetNpcId = targetNpcId;
        return step;
    }

    /** Renders a frame of the player's client: a drawn string starts with the text. */
    static void assertDrawn(Game game, ServerPlayer player, String start) {
        List<String> drawn = game.render(player);
        // startsWith is used because a drawn line may carry more text after the objective.
        assertTrue(drawn.stream().anyMatch(s -> s.startsWith(start)), start + " not in " + drawn);
    }

    /** A quest as NPCQuestsScreen saves a one-objective quest: its row, then the closing "finish" step. */
    static NpcQuest quest(int id, String name, String type, int targetNpcId) {
        NpcQuest quest = new NpcQuest(id);
        quest.name = name;
        quest.questType = type;
        quest.targetNpcId = targetNpcId;
        // The finish step comes after the objective row, so a test that wants its own steps clears
        // this list first.
        quest.steps.add(new NpcQuestStep("finish"));
        return quest;
    }

    /** Spawns an NPC whose dialogue offers the quest (node 1, "I will" accepts) and saves both from the operator's client. */
    static SteveNPC offer(Game game, ServerPlayer op, int x, int z, NpcQuest quest) {
        return offer(game, op, JobTestSupport.spawnNpc(game, op, x, z), quest);
    }

    static SteveNPC offer(Game game, ServerPlayer op, SteveNPC npc, NpcQuest quest, DialogNode... more) {
        List<DialogNode> nodes = new ArrayList<>();
        // Node 1 is the NPC's offer line and links to the two player replies, 2 and 3. isQuest
        // marks it as the quest offer.
        nodes.add(node(1, true, "Will you help me?", 2, 3));
        nodes.get(0).isQuest = true;
        nodes.add(node(2, false, "I will"));
        nodes.add(node(3, false, "Not now"));
        // Extra nodes, such as a reward line, are appended after the three fixed ones.
        nodes.addAll(List.of(more));
        // dialogueId 1 ties the quest to the offer node built above.
        quest.dialogueId = 1;
        // Dialogue and quests go to the server as JSON through the operator's client, the same
        // messages the editors send.
        send(game, op, new SyncNPCDialoguePacket(npc.m_19879_(), new Gson().toJson(nodes), true));
        send(game, op, new SyncNPCQuestsPacket(npc.m_19879_(), new Gson().toJson(List.of(quest))));
        return npc;
    }

    static DialogNode node(int id, boolean isNpc, String text, Integer... links) {
        DialogNode node = new DialogNode(id, isNpc);
        node.text = text;
        node.links.addAll(List.of(links));
        return node;
    }

    /** The player talks to the NPC with an empty hand and accepts its offer. */
    static void accept(Game game, ServerPlayer player, SteveNPC giver) {
        // An empty hand makes the use a talk and not an item use.
        game.hold(player, ItemStack.f_41583_);
        game.useOnEntity(player, giver);
        game.clickButton(player, "I will");
    }

    /** The player walks to the point (the game sends his position); one tick passes. */
    static void moveTo(Game game, ServerPlayer player, double x, double z) {
        // m_6021_ places the server player at (x, 64, z). pump then passes pending messages, and
        // one tick lets the quest logic see the new spot.
        player.m_6021_(x, 64, z);
        game.pump();
        game.tick(1);
    }

    static String last(List<String> messages) {
        // Returns "" when no message was shown, so an assertEquals fails with a readable value
        // instead of an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Visits every slot of the inventory container up to m_6643_() and adds up the sizes of
        // matching stacks.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        return n;
    }

    /** The quest classes keep client and server state in static fields that outlive a game in one JVM: each test
     *  starts as a fresh game would (no quest running, nothing completed, no locks, nothing taken). */
    @BeforeEach
    @AfterEach
    void freshQuestState() throws ReflectiveOperationException {
        // The active quest is cancelled through the tracker before its static fields are emptied.
        ClientQuestTracker.cancelActive();
        Field toast = QuestToastOverlay.class.getDeclaredField("ticksRemaining");
        toast.setAccessible(true);
        // The toast countdown is a private static int, which clearStaticState does not touch, so
        // it is zeroed by reflection to keep a toast from one test out of the next.
        toast.setInt(null, 0);
        JobTestSupport.clearStaticState(ClientQuestTracker.class, NPCTalkScreen.class, QuestNpcLockManager.class,
                ClientQuestNpcLockCache.class, TakeBringBackItemsPacket.class, TeamManager.class, QuestKidnapManager.class,
                QuestFireManager.class, QuestThreatManager.class, QuestRobberyManager.class);
    }
}
