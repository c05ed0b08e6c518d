/*
 * Plays through the jobs of the SteveNPC entity with a scripted game. These are spawning, listing
 * and teleporting, deleting, and editing through the ASA item's screens. They also cover respawn,
 * the POLICE_BADGE inventory, poses, wandering and following, day schedules, restraints, behaviour
 * modes and saving across a restart. Most tests change an NPC through a screen on one client and
 * then check both the server entity and the client copies got with copy, so each setting is shown
 * to travel both ways. The later tests cover the branches underneath: refusals to players who may
 * not manage an NPC, clamped fields, confirm-before-leaving dialogs, and the edge cases of respawn
 * and restraints.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.copy;
import static com.example.examplemod.JobTestSupport.npcs;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** NPC jobs (spawn, list, delete, edit, respawn, inventory, pose, movement, restraints, behaviour, persistence). */
class NpcJobsTest {
    /**
     * The GLFW key code for Escape, sent with game.key to try to leave a screen.
     */
    private static final int ESCAPE = 256;

    /**
     * A new world directory for each test keeps NPC ids and saved NPCs from carrying over between
     * tests.
     */
    @TempDir
    Path world;

    @Test
    void spawnGivesEachNpcItsOwnIdAndAClientCopy() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC first = spawnNpc(game, alex, 0, 3);
        SteveNPC second = spawnNpc(game, alex, 2, 3);
        // spawnNpc sets the NPC standing at height 64.
        assertEquals(64, first.m_20186_(), 0.01);
        // The player who spawned the NPC may manage its trades; another player may not.
        assertTrue(first.canManageTrades(alex));
        assertFalse(first.canManageTrades(bob));
        // Ids differ per NPC, and the client copy carries the same id as the server entity.
        assertNotEquals(first.getMattupolisNpcId(), second.getMattupolisNpcId());
        assertEquals(second.getMattupolisNpcId(), copy(game, alex, second).getMattupolisNpcId());
        game.stop();
    }

    @Test
    void theListTeleportsThePlayerOntoTheNpc() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 20, 20);
        // This NPC is 300 blocks off, past the list's 250-block range, so only one Teleport button
        // is drawn.
        spawnNpc(game, alex, 300, 0);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useInAir(alex);
        assertInstanceOf(NPCListScreen.class, game.screen(alex));
        assertEquals(1, game.render(alex).stream().filter("Teleport"::equals).count(), "only the NPC within 250 blocks");
        double x = alex.m_20185_();
        // The item is taken away while the list is still open, so the server must check the hand
        // again on the click and refuse.
        game.hold(alex, ItemStack.f_41583_);
        game.clickButton(alex, "Teleport");
        assertEquals(x, alex.m_20185_(), 0.01, "no teleport once the asa item has left his hands");
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useInAir(alex);
        game.clickButton(alex, "Teleport");
        assertEquals(npc.m_20185_(), alex.m_20185_(), 0.01);
        // The player lands one block above the NPC's y, on top of it rather than inside it.
        assertEquals(npc.m_20186_() + 1, alex.m_20186_(), 0.01);
        game.stop();
    }

    @Test
    void eachDeleteRouteRemovesTheNpcOnBothSidesAndFreesItsId() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        // Each pass removes the NPC a different way: the sneaking-use delete screen, an attack
        // while holding ASA, and the editor's Delete NPC button.
        for (int route = 0; route < 3; route++) {
            SteveNPC npc = spawnNpc(game, alex, 0, 3);
            assertEquals(1, npc.getMattupolisNpcId(), "the freed id is handed out again");
            SteveNPC clientNpc = copy(game, alex, npc);
            if (route == 0) {
                game.sneak(alex, true);
                game.useInAir(alex);
                assertInstanceOf(NPCDeleteScreen.class, game.screen(alex));
                game.clickButton(alex, "Steve");
                // The delete screen lists NPCs by name; once the only one is deleted it shows its
                // empty-list text.
                assertTrue(game.render(alex).contains("No NPCs to delete."));
                game.sneak(alex, false);
            } else if (route == 1) {
                game.attack(alex, npc);
            } else {
                game.useOnEntity(alex, npc);
                game.clickButton(alex, "Delete NPC");
                assertNull(game.screen(alex));
            }
            assertTrue(npcs(game).isEmpty(), "route " + route);
            // The client copy must be removed too, and the client must no longer find it.
            assertTrue(clientNpc.m_213877_());
            assertNull(game.clientCopy(alex, npc));
        }
        game.stop();
    }

    @Test
    void theEditorSavesSettingsOnTheServerAndEveryTrackingClient() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        assertInstanceOf(NPCEditScreen.class, game.screen(alex));
        // Fields 0, 1 and 2 of the editor are name, max health and attack damage, as the checks
        // below show.
        game.type(alex, 0, "Guard");
        game.type(alex, 1, "55");
        game.type(alex, 2, "9");
        // Each click on the behaviour button moves the mode one step; from the default, one click
        // gives mode 2.
        game.clickButton(alex, "Behavior: Passive");
        // The toggles show their current state, so clicking Name: On, Health bar: On and
        // Regeneration: Off turns them off, off and on.
        game.clickButton(alex, "Name: On");
        game.clickButton(alex, "Health bar: On");
        game.clickButton(alex, "Regeneration: Off");
        game.clickButton(alex, "Save");
        assertNull(game.screen(alex));
        // The values must match on the server and on both client copies, including the one for the
        // player who never opened the editor.
        for (SteveNPC side : List.of(npc, copy(game, alex, npc), copy(game, bob, npc))) {
            assertEquals("Guard", side.getNpcName());
            assertEquals(55, side.m_21233_(), 0.01);
            assertEquals(9, side.getConfiguredAttackDamage(), 0.01);
            assertEquals(2, side.getBehaviorMode());
            assertFalse(side.m_6052_());
            assertFalse(side.shouldShowHealthBar());
            assertTrue(side.isRegenEnabled());
        }
        game.stop();
    }

    @Test
    void aKilledNpcWithRespawnOnComesBackAfterTheDelayWhereItFell() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        // Field 1 sets max health to 1, so one hit kills the NPC and it comes back with 1 health.
        game.type(alex, 1, "1");
        game.clickButton(alex, "Respawn: Off");
        game.clickButton(alex, "\u2699");
        assertInstanceOf(NPCRespawnSettingsScreen.class, game.screen(alex));
        // The label shows the current choice, and clicking it switches to mode 1, under which the
        // NPC returns where it died, as the 5.5 check shows.
        game.clickButton(alex, "Respawn at: Start point");
        // At 0.05 of the slider width the delay becomes 5 seconds.
        clickWidget(game, alex, "Respawn delay: 0 s", 0, 0.05);
        game.clickButton(alex, "Back");
        game.clickButton(alex, "Save");
        assertEquals(1, npc.getRespawnLocationMode());
        assertEquals(5, npc.getRespawnDelaySeconds());
        assertTrue(npc.isRespawnEnabled());

        npc.m_6021_(5.5, 64, 5.5);
        game.hold(alex, ItemStack.f_41583_);
        game.attack(alex, npc);
        // The killed NPC stays alive as an entity in a pending state instead of being removed.
        assertTrue(npc.m_6084_());
        assertTrue(copy(game, alex, npc).isInRespawnPendingState());
        // 5 seconds are 100 ticks at 20 per second: after 99 ticks it is still pending, and after
        // one more it is back.
        game.tick(99);
        assertTrue(npc.isInRespawnPendingState());
        game.tick(1);
        assertFalse(copy(game, alex, npc).isInRespawnPendingState());
        assertEquals(1, npc.m_21223_(), 0.01);
        assertEquals(5.5, npc.m_20185_(), 0.01);
        // Respawning keeps the NPC's id instead of taking a new one.
        assertEquals(1, npc.getMattupolisNpcId());
        game.stop();
    }

    @Test
    void theBadgeOpensTheNpcInventoryWhereEquipmentIsWornAndTheRestKept() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.POLICE_BADGE.get()));
        game.give(alex, new ItemStack(Items.f_42472_));
        game.give(alex, new ItemStack(Items.f_42390_));
        game.give(alex, new ItemStack(Items.f_42416_, 5));
        game.useOnEntity(alex, npc);
        assertInstanceOf(SteveNPCInventoryScreen.class, game.screen(alex));
        // menuSlot finds the player's stack in the NPC menu, and a quick move puts the first item
        // into the HEAD equipment slot.
        game.clickSlot(alex, menuSlot(alex, Items.f_42472_), 0, ClickType.QUICK_MOVE);
        game.clickSlot(alex, menuSlot(alex, Items.f_42390_), 0, ClickType.PICKUP);
        // The picked-up item is put down in menu slot 5, which the checks below show to be the
        // NPC's main hand.
        game.clickSlot(alex, 5, 0, ClickType.PICKUP);
        // The 5 Items.f_42416_ are not worn, so a quick move stores them in the NPC's own
        // inventory at index 0.
        game.clickSlot(alex, menuSlot(alex, Items.f_42416_), 0, ClickType.QUICK_MOVE);
        game.closeScreen(alex);
        for (SteveNPC side : List.of(npc, copy(game, alex, npc))) {
            assertTrue(side.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
            assertTrue(side.m_21205_().m_150930_(Items.f_42390_));
        }
        assertEquals(5, npc.getNpcInventory().m_8020_(0).m_41613_());
        assertTrue(npc.getNpcInventory().m_8020_(0).m_150930_(Items.f_42416_));
        // Everything given to the player has left his inventory; only the first two slots may
        // still hold something.
        assertTrue(alex.m_150109_().f_35974_.subList(2, 36).stream().allMatch(ItemStack::m_41619_));

        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        // The editor has more than one gear button, and the second opens the inventory settings.
        clickWidget(game, alex, "\u2699", 1, 0.5);
        assertInstanceOf(NPCInventorySettingsScreen.class, game.screen(alex));
        game.clickButton(alex, "Auto weapon when hurt: Off");
        game.clickButton(alex, "Auto armor when hurt: Off");
        game.clickButton(alex, "Drop inventory on death: Off");
        // Each of the three toggles starts off, and one click turns it on.
        assertTrue(npc.isAutoWeaponOnHurt() && npc.isAutoArmorOnHurt() && npc.isDropInventoryOnDeath());
        game.stop();
    }

    @Test
    void aSavedPoseIsKeptInTheNpcAndSeenByEveryTrackingClient() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Poses");
        game.clickButton(alex, "Edit Pose");
        assertInstanceOf(NPCPoseScreen.class, game.screen(alex));
        // Choosing Right Arm makes the sliders edit index 2 of getPoseAngles, while index 0 stays
        // at 0.
        game.clickButton(alex, "Right Arm");
        // The slider spans -180 to 180 degrees, so 0.75 of its width gives -180 + 0.75 × 360 = 90.
        clickWidget(game, alex, "X axis", 0, 0.75);
        assertTrue(game.render(alex).contains("X axis: 90 deg"));
        game.clickButton(alex, "Save");
        // Saving the pose returns to the editor instead of closing it.
        assertInstanceOf(NPCEditScreen.class, game.screen(alex));
        for (SteveNPC side : List.of(npc, copy(game, bob, npc))) {
            assertEquals(90, side.getPoseAngles()[2].m_123156_(), 0.01);
            assertEquals(0, side.getPoseAngles()[0].m_123156_(), 0.01);
        }
        game.stop();
    }

    @Test
    void theExtraTabMakesTheNpcWanderInRangeOrFollowANamedPlayer() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        // The label names the current style; clicking Standing sets movement style 1.
        game.clickButton(alex, "Movement: Standing");
        assertEquals(1, npc.getMovementStyle());
        double farthest = 0;
        // Over 400 ticks the greatest distance from the spawn point (0.5, 3.5) is kept; it must
        // exceed 1 block but stay within 5.5.
        for (int i = 0; i < 40; i++) {
            game.tick(10);
            farthest = Math.max(farthest, Math.hypot(npc.m_20185_() - 0.5, npc.m_20189_() - 3.5));
        }
        assertTrue(farthest > 1 && farthest <= 5.5, "the wanderer went " + farthest + " blocks from where it stood");

        game.clickButton(alex, "Movement: Wander");
        // A second click moves on to the next style, whose gear button opens the follow settings.
        game.clickButton(alex, "\u2699");
        assertInstanceOf(FollowSettingsScreen.class, game.screen(alex));
        game.clickButton(alex, "Follow: Me");
        game.type(alex, 0, "Bob");
        // Sliding the distance slider fully right sets the follow distance to 10.
        clickWidget(game, alex, "Takip mesafesi", 0, 1.0);
        game.clickButton(alex, "Save");
        assertEquals("Bob", npc.getFollowTargetName());
        assertEquals(10, npc.getFollowDistance());
        game.closeScreen(alex);

        // 8 blocks is within the distance of 10, so the NPC walks up to the named player.
        bob.m_6021_(npc.m_20185_() + 8, 64, npc.m_20189_());
        game.tick(100);
        assertTrue(npc.m_20270_(bob) < 2.5, "the follower came up to Bob: " + npc.m_20270_(bob));
        // A move of 6 by 6, about 8.5 blocks, is still within range.
        bob.m_6021_(bob.m_20185_() + 6, 64, bob.m_20189_() + 6);
        game.tick(100);
        assertTrue(npc.m_20270_(bob) < 2.5);
        double x = npc.m_20185_();
        // 30 blocks is past the follow distance, so the NPC should not move.
        bob.m_6021_(bob.m_20185_() + 30, 64, bob.m_20189_());
        game.tick(40);
        assertEquals(x, npc.m_20185_(), 0.5, "beyond its distance the follower stays");
        game.stop();
    }

    @Test
    void theScheduleHidesTheNpcOutsideItsQuartersOfTheDay() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        game.clickButton(alex, "Schedule: Always");
        assertInstanceOf(NPCTimeScheduleScreen.class, game.screen(alex));
        // Clicking Morning clears one quarter and leaves the mask 0b1110: bit 0 off, the other
        // three on.
        game.clickButton(alex, "Morning");
        game.clickButton(alex, "Back");
        game.closeScreen(alex);
        assertEquals(0b1110, npc.getTimeScheduleMask());
        // At the test's starting time the NPC is hidden at once, drawn by no client, and it cannot
        // be hurt.
        assertTrue(copy(game, alex, npc).isTimeScheduleHidden());
        assertFalse(game.render(alex).contains("Steve"), "a hidden NPC is not drawn");
        game.hold(alex, ItemStack.f_41583_);
        game.attack(alex, npc);
        assertEquals(20, npc.m_21223_(), 0.01, "nor can it be hurt");

        // 5990 plus 20 ticks is day time 6010, when the NPC shows. 23990 plus 20 is 24010, the
        // same time of day as 10, and it is hidden again.
        game.level().m_8615_(5990);
        game.tick(20);
        assertFalse(copy(game, alex, npc).isTimeScheduleHidden());
        assertTrue(game.render(alex).contains("Steve"));
        game.level().m_8615_(23990);
        game.tick(20);
        assertTrue(npc.isTimeScheduleHidden());
        // While hidden the NPC has not moved from x 0.5.
        assertEquals(0.5, npc.m_20185_(), 0.01);
        game.stop();
    }

    @Test
    void handcuffsAndGagGoOnAndTheCuffedNpcFollowsItsRestrainerUntilSneakingTakesThemOff() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.HANDCUFFS.get()));
        game.useOnEntity(alex, npc);
        game.hold(alex, new ItemStack(ExampleMod.MOUTH_GAG.get()));
        // Each restraint is put on by using its item on the NPC, and each use sends an action bar
        // message.
        game.useOnEntity(alex, npc);
        SteveNPC clientNpc = copy(game, alex, npc);
        assertTrue(clientNpc.isHandcuffed() && clientNpc.isGagged());
        assertEquals(List.of("Handcuffs applied.", "Gag applied."), game.actionBar(alex));

        // The player moves 12 blocks off, and within 100 ticks the cuffed NPC must close to 3.5
        // blocks.
        alex.m_6021_(12.5, 64, 3.5);
        game.tick(100);
        assertTrue(npc.m_20270_(alex) <= 3.5, "the cuffed NPC came along: " + npc.m_20270_(alex));

        game.sneak(alex, true);
        // A sneaking use with the gag item still in hand takes the gag off; the cuffs item then
        // removes the cuffs, and both items drop in that order.
        game.useOnEntity(alex, npc);
        game.hold(alex, new ItemStack(ExampleMod.HANDCUFFS.get()));
        game.useOnEntity(alex, npc);
        assertFalse(clientNpc.isHandcuffed() || clientNpc.isGagged());
        // Removing the cuffs also clears the restrainer.
        assertNull(npc.getRestrainedOwner());
        assertEquals(List.of(ExampleMod.MOUTH_GAG.get(), ExampleMod.HANDCUFFS.get()), dropped(game));
        game.stop();
    }

    @Test
    void eachBehaviourModeActsAsDefinedWithAPlayerNear() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC hunter = spawnNpc(game, alex, 0, 3);
        SteveNPC aggressive = spawnNpc(game, alex, 100, 3);
        SteveNPC flee = spawnNpc(game, alex, 200, 3);
        SteveNPC passive = spawnNpc(game, alex, 300, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        // Each click steps the mode: the aggressive NPC gets one click, the hunter two, and the
        // passive three, wrapping from 3 back to 0; the flee NPC keeps its default of 1.
        for (SteveNPC npc : List.of(hunter, aggressive, passive)) {
            game.useOnEntity(alex, npc);
            game.clickButton(alex, "Behavior: Passive");
            if (npc != aggressive) game.clickButton(alex, "Behavior: Aggressive");
            if (npc == passive) game.clickButton(alex, "Behavior: Assault");
            game.clickButton(alex, "Save");
        }
        assertEquals(List.of(3, 2, 1, 0), List.of(hunter.getBehaviorMode(), aggressive.getBehaviorMode(),
                flee.getBehaviorMode(), passive.getBehaviorMode()));
        game.hold(alex, ItemStack.f_41583_);

        // Only the hunter stands near the player; the others are 100 or more blocks away, so any
        // damage here is the hunter's.
        game.tick(60);
        assertTrue(alex.m_21223_() < 20, "the hunter attacks a player near unprovoked");

        // For each other mode the player stands 3 blocks off for 40 ticks and must stay unhurt,
        // then hits the NPC and watches it for 80 ticks.
        for (SteveNPC npc : List.of(aggressive, flee, passive)) {
            alex.m_21153_(20);
            alex.m_6021_(npc.m_20185_() + 3, 64, npc.m_20189_());
            game.tick(40);
            assertEquals(20, alex.m_21223_(), 0.01, "mode " + npc.getBehaviorMode() + " leaves a player alone");
            Vec3 hitAt = npc.m_20182_();
            game.attack(alex, npc);
            double ran = 0;
            for (int i = 0; i < 80; i++) {
                game.tick(1);
                // ran keeps the greatest distance from the point where the NPC was hit.
                ran = Math.max(ran, Math.sqrt(npc.m_20182_().m_82557_(hitAt)));
            }
            if (npc == aggressive) assertTrue(alex.m_21223_() < 20, "the aggressive NPC hits back");
            if (npc == flee) assertTrue(ran > 1 && alex.m_21223_() == 20, "the fleeing NPC runs about, harmless: " + ran);
            if (npc == passive) {
                assertEquals(0, ran, 0.01, "the passive NPC stands");
                assertNull(npc.m_5448_());
            }
        }
        game.stop();
    }

    @Test
    void afterARestartEachNpcHasWhatWasSetAndIdsGoOnFromWhereTheyWere() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC gone = spawnNpc(game, alex, 4, 3);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        // Attacking while holding ASA deletes the first NPC, freeing id 1, while the kept NPC
        // holds id 2.
        game.attack(alex, gone);
        game.useOnEntity(alex, npc);
        game.type(alex, 0, "Guard");
        game.type(alex, 1, "55");
        game.clickButton(alex, "Name"); // skin mode Name -> URL -> File: no skin service is asked
        game.clickButton(alex, "URL");
        // Field 3 is the skin value, read back below with getSkinValue.
        game.type(alex, 3, "Notch");
        game.clickButton(alex, "Respawn: Off");
        game.clickButton(alex, "\u2699");
        game.clickButton(alex, "Respawn at: Start point");
        // 0.3 of the respawn delay slider gives the 30 seconds checked after the restart.
        clickWidget(game, alex, "Respawn delay", 0, 0.3);
        game.clickButton(alex, "Back");
        game.clickButton(alex, "Save");
        game.give(alex, new ItemStack(Items.f_42416_, 7));
        game.hold(alex, new ItemStack(ExampleMod.POLICE_BADGE.get()));
        game.useOnEntity(alex, npc);
        // Seven Items.f_42416_ go into the NPC's inventory slot 0.
        game.clickSlot(alex, menuSlot(alex, Items.f_42416_), 0, ClickType.QUICK_MOVE);
        game.closeScreen(alex);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get())); // before the schedule below hides the NPC this morning
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Poses");
        game.clickButton(alex, "Edit Pose");
        clickWidget(game, alex, "X axis", 0, 0.75);
        game.clickButton(alex, "Save");
        game.clickButton(alex, "Extra");
        game.clickButton(alex, "Movement: Standing");
        // One click on the wander range sets mode 1.
        game.clickButton(alex, "Wander range: Small");
        game.clickButton(alex, "Schedule: Always");
        game.clickButton(alex, "Morning");
        game.closeScreen(alex);
        game.closeScreen(alex);
        npc.setDialogueData("{\"nodes\":[]}");
        // Dialogue and quest text are set straight on the entity; quest id 4 leads to a next
        // serial of 5 after loading.
        npc.setQuestData("[{\"id\":4,\"name\":\"Find\"}]");

        // restart reloads from disk, and the player has to be fetched again because the old object
        // belongs to the stopped game.
        game = game.restart();
        alex = game.player("Alex");
        assertEquals(1, npcs(game).size());
        SteveNPC loaded = npcs(game).get(0);
        for (SteveNPC side : List.of(loaded, copy(game, alex, loaded))) {
            // The loaded NPC keeps id 2 and every setting, on the server and on the client copy.
            assertEquals(2, side.getMattupolisNpcId());
            assertEquals("Guard", side.getNpcName());
            assertEquals(55, side.m_21233_(), 0.01);
            assertEquals("Notch", side.getSkinValue());
            assertEquals(2, side.getSkinMode());
            assertTrue(side.isRespawnEnabled());
            assertEquals(1, side.getRespawnLocationMode());
            assertEquals(30, side.getRespawnDelaySeconds());
            assertEquals(90, side.getPoseAngles()[0].m_123156_(), 0.01);
            assertEquals(1, side.getMovementStyle());
            assertEquals(1, side.getWanderRangeMode());
            assertTrue(side.isTimeScheduleEnabled());
            assertEquals(0b1110, side.getTimeScheduleMask());
            assertTrue(side.isTimeScheduleHidden());
            assertEquals("{\"nodes\":[]}", side.getDialogueData());
            assertTrue(side.getQuestData().contains("Find"));
        }
        assertEquals(7, loaded.getNpcInventory().m_8020_(0).m_41613_());
        assertEquals(5, loaded.getNextQuestSerial());
        // The id freed before the restart is reused first, and numbering then goes on past the
        // highest, 2, to 3.
        assertEquals(1, spawnNpc(game, alex, 8, 3).getMattupolisNpcId(), "the freed id first");
        assertEquals(3, spawnNpc(game, alex, 10, 3).getMattupolisNpcId());
        game.stop();
    }

    // ---- the rules, branches and error paths these jobs rest on ----

    @Test
    void theEditorAsksBeforeDroppingEditsAndClampsItsNumberFields() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.type(alex, 0, "Guard");
        // Escape with unsaved edits asks first, and Don't Save drops the typed name.
        game.key(alex, ESCAPE);
        assertInstanceOf(SaveExitConfirmScreen.class, game.screen(alex));
        game.clickButton(alex, "Don't Save");
        assertNull(game.screen(alex));
        assertEquals("Steve", npc.getNpcName());

        game.useOnEntity(alex, npc);
        // 999 is above the health limit of 400, and the damage field rejects letters.
        game.type(alex, 1, "999");
        game.type(alex, 2, "abc");
        game.key(alex, ESCAPE);
        game.clickButton(alex, "Save and Close");
        assertEquals(400, npc.m_21233_(), 0.01, "health is clamped to 400");
        assertEquals(3, npc.getConfiguredAttackDamage(), 0.01, "letters are refused, the damage stays");

        game.useOnEntity(alex, npc);
        // An empty health field is read as 20, and saving also brings current health to 20; damage
        // 0 is accepted.
        game.type(alex, 1, "");
        game.type(alex, 2, "0");
        game.clickButton(alex, "Save");
        assertEquals(20, npc.m_21233_(), 0.01, "an empty health field reads as 20");
        assertEquals(20, npc.m_21223_(), 0.01);
        assertEquals(0, npc.getConfiguredAttackDamage(), 0.01);
        game.stop();
    }

    @Test
    void respawnAtTheStartPointReturnsWhereItWasTurnedOnAndWithoutRespawnDeathFreesTheId() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        SteveNPC mortal = spawnNpc(game, alex, 4, 3);
        // Turning respawn on while the NPC stands at (0.5, 3.5) records that point, and the later
        // move to 6.5 does not change it.
        npc.setRespawnEnabled(true);
        npc.m_6021_(6.5, 64, 6.5);
        game.tick(1);
        for (SteveNPC each : List.of(npc, mortal)) {
            // Health 1 makes one hit fatal for both NPCs.
            each.m_21153_(1);
            game.attack(alex, each);
        }
        assertFalse(npc.isInRespawnPendingState(), "no delay: back at once");
        assertEquals(0.5, npc.m_20185_(), 0.01);
        assertEquals(3.5, npc.m_20189_(), 0.01);
        assertEquals(20, npc.m_21223_(), 0.01);
        game.tick(20);
        // The NPC without respawn is removed within 20 ticks, and its id 2 goes to the next spawn.
        assertTrue(mortal.m_213877_());
        assertEquals(2, spawnNpc(game, alex, 8, 3).getMattupolisNpcId());
        game.stop();
    }

    @Test
    void theEditorsInventoryButtonOpensTheInventoryOnlyForThoseWhoMayManageTheNpc() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        assertTrue(game.render(alex).contains("Open Inventory"));
        game.clickButton(alex, "Open Inventory");
        assertInstanceOf(SteveNPCInventoryScreen.class, game.screen(alex));

        game.hold(bob, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(bob, npc);
        assertFalse(game.render(bob).contains("Open Inventory"));
        // The second player's client sends the open request directly, bypassing the missing
        // button, and pump delivers it.
        game.host().makeCurrent(bob);
        PacketHandler.INSTANCE.sendToServer(new OpenNpcInventoryPacket(npc.m_19879_()));
        game.pump();
        assertInstanceOf(NPCEditScreen.class, game.screen(bob), "the server refuses a request from someone else");
        // The player's open menu is still his own inventory menu, so the server opened nothing.
        assertSame(bob.f_36095_, bob.f_36096_);
        game.stop();
    }

    @Test
    void someoneWhoMayNotManageAnNpcChangesAndDeletesNothingWithTheTools() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        ServerPlayer bob = game.join("Bob", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // The second player, who may not manage this NPC, tries to set a class and a dialogue
        // through the shared helpers.
        JobTestSupport.setNpcClass(game, bob, npc, "Banker");
        TalkJobsTest.buildDialogue(game, bob, npc, "N:Hello:");
        game.closeScreen(bob);
        game.hold(bob, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(bob, npc);
        game.type(bob, 0, "Thief");
        game.clickButton(bob, "Respawn: Off");
        game.clickButton(bob, "\u2699");
        game.clickButton(bob, "Respawn at: Start point");
        game.clickButton(bob, "Back");
        game.clickButton(bob, "Extra");
        game.clickButton(bob, "Movement: Standing");
        game.clickButton(bob, "Poses");
        game.clickButton(bob, "Edit Pose");
        game.clickButton(bob, "Right Arm");
        clickWidget(game, bob, "X axis", 0, 0.75);
        game.clickButton(bob, "Save");
        game.clickButton(bob, "Save");
        // He then tries both removal routes, the editor's Delete NPC button and an attack with ASA
        // still in hand.
        game.useOnEntity(bob, npc);
        game.clickButton(bob, "Delete NPC");
        game.attack(bob, npc);
        assertFalse(npc.m_213877_());
        // Every field checked stays at its default: name, class, dialogue, respawn mode, movement
        // style and the right arm angle.
        assertEquals(List.of("Steve", "", "", 0, 0, 0.0F), List.of(npc.getNpcName(), npc.getNpcClassId(), npc.getDialogueData(),
                npc.getRespawnLocationMode(), npc.getMovementStyle(), npc.getPoseAngles()[2].m_123156_()));
        game.stop();
    }

    @Test
    void aHurtNpcTakesUpItsBestWeaponAndArmourAndDropsAllOnDeathUnlessSoulless() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        SteveNPC soulless = spawnNpc(game, alex, 3, 3);
        for (SteveNPC each : List.of(npc, soulless)) {
            each.setAutoWeaponOnHurt(true);
            each.setAutoArmorOnHurt(true);
            each.setDropInventoryOnDeath(true);
            each.getNpcInventory().m_6836_(0, new ItemStack(Items.f_42427_));
            each.getNpcInventory().m_6836_(1, new ItemStack(Items.f_42390_));
            each.getNpcInventory().m_6836_(2, new ItemStack(Items.f_42472_));
        }
        // Mode 0 makes this the soulless NPC: with the same inventory and settings, it takes up
        // nothing when hurt.
        soulless.setBehaviorMode(0);
        game.attack(alex, npc);
        game.attack(alex, soulless);
        assertTrue(npc.m_21205_().m_150930_(Items.f_42390_), "the diamond pickaxe hits harder than the stone one");
        assertTrue(npc.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
        // The armour it put on is also synced to the client copy.
        assertTrue(copy(game, alex, npc).m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
        assertTrue(soulless.m_21205_().m_41619_());

        game.hold(alex, new ItemStack(Items.f_42422_));
        // Twenty ticks pass before the next hit, and health 1 makes that hit fatal.
        game.tick(20);
        npc.m_21153_(1);
        game.attack(alex, npc);
        List<Item> dropped = dropped(game);
        assertEquals(Set.of(Items.f_42427_, Items.f_42390_, Items.f_42472_), Set.copyOf(dropped));
        // Three items were stored and three drop, so the worn helmet and the held weapon are not
        // dropped twice.
        assertEquals(3, dropped.size());
        game.tick(20);
        assertTrue(npc.m_213877_());
        game.stop();
    }

    @Test
    void thePoseEditorPutsBackTheOldPoseOnCancelAndAsksBeforeLeavingChanges() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        SteveNPC clientNpc = copy(game, alex, npc);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Poses");
        game.clickButton(alex, "Edit Pose");
        // Y axis at 1.0 is 180 degrees on part index 0, the default part, and the client copy
        // previews it before any save.
        clickWidget(game, alex, "Y axis", 0, 1.0);
        assertEquals(180, clientNpc.getPoseAngles()[0].m_123157_(), 0.01, "the preview shows the edit at once");
        // Cancel puts the old angle back on the client.
        game.clickButton(alex, "Cancel");
        assertEquals(0, clientNpc.getPoseAngles()[0].m_123157_(), 0.01);

        game.clickButton(alex, "Edit Pose");
        // Z axis at 0.0 is -180 degrees.
        clickWidget(game, alex, "Z axis", 0, 0.0);
        game.key(alex, ESCAPE);
        assertInstanceOf(SaveExitConfirmScreen.class, game.screen(alex));
        // Save and Close keeps this edit, and the cancelled Y change stays 0.
        game.clickButton(alex, "Save and Close");
        assertEquals(-180, npc.getPoseAngles()[0].m_123158_(), 0.01);
        assertEquals(0, npc.getPoseAngles()[0].m_123157_(), 0.01);
        game.stop();
    }

    @Test
    void aFollowerCanOpenItsScheduleAndHidesUntilAQuestWhenSetSo() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        game.clickButton(alex, "Movement: Standing");
        // Two clicks on the movement button reach the follow style.
        game.clickButton(alex, "Movement: Wander");
        game.clickButton(alex, "Schedule: Always");
        game.clickButton(alex, "Back");
        // After Back, the editor's Edit Schedule button reopens the schedule screen, so a follower
        // can still reach its schedule.
        game.clickButton(alex, "Edit Schedule");
        assertInstanceOf(NPCTimeScheduleScreen.class, game.screen(alex));
        game.clickButton(alex, "Back");
        assertTrue(npc.isTimeScheduleEnabled());

        // Clicking the visibility label switches to showing the NPC only while a quest is active,
        // and with none active it is not drawn.
        game.clickButton(alex, "Visibility: Always visible");
        game.closeScreen(alex);
        assertTrue(copy(game, alex, npc).isVisibleOnlyWhenQuestActive());
        assertFalse(game.render(alex).contains("Steve"), "no quest is active");
        game.stop();
    }

    @Test
    void sneakingWithAnEmptyHandPausesAndResumesAFollower() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        game.clickButton(alex, "Movement: Standing");
        game.clickButton(alex, "Movement: Wander");
        game.closeScreen(alex);
        game.hold(alex, ItemStack.f_41583_);
        game.sneak(alex, true);
        // A sneaking use with an empty hand toggles the follow pause and opens no screen.
        game.useOnEntity(alex, npc);
        assertTrue(copy(game, alex, npc).isFollowPaused());
        // The player moves 5 blocks away, and the paused follower does not come.
        alex.m_6021_(5.5, 64, 3.5);
        game.tick(60);
        assertEquals(0.5, npc.m_20185_(), 0.01, "a paused follower stays");
        // A second sneaking use resumes following, and the NPC then closes to under 2.5 blocks.
        game.useOnEntity(alex, npc);
        assertNull(game.screen(alex));
        assertEquals(List.of("Follow paused.", "Follow resumed."), game.actionBar(alex));
        game.tick(60);
        assertTrue(npc.m_20270_(alex) < 2.5);
        game.stop();
    }

    @Test
    void restraintsGoOnOnceAndASneakingEmptyHandedHitTakesOffTheGagThenTheCuffsWithoutHarm() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.tick(1);
        game.hold(alex, new ItemStack(ExampleMod.HANDCUFFS.get()));
        game.useOnEntity(alex, npc);
        // Each restraint is used twice: it goes on once, and the second use only reports.
        game.useOnEntity(alex, npc);
        game.hold(alex, new ItemStack(ExampleMod.MOUTH_GAG.get()));
        game.useOnEntity(alex, npc);
        game.useOnEntity(alex, npc);
        assertEquals(List.of("Handcuffs applied.", "This NPC is already handcuffed.", "Gag applied.", "This NPC is already gagged."),
                game.actionBar(alex));
        game.hold(alex, ItemStack.f_41583_);
        game.sneak(alex, true);
        // A sneaking empty-handed attack removes one restraint per hit, gag first, and does no
        // damage, so health stays 20.
        game.attack(alex, npc);
        assertTrue(npc.isHandcuffed() && !npc.isGagged());
        game.attack(alex, npc);
        assertFalse(copy(game, alex, npc).isHandcuffed());
        assertEquals(20, npc.m_21223_(), 0.01);
        assertEquals(List.of(ExampleMod.MOUTH_GAG.get(), ExampleMod.HANDCUFFS.get()), dropped(game));
        game.stop();
    }

    @Test
    void anAggressiveNpcChasesOnlyWithinItsRangeAndAHunterLeavesCreativePlayersAlone() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // Mode 2 only fights back, so the NPC is hit first to make the player its target.
        npc.setBehaviorMode(2);
        game.tick(1);
        game.attack(alex, npc);
        game.tick(5);
        assertSame(alex, npc.m_5448_());
        // At 20 blocks the NPC still chases, and at 80 it drops the target.
        alex.m_6021_(20.5, 64, 3.5);
        game.tick(100);
        assertTrue(npc.m_20270_(alex) < 3, "it chases a player within its range");
        alex.m_6021_(80.5, 64, 3.5);
        game.tick(5);
        assertNull(npc.m_5448_(), "and forgets one beyond it");

        npc.setBehaviorMode(3);
        // Mode 3 attacks unprovoked, but a creative-mode player 3 blocks off is never targeted.
        alex.m_143403_(GameType.CREATIVE);
        alex.m_6021_(npc.m_20185_() + 3, 64, npc.m_20189_());
        game.tick(40);
        assertNull(npc.m_5448_());
        game.stop();
    }

    /** The slot of the NPC inventory menu that shows the player's stack of this item (his hotbar is at 69..77). */
    private static int menuSlot(ServerPlayer player, Item item) {
        // Scans the player's 36 main slots. Index i below 9 maps to 69 + i and indices 9 to 35 map
        // to 42 to 68, so index 0 gives 69 and index 9 gives 42.
        for (int i = 0; i < 36; i++) {
            if (player.m_150109_().f_35974_.get(i).m_150930_(item)) return i < 9 ? 69 + i : 42 + i - 9;
        }
        // Failing here stops the test instead of returning a slot that holds nothing.
        throw new AssertionError("no " + item);
    }

    /** The items lying in the world. */
    private static List<Item> dropped(Game game) {
        List<Item> items = new ArrayList<>();
        // Items are collected in the level's entity order, which the restraint tests rely on when
        // expecting the gag before the cuffs.
        for (Entity entity : game.level().entityList()) {
            if (entity instanceof ItemEntity item) items.add(item.m_32055_().m_41720_());
        }
        return items;
    }

    /** Clicks the n-th widget whose label holds the text, at this fraction of its width (a slider's value). */
    private static void clickWidget(Game game, ServerPlayer player, String label, int nth, double fraction) {
        List<AbstractWidget> found = new ArrayList<>();
        for (GuiEventListener child : game.screen(player).m_6702_()) {
            // Labels match by substring, so a widget is found whatever value it currently shows,
            // such as a slider's number.
            if (child instanceof AbstractWidget widget && widget.m_6035_().getString().contains(label)) found.add(widget);
        }
        // found.get throws when fewer than nth + 1 widgets match.
        AbstractWidget widget = found.get(nth);
        // 4 pixels are left at each end, so fractions 0 and 1 reach the ends of a slider's travel.
        // On a widget 150 wide, 0.75 clicks 4 + 0.75 × 142 = 110.5 from its left edge, at half its
        // height.
        game.clickAt(player, widget.m_252754_() + 4 + fraction * (widget.m_5711_() - 8), widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }
}
