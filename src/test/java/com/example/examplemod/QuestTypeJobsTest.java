/*
 * Drives whole game sessions to check six NPC quest types: follow, rescue, robbery, extinguish
 * fire, threat and kidnap. Each test starts a game in its own temp folder, joins an operator and
 * spawns NPCs, then saves dialogue and quest data with the same packets the editor and quest wand
 * send. It accepts the quest on the owner's talk screen and then ticks, moves, clicks and reads
 * the rendered HUD. The helpers must run in this order: offer, then route, area or robberyBlocks
 * for that quest id, then accept. Because ClientQuestTracker outlives each game, stop waits for
 * its flash to clear before the next test runs.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/**
 * The follow, rescue, robbery, extinguish-fire, threat and kidnap quests, each set up as the quest editor and
 * the quest wand save it (from the operator's client) and accepted on the owner's talk screen. Each test uses its own
 * quest id, because the client's quest tracker is kept for the whole JVM.
 */
class QuestTypeJobsTest {
    /**
     * JUnit injects a fresh temporary directory into this field for each test, and every test
     * passes it to Game.start.
     */
    @TempDir
    Path world;

    // ---- follow ----

    @Test
    void theGuideWalksItsRouteWhileThePlayerKeepsUpAndThenGoesHome() {
        // The owner is spawned at (0, 3) and the guide at (6, 3), six blocks apart. The saved
        // route then runs north from z 10 to z 18.
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC guide = JobTestSupport.spawnNpc(game, alex, 6, 3);
        // Quest 21 has the guide as its target, so quest() also fills followTargetNpcId.
        offer(game, alex, owner, quest(21, "follow", guide.getMattupolisNpcId()));
        route(game, alex, owner, 21);
        accept(game, alex, owner);
        // Until the player reaches the guide, the HUD asks them to find it.
        assertTrue(hud(game, alex).contains("Find the NPC"), hud(game, alex));
        // (6.5, 1.5) is two blocks south of the guide's (6.5, 3.5), so the player starts behind it
        // on the side away from the route.
        walk(game, alex, 6.5, 1.5);
        // The route ends at z 18, so a furthest z above 16 means the guide walked nearly all of it
        // while keepUp kept the player close.
        assertTrue(keepUp(game, alex, guide) > 16.0D);
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        // Once the quest completes, the compared value is back to (6.5, 64, 3.5), the centre of
        // the guide's (6, 3) spawn square at y 64.
        assertEquals(new Vec3(6.5, 64, 3.5), guide.m_20182_());
        stop(game);
    }

    @Test
    void fallingFarBehindTheGuideFailsTheQuestAndSendsItHomeAsCancellingDoes() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC guide = JobTestSupport.spawnNpc(game, alex, 6, 3);
        offer(game, alex, owner, quest(22, "follow", guide.getMattupolisNpcId()));
        route(game, alex, owner, 22);
        accept(game, alex, owner);
        walk(game, alex, 6.5, 1.5);
        // After 20 ticks the guide's z must exceed 5, so it has moved at least 1.5 blocks north of
        // its z 3.5 start.
        game.tick(20);
        assertTrue(guide.m_20189_() > 5.0D, "the guide set off: " + guide.m_20182_());
        // This jumps the player to z −20, well over 25 blocks south of the guide, and two ticks
        // are enough for the server to fail the quest.
        moveTo(game, alex, 6.5, -20);
        game.tick(2);
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertEquals(new Vec3(6.5, 64, 3.5), guide.m_20182_());

        // The failed quest can be accepted again from the same owner, and this second run ends
        // with a cancel instead.
        accept(game, alex, owner);
        walk(game, alex, 6.5, 1.5);
        game.tick(20);
        assertTrue(guide.m_20189_() > 5.0D, "the guide set off again: " + guide.m_20182_());
        // Clicking "X" cancels the quest, after which the HUD shows no Active Quests section and
        // the guide is home, as it was after the failure.
        game.clickButton(alex, "X");
        assertFalse(hud(game, alex).contains("Active Quests"), hud(game, alex));
        assertEquals(new Vec3(6.5, 64, 3.5), guide.m_20182_());
        stop(game);
    }

    /** Known gap: a follow step with no route of its own; the server now walks the quest's route, as the client expects. */
    @Test
    void aFollowStepWithoutARouteOfItsOwnWalksTheQuestRoute() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC guide = JobTestSupport.spawnNpc(game, alex, 6, 3);
        // The quest's own follow row comes first, because the inserted step goes to index 0 of the
        // step list, ahead of "finish".
        NpcQuest quest = quest(23, "follow", guide.getMattupolisNpcId());
        // This step gets a target but no route, and route() below saves a route only for the quest
        // itself.
        NpcQuestStep again = new NpcQuestStep("follow");
        again.targetNpcId = guide.getMattupolisNpcId();
        quest.steps.add(0, again);
        offer(game, alex, owner, quest);
        route(game, alex, owner, 23);
        accept(game, alex, owner);
        walk(game, alex, 6.5, 1.5);
        // This first keepUp only plays the quest-level follow to its end, so its return value is
        // ignored.
        keepUp(game, alex, guide);
        assertTrue(hud(game, alex).contains("Find the NPC"), "the step begins: " + hud(game, alex));
        // The player walks back behind the guide's spawn spot so the second follow can begin in
        // the same way.
        walk(game, alex, 6.5, 1.5);
        assertTrue(keepUp(game, alex, guide) > 16.0D, "the guide walks again");
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        stop(game);
    }

    // ---- rescue ----

    /** Also the known slip: guard ids split on spaces as the client splits them. */
    @Test
    void theRescuedNpcFollowsThePlayerPastTheDefeatedGuardsListedWithSpacesToSafety() {
        // The victim starts at (10, 10) and the two guards stand at (14, −4) and (14, 4).
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC victim = JobTestSupport.spawnNpc(game, alex, 10, 10);
        SteveNPC guard1 = JobTestSupport.spawnNpc(game, alex, 14, -4);
        SteveNPC guard2 = JobTestSupport.spawnNpc(game, alex, 14, 4);
        // Health "2" and damage "1" make each guard quick to defeat and unable to do much harm
        // while the test fights it.
        weaken(game, alex, guard1, "2", "1");
        weaken(game, alex, guard2, "2", "1");
        NpcQuest quest = quest(24, "rescue", victim.getMattupolisNpcId());
        // The two guard ids are joined with a single space, which is the format this test exists
        // to cover.
        quest.rescueGuardNpcIds = guard1.getMattupolisNpcId() + " " + guard2.getMattupolisNpcId();
        // The start box is (20, 64, 0) and the deliver box is (0, 64, 10).
        coords(quest, 20, 0, 0, 10);
        offer(game, alex, owner, quest);
        accept(game, alex, owner);
        // Accepting moves the victim to the centre of the start box, (20.5, 64, 0.5), and both
        // guards take the player as their target.
        assertEquals(new Vec3(20.5, 64, 0.5), victim.m_20182_());
        assertSame(alex, guard1.m_5448_());
        assertSame(alex, guard2.m_5448_());
        for (SteveNPC guard : List.of(guard1, guard2)) {
            // Each guard is hit at most four times, ten ticks apart, and the loop stops as soon as
            // the guard enters its respawn-pending state.
            for (int i = 0; i < 4 && !guard.isInRespawnPendingState(); i++) {
                game.attack(alex, guard);
                game.tick(10);
            }
        }
        // (19.5, 1.5) is one block from the victim in each direction, which is close enough to use
        // it.
        walk(game, alex, 19.5, 1.5);
        game.useOnEntity(alex, victim);
        assertTrue(hud(game, alex).contains("Bring the NPC to safe"), hud(game, alex));
        // (0.5, 9.5) is next to the deliver box at (0, 10), and the 40 ticks give the following
        // victim time to catch up.
        walk(game, alex, 0.5, 9.5);
        game.tick(40);
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        // When the rescue completes, the victim is back at its (10, 10) spawn and neither guard
        // keeps the player as its target.
        assertEquals(new Vec3(10.5, 64, 10.5), victim.m_20182_());
        assertNull(guard1.m_5448_());
        // guard2 is expected back at (14.5, 64, 4.5), its spawn centre, even though it was
        // defeated during the quest.
        assertEquals(new Vec3(14.5, 64, 4.5), guard2.m_20182_());
        stop(game);
    }

    @Test
    void cancellingOrBeingKilledByTheGuardsEndsARescueWithTheNpcHomeAndTheGuardsReleased() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC victim = JobTestSupport.spawnNpc(game, alex, 10, 10);
        // This guard is never weakened, so it keeps the full strength it needs to kill the player
        // in the second half of the test.
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 14, 0);
        NpcQuest quest = quest(25, "rescue", victim.getMattupolisNpcId());
        quest.rescueGuardNpcIds = String.valueOf(guard.getMattupolisNpcId());
        coords(quest, 20, 0, 0, 10);
        offer(game, alex, owner, quest);
        accept(game, alex, owner);
        // The cancel comes right after accepting, and it must send the victim home and clear the
        // guard's target.
        game.clickButton(alex, "X");
        assertFalse(hud(game, alex).contains("Active Quests"), hud(game, alex));
        assertEquals(new Vec3(10.5, 64, 10.5), victim.m_20182_());
        assertNull(guard.m_5448_());

        accept(game, alex, owner);
        // The loop ticks in steps of 10 while the player lives, for at most 60 rounds or 600
        // ticks.
        for (int i = 0; i < 60 && alex.m_6084_(); i++) game.tick(10);
        assertFalse(alex.m_6084_(), "the guard killed the player");
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertEquals(new Vec3(10.5, 64, 10.5), victim.m_20182_());
        // After the player's death the guard is back at its (14, 0) spawn centre.
        assertEquals(new Vec3(14.5, 64, 0.5), guard.m_20182_());
        stop(game);
    }

    @Test
    void aRescueCancelledAfterARestartGivesTheGuardBackItsOwnBehaviour() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC victim = JobTestSupport.spawnNpc(game, alex, 10, 10);
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 14, 0);
        int guardId = guard.getMattupolisNpcId();
        // The guard's behaviour mode is saved before the quest starts, so the test can check it is
        // restored after the restart.
        int ownBehaviour = guard.getBehaviorMode();
        NpcQuest quest = quest(25, "rescue", victim.getMattupolisNpcId());
        quest.rescueGuardNpcIds = String.valueOf(guardId);
        coords(quest, 20, 0, 0, 10);
        offer(game, alex, owner, quest);
        accept(game, alex, owner);
        // restart returns a new Game, so the player must be looked up again by name; the old
        // ServerPlayer belongs to the game before the restart.
        game = game.restart();
        alex = game.player("Alex");
        game.pressKey(alex, 78); // N: the active quests
        game.clickButton(alex, "X");
        // After the restart the old SteveNPC objects are stale, so the guard is found again by its
        // saved npc id.
        SteveNPC guardAgain = JobTestSupport.npcs(game).stream().filter(n -> n.getMattupolisNpcId() == guardId).findFirst().orElseThrow();
        assertEquals(ownBehaviour, guardAgain.getBehaviorMode());
        stop(game);
    }

    // ---- robbery ----

    @Test
    void robbedBlocksShowOnlyToTheThiefWakeTheGuardsAndAreHandedInAtTheOwner() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 14, 0);
        // A robbery has no target NPC, so 0 is passed; only the guard list and the marked blocks
        // drive it.
        NpcQuest quest = quest(26, "robbery", 0);
        quest.rescueGuardNpcIds = String.valueOf(guard.getMattupolisNpcId());
        offer(game, alex, owner, quest);
        // The two marked spots sit side by side at y 64.
        BlockPos a = new BlockPos(8, 64, 8);
        BlockPos b = new BlockPos(9, 64, 8);
        robberyBlocks(game, alex, owner, 26, a, b);
        accept(game, alex, owner);
        // The thief's client shows an iron block at spot a once the quest is accepted.
        assertTrue(game.clientLevel(alex).m_8055_(a).m_60713_(Blocks.f_50075_));
        assertTrue(game.level().m_8055_(a).m_60795_(), "shown to the thief only");
        // The guard stays idle until the first block is taken.
        assertNull(guard.m_5448_());

        // Left-clicking a shown block collects it: the player gains one iron block, the client no
        // longer shows it, and the guard now targets the thief.
        game.leftClickBlock(alex, a, Direction.UP);
        assertEquals(1, ironBlocks(alex));
        assertTrue(game.clientLevel(alex).m_8055_(a).m_60795_());
        assertSame(alex, guard.m_5448_());
        assertTrue(hud(game, alex).contains("Blocks left: 1/2"), hud(game, alex));
        // Handing in with one block still missing is refused with the captain message, and the
        // count on the HUD stays at 1/2.
        game.useOnEntity(alex, owner);
        assertTrue(game.actionBar(alex).contains("The captain must hand in the items."), game.actionBar(alex).toString());
        // The test closes the screen that right-clicking the owner left open.
        game.closeScreen(alex);
        assertTrue(hud(game, alex).contains("Blocks left: 1/2"), "not all collected: " + hud(game, alex));

        game.leftClickBlock(alex, b, Direction.UP);
        // With both blocks collected, right-clicking the owner hands them in and completes the
        // quest.
        game.useOnEntity(alex, owner);
        assertTrue(hud(game, alex).contains("Thanks for the delivery!"), hud(game, alex));
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        // The hand-in takes the iron blocks, so the player's count returns to 0 and the guard is
        // released.
        assertEquals(0, ironBlocks(alex));
        assertNull(guard.m_5448_());
        stop(game);
    }

    @Test
    void cancellingARobberyTakesTheShownBlocksAwayAndReleasesTheGuards() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 14, 0);
        NpcQuest quest = quest(27, "robbery", 0);
        quest.rescueGuardNpcIds = String.valueOf(guard.getMattupolisNpcId());
        offer(game, alex, owner, quest);
        BlockPos a = new BlockPos(8, 64, 8);
        BlockPos b = new BlockPos(9, 64, 8);
        robberyBlocks(game, alex, owner, 27, a, b);
        accept(game, alex, owner);
        game.leftClickBlock(alex, a, Direction.UP);
        assertSame(alex, guard.m_5448_());
        game.clickButton(alex, "X");
        assertFalse(hud(game, alex).contains("Active Quests"), hud(game, alex));
        // Spot b was never collected, yet after the cancel the client no longer shows it.
        assertTrue(game.clientLevel(alex).m_8055_(b).m_60795_());
        assertNull(guard.m_5448_());
        // Clicking where b was shown gives nothing, so the count stays at the one block taken from
        // a.
        game.leftClickBlock(alex, b, Direction.UP);
        assertEquals(1, ironBlocks(alex), "nothing more to collect");
        stop(game);
    }

    // ---- extinguish fire ----

    @Test
    void firesBurnOnTheSpotsSpreadAndGoOutOneClickEachTheLastCompleting() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        offer(game, alex, owner, quest(28, "extinguish_fire", 0));
        // The area runs from (5, 63, 5) to (8, 63, 8), a 4 by 4 square of 16 spots.
        area(game, alex, owner, 28, "extinguish_fire", new BlockPos(5, 63, 5), new BlockPos(8, 63, 8));
        accept(game, alex, owner);
        List<BlockPos> fires = fires(game, alex);
        assertEquals(4, fires.size(), "a fifth of the 16 spots: " + fires);
        assertTrue(hud(game, alex).contains("Fires left: 4"), hud(game, alex));
        assertTrue(game.level().m_8055_(fires.get(0)).m_60795_(), "the world itself does not burn");
        // After 80 ticks exactly one more fire has spread, making five.
        game.tick(80);
        assertEquals(5, fires(game, alex).size());
        // The fire list is read once before the loop, and each of the five clicks puts out one
        // fire; the last one ends the quest.
        for (BlockPos fire : fires(game, alex)) game.leftClickBlock(alex, fire, Direction.UP);
        assertEquals(List.of(), fires(game, alex));
        assertTrue(hud(game, alex).contains("All fires are out!"), hud(game, alex));
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        stop(game);
    }

    @Test
    void aFireQuestEndsOnCancelAtOnceWhenNothingInItsAreaCanBurnAndOnDeath() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        offer(game, alex, owner, quest(29, "extinguish_fire", 0));
        area(game, alex, owner, 29, "extinguish_fire", new BlockPos(5, 63, 5), new BlockPos(8, 63, 8));
        accept(game, alex, owner);
        game.clickButton(alex, "X");
        // Cancelling clears every shown fire at once, and 80 more ticks bring none back.
        assertEquals(List.of(), fires(game, alex));
        game.tick(80);
        assertEquals(List.of(), fires(game, alex), "no spreading after the cancel");

        // Marking the same square again at y 70 leaves nothing in the area that can burn, so
        // accepting fails right away.
        area(game, alex, owner, 29, "extinguish_fire", new BlockPos(5, 70, 5), new BlockPos(8, 70, 8));
        accept(game, alex, owner);
        assertTrue(hud(game, alex).contains("Quest failed!"), "nothing can burn in the air: " + hud(game, alex));

        // Here the ground area is marked again and 80 ticks pass before the accept, yet only four
        // fires appear; no fire burns before the quest starts.
        area(game, alex, owner, 29, "extinguish_fire", new BlockPos(5, 63, 5), new BlockPos(8, 63, 8));
        game.tick(80);
        accept(game, alex, owner);
        assertEquals(4, fires(game, alex).size());
        // A damage of Float.MAX_VALUE kills the player, and one tick later the quest has failed
        // and the fires are gone.
        alex.m_6469_(alex.m_269291_().m_287172_(), Float.MAX_VALUE);
        game.tick(1);
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertEquals(List.of(), fires(game, alex));
        stop(game);
    }

    // ---- threat ----

    @Test
    void breakingTheAreaBringsTheGuardsThenTheTargetFleesAndTheAreaIsRestored() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC target = JobTestSupport.spawnNpc(game, alex, 8, 8);
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 20, 0);
        // This guard gets health "2" and damage "3".
        weaken(game, alex, guard, "2", "3");
        NpcQuest quest = quest(30, "threat", target.getMattupolisNpcId());
        quest.rescueGuardNpcIds = String.valueOf(guard.getMattupolisNpcId());
        offer(game, alex, owner, quest);
        // The area spans x and z from 5 to 10 and y from 62 to 64, a 6 by 3 by 6 box, and the
        // target at (8, 8) stands inside it.
        area(game, alex, owner, 30, "threat", new BlockPos(5, 62, 5), new BlockPos(10, 64, 10));
        accept(game, alex, owner);
        // At (4.5, 4.5) the player stands just outside the area's low corner.
        moveTo(game, alex, 4.5, 4.5);
        assertTrue(hud(game, alex).contains("Threat: 0%"), hud(game, alex));
        // Blocks at y 63 are broken row by row: i % 6 walks x from 5 to 10 and i / 6 steps z up
        // from 5. At most 30 blocks, five rows, are broken, and the loop stops as soon as the
        // guard targets someone.
        for (int i = 0; i < 30 && guard.m_5448_() == null; i++) game.breakBlock(alex, new BlockPos(5 + i % 6, 63, 5 + i / 6));
        // While the quest runs, a broken block in the area stays broken in the server world.
        assertTrue(game.level().m_8055_(new BlockPos(5, 63, 5)).m_60795_());
        assertTrue(game.actionBar(alex).contains("The guards are here!"), game.actionBar(alex).toString());
        assertTrue(hud(game, alex).contains("Defeat the guards"), hud(game, alex));
        assertSame(alex, guard.m_5448_());

        double fled = 0;
        // The loop runs at most 40 rounds of five ticks, 200 ticks in all. It attacks the guard
        // only while the HUD asks for it and records the largest x the target reaches.
        for (int i = 0; i < 40 && !hud(game, alex).contains("Quest complete!"); i++) {
            if (hud(game, alex).contains("Defeat the guards")) game.attack(alex, guard);
            game.tick(5);
            fled = Math.max(fled, target.m_20185_());
        }
        // The area's x ends at 10, so a largest x above 11 shows the target left the area before
        // the quest ended.
        assertTrue(fled > 11.0D, "the target ran out of the area (x 5 to 10)");
        assertTrue(hud(game, alex).contains("Threat quest complete!"), hud(game, alex));
        assertTrue(game.level().m_8055_(new BlockPos(5, 63, 5)).m_60713_(Blocks.f_50440_), "the area is restored");
        assertEquals(new Vec3(8.5, 64, 8.5), target.m_20182_(), "the target is home again");
        stop(game);
    }

    @Test
    void defeatingAnNpcInTheAreaRaisesTheThreatHurtingTheTargetFailsAndCancellingRestoresTheArea() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC target = JobTestSupport.spawnNpc(game, alex, 8, 8);
        // The bystander at (7, 6) is inside the threat area, and health "1" lets a single hit
        // defeat it.
        SteveNPC bystander = JobTestSupport.spawnNpc(game, alex, 7, 6);
        weaken(game, alex, bystander, "1", "1");
        offer(game, alex, owner, quest(31, "threat", target.getMattupolisNpcId()));
        // A KASA block is placed on top of (9, 63, 6) while the player faces west. Its state is
        // saved so the test can check that accepting does not rewrite blocks nobody broke.
        game.hold(alex, new ItemStack(ExampleMod.KASA.get()));
        alex.m_146922_(90.0F); // she looks west, so the counter faces east
        game.placeBlock(alex, new BlockPos(9, 63, 6), Direction.UP);
        BlockState counter = game.level().m_8055_(new BlockPos(9, 64, 6));
        area(game, alex, owner, 31, "threat", new BlockPos(5, 62, 5), new BlockPos(10, 64, 10));
        accept(game, alex, owner);
        assertEquals(counter, game.level().m_8055_(new BlockPos(9, 64, 6)), "an unbroken block keeps its facing");
        game.attack(alex, bystander);
        // Defeating one NPC inside the area moves the threat from 0% to 20%.
        assertTrue(hud(game, alex).contains("Threat: 20%"), hud(game, alex));
        game.breakBlock(alex, new BlockPos(6, 63, 6));
        // Breaking an area block after that changes the threat again, so the HUD no longer shows
        // 20%.
        assertFalse(hud(game, alex).contains("Threat: 20%"), hud(game, alex));
        game.attack(alex, target);
        assertEquals(target.m_21233_(), target.m_21223_(), "the hit is cancelled");
        // Hitting the target fails the quest at once, and the failure restores the block broken at
        // (6, 63, 6).
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertTrue(game.level().m_8055_(new BlockPos(6, 63, 6)).m_60713_(Blocks.f_50440_));

        accept(game, alex, owner);
        // In the second run, a block is broken and then the quest is cancelled. The cancel
        // restores that block, and a block broken after the cancel stays broken.
        game.breakBlock(alex, new BlockPos(6, 63, 6));
        game.clickButton(alex, "X");
        assertTrue(game.level().m_8055_(new BlockPos(6, 63, 6)).m_60713_(Blocks.f_50440_));
        game.breakBlock(alex, new BlockPos(6, 63, 7));
        assertTrue(game.level().m_8055_(new BlockPos(6, 63, 7)).m_60795_(), "an ordinary break after the cancel");
        stop(game);
    }

    // ---- kidnap ----

    @Test
    void aHandcuffedAndGaggedTargetFollowsToTheDeliverPointAndGoesHome() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC target = JobTestSupport.spawnNpc(game, alex, 8, 8);
        SteveNPC guard = JobTestSupport.spawnNpc(game, alex, 20, 0);
        // The guard gets health "2" and damage "1".
        weaken(game, alex, guard, "2", "1");
        NpcQuest quest = quest(32, "kidnap", target.getMattupolisNpcId());
        quest.rescueGuardNpcIds = String.valueOf(guard.getMattupolisNpcId());
        // The start box is (12, 64, 0) and the deliver box is (0, 64, 12).
        coords(quest, 12, 0, 0, 12);
        offer(game, alex, owner, quest);
        accept(game, alex, owner);
        // Accepting moves the target to (12.5, 64, 0.5), the start box centre, and sets the guard
        // on the player at once.
        assertEquals(new Vec3(12.5, 64, 0.5), target.m_20182_());
        assertSame(alex, guard.m_5448_());
        assertTrue(hud(game, alex).contains("Find the target"), hud(game, alex));
        walk(game, alex, 11.5, 1.5);
        // The handcuffs are used before the gag, since the next test shows that gagging first is
        // refused.
        game.hold(alex, new ItemStack(ExampleMod.HANDCUFFS.get()));
        game.useOnEntity(alex, target);
        game.hold(alex, new ItemStack(ExampleMod.MOUTH_GAG.get()));
        game.useOnEntity(alex, target);
        assertTrue(target.isHandcuffed() && target.isGagged());
        assertTrue(hud(game, alex).contains("Deliver the target"), hud(game, alex));
        // The player walks to (0.5, 12.5), inside the deliver box, and 40 ticks let the bound
        // target follow.
        walk(game, alex, 0.5, 12.5);
        game.tick(40);
        assertTrue(hud(game, alex).contains("Quest complete!"), hud(game, alex));
        assertTrue(game.actionBar(alex).contains("Kidnapping complete!"));
        // The completed kidnap sends the target back to its (8, 8) spawn and releases the guard.
        assertEquals(new Vec3(8.5, 64, 8.5), target.m_20182_());
        assertNull(guard.m_5448_());
        stop(game);
    }

    @Test
    void anUngaggedTargetScreamsForGuardsAndHittingItCancellingOrDyingEndsTheKidnap() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC owner = JobTestSupport.spawnNpc(game, alex, 0, 3);
        SteveNPC target = JobTestSupport.spawnNpc(game, alex, 8, 8);
        NpcQuest quest = quest(33, "kidnap", target.getMattupolisNpcId());
        coords(quest, 12, 0, 0, 12);
        // kidnapReinforcementCount is set to 2, so the scream must add exactly two NPCs.
        quest.kidnapReinforcementCount = 2;
        offer(game, alex, owner, quest);
        accept(game, alex, owner);
        // This quest lists no guards, and the target itself takes the player as its target.
        assertSame(alex, target.m_5448_(), "with no guards the target fights back");
        game.hold(alex, new ItemStack(ExampleMod.MOUTH_GAG.get()));
        game.useOnEntity(alex, target);
        assertTrue(game.actionBar(alex).contains("Handcuff the NPC first."));
        game.hold(alex, new ItemStack(ExampleMod.HANDCUFFS.get()));
        // The target is handcuffed but not gagged, and the NPC count is taken now as the baseline
        // for the scream.
        game.useOnEntity(alex, target);
        int npcs = JobTestSupport.npcs(game).size();
        // 25 ticks after the cuffing, the target has screamed and the NPC count has grown by two.
        game.tick(25);
        assertTrue(game.actionBar(alex).contains("The target screamed! Guards are coming."));
        assertEquals(npcs + 2, JobTestSupport.npcs(game).size());
        // Cancelling removes both called guards, sends the target home and takes off its
        // handcuffs.
        game.clickButton(alex, "X");
        assertEquals(npcs, JobTestSupport.npcs(game).size(), "the called guards are gone");
        assertEquals(new Vec3(8.5, 64, 8.5), target.m_20182_());
        assertFalse(target.isHandcuffed());

        accept(game, alex, owner);
        // In the second run, a direct hit on the target fails the quest with its own action-bar
        // message.
        game.attack(alex, target);
        assertTrue(game.actionBar(alex).contains("The target was hurt. Quest failed."));
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertEquals(new Vec3(8.5, 64, 8.5), target.m_20182_());

        accept(game, alex, owner);
        // In the third run, the player's death fails the kidnap and sends the target home, as in
        // the other quest types.
        alex.m_6469_(alex.m_269291_().m_287172_(), Float.MAX_VALUE);
        game.tick(1);
        assertTrue(hud(game, alex).contains("Quest failed!"), hud(game, alex));
        assertEquals(new Vec3(8.5, 64, 8.5), target.m_20182_());
        stop(game);
    }

    // ---- setting a quest up as the editor and the quest wand save it, and playing it ----

    /** A one-objective quest as NPCQuestsScreen saves it: the objective's row, then the closing "finish" step. */
    static NpcQuest quest(int id, String type, int targetNpcId) {
        // Every field not set here keeps the default that NpcQuest(id) gives it.
        NpcQuest quest = new NpcQuest(id);
        quest.name = "Quest " + id;
        quest.questType = type;
        quest.targetNpcId = targetNpcId;
        // followTargetNpcId is set only for "follow" quests and is 0 for every other type.
        quest.followTargetNpcId = "follow".equals(type) ? targetNpcId : 0;
        // The "finish" step is always last in the list, which is why the follow test can insert
        // its own step at index 0.
        quest.steps.add(new NpcQuestStep("finish"));
        return quest;
    }

    /** The rescue or kidnap row's start and deliver boxes (y 64, on the ground). */
    static void coords(NpcQuest quest, int startX, int startZ, int deliverX, int deliverZ) {
        // Both boxes use y 64, the ground level all these tests use, and rescueCoordsConfigured is
        // set so the coordinates count as set.
        quest.rescueStartX = startX;
        quest.rescueStartY = 64;
        quest.rescueStartZ = startZ;
        quest.rescueDeliverX = deliverX;
        quest.rescueDeliverY = 64;
        quest.rescueDeliverZ = deliverZ;
        quest.rescueCoordsConfigured = true;
    }

    /** The owner's dialogue offers the quest (accept "Yes"), both saved from the operator's client. */
    static void offer(Game game, ServerPlayer op, SteveNPC owner, NpcQuest quest) {
        // Node 1 is built with true and the answer nodes with false. Its links to nodes 2 ("Yes")
        // and 3 ("No") make the two buttons that accept clicks.
        DialogNode ask = new DialogNode(1, true);
        ask.text = "Will you help me?";
        ask.isQuest = true;
        ask.links.add(2);
        ask.links.add(3);
        DialogNode yes = new DialogNode(2, false);
        yes.text = "Yes";
        DialogNode no = new DialogNode(3, false);
        no.text = "No";
        // dialogueId 1 links the quest to the asking node, so "Yes" on node 1 offers this quest.
        quest.dialogueId = 1;
        // The dialogue is sent before the quest list, both as Gson JSON and both from the
        // operator, keyed by the owner's m_19879_() id.
        send(game, op, new SyncNPCDialoguePacket(owner.m_19879_(), new Gson().toJson(List.of(ask, yes, no)), true));
        send(game, op, new SyncNPCQuestsPacket(owner.m_19879_(), new Gson().toJson(List.of(quest))));
    }

    /** The quest wand's confirmed route for the quest itself: from the guide's spot north to (6, 63, 18). */
    static void route(Game game, ServerPlayer op, SteveNPC owner, int questId) {
        // −1 in the step slot addresses the quest itself, as it does in area and robberyBlocks.
        // The guide spawned at (6, 3) stands south of the first point, z 10.
        send(game, op, new SaveQuestRoutePacket(owner.m_19879_(), questId, -1, List.of(new BlockPos(6, 63, 10), new BlockPos(6, 63, 18))));
    }

    /** The quest wand's confirmed area (fire, threat) for the quest itself. */
    static void area(Game game, ServerPlayer op, SteveNPC owner, int questId, String mode, BlockPos first, BlockPos second) {
        // mode names the quest type that the two corner positions are saved for.
        send(game, op, new SaveQuestTrackingAreaPacket(owner.m_19879_(), questId, -1, mode, first, second));
    }

    /** The operator places iron blocks at these spots, then marks them with the quest wand (the world keeps air there). */
    static void robberyBlocks(Game game, ServerPlayer op, SteveNPC owner, int questId, BlockPos... spots) {
        // The operator holds exactly one block per spot, and each is placed by clicking the UP
        // face of spot.m_7495_().
        game.hold(op, new ItemStack(Blocks.f_50075_.m_5456_(), spots.length));
        for (BlockPos spot : spots) game.placeBlock(op, spot.m_7495_(), Direction.UP);
        // Only after the blocks are placed does the wand packet mark the spots for this quest id.
        send(game, op, new SaveQuestRobberyBlocksPacket(owner.m_19879_(), questId, -1, List.of(spots)));
        // Only the first spot is checked, but it must read as the empty state in the server world
        // once it is marked.
        assertTrue(game.level().m_8055_(spots[0]).m_60795_());
    }

    /** The operator sets the NPC's health and damage in its edit screen. */
    static void weaken(Game game, ServerPlayer op, SteveNPC npc, String health, String damage) {
        // The ASA item opens the NPC's edit screen. Fields 1 and 2 take health and damage, and the
        // hand is emptied afterwards so later right-clicks do not use ASA.
        game.hold(op, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(op, npc);
        game.type(op, 1, health);
        game.type(op, 2, damage);
        game.clickButton(op, "Save");
        game.hold(op, ItemStack.f_41583_);
    }

    /** With an empty hand the player right-clicks the owner and accepts its offer. */
    static void accept(Game game, ServerPlayer player, SteveNPC owner) {
        // The hand is emptied first, because weaken, robberyBlocks and the kidnap tests can leave
        // an item in it.
        game.hold(player, ItemStack.f_41583_);
        game.useOnEntity(player, owner);
        game.clickButton(player, "Yes");
    }

    /** Lets the HUD's completed or failed flash run out (the tracker outlives the world), then stops the game. */
    static void stop(Game game) {
        // The loop ticks at most 80 times and stops early once the tracker shows no active quest,
        // so the next test starts with a clear tracker.
        for (int i = 0; i < 80 && ClientQuestTracker.hasActiveQuest(); i++) game.tick(1);
        game.stop();
    }

    static String hud(Game game, ServerPlayer player) {
        // The rendered HUD lines are joined with "|", so one contains check searches every line
        // and the same string serves as the assertion message.
        return String.join("|", game.render(player));
    }

    static void moveTo(Game game, ServerPlayer player, double x, double z) {
        // The player's y is always set to 64, so only x and z are taken from the caller.
        player.m_6021_(x, 64, z);
        game.pump();
    }

    /** The player walks straight to (x, z), a quarter block a tick. */
    static void walk(Game game, ServerPlayer player, double x, double z) {
        // For example, at d = 1.0 the step is 0.25 / 1.0 = 0.25, a quarter block. On a last leg of
        // d = 0.1 the step is 0.1 / 0.1 = 1, which lands exactly on (x, z) and ends the loop below
        // 0.01.
        for (double d = Math.hypot(x - player.m_20185_(), z - player.m_20189_()); d > 0.01; d = Math.hypot(x - player.m_20185_(), z - player.m_20189_())) {
            double step = Math.min(0.25D, d) / d;
            moveTo(game, player, player.m_20185_() + (x - player.m_20185_()) * step, player.m_20189_() + (z - player.m_20189_()) * step);
            game.tick(1);
        }
    }

    /** The player stays just behind the guide until the follow objective ends; returns the furthest z the guide reached. */
    static double keepUp(Game game, ServerPlayer player, SteveNPC guide) {
        // The result starts at the guide's z when the call is made, so it is never below that
        // starting point.
        double furthest = guide.m_20189_();
        // The loop runs at most 200 ticks and ends once the active objective line no longer begins
        // with "Follow".
        for (int i = 0; i < 200 && ClientQuestTracker.activeObjectiveStatusLine().startsWith("Follow"); i++) {
            // Each tick the player is put 1.5 blocks south of the guide, on the lower-z side,
            // keeping them close behind while the guide heads north.
            moveTo(game, player, guide.m_20185_(), guide.m_20189_() - 1.5D);
            game.tick(1);
            furthest = Math.max(furthest, guide.m_20189_());
        }
        return furthest;
    }

    static int ironBlocks(ServerPlayer player) {
        int n = 0;
        // Counts are summed over every inventory slot, so blocks split across several stacks are
        // all counted.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(Blocks.f_50075_.m_5456_())) n += stack.m_41613_();
        }
        return n;
    }

    /** The fires this player's client shows. */
    static List<BlockPos> fires(Game game, ServerPlayer player) {
        List<BlockPos> out = new ArrayList<>();
        // The scan covers (0, 60, 0) to (12, 72, 12) in the player's client level, 13 × 13 × 13 =
        // 2197 positions. That box holds every fire area these tests use, and each match is stored
        // through m_7949_().
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(0, 60, 0), new BlockPos(12, 72, 12))) {
            if (game.clientLevel(player).m_8055_(pos).m_60713_(Blocks.f_50083_)) out.add(pos.m_7949_());
        }
        return out;
    }
}
