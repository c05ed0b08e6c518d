/*
 * Drives the movement tool through a started Game with one joined player, and checks the server's
 * copy of the held tool's tag and, where it matters, the client's copy. Most tests follow one
 * order: pick an NPC with the tool, open setup by using the tool in the air, add points by
 * breaking or using blocks, then use it in the air again to save the route and start the NPC
 * walking. The helpers pick, setUp and walk build on one another in that order. reached ticks the
 * game while watching the NPC's waypoint index, which gives the order in which points are reached.
 * Each test stops its game at the end.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import standin.Game;

/** The movement tool: pick an NPC, set up a route, add points, walk it, stop. */
class RouteJobsTest {
    /**
     * A and B share x and y and lie six blocks apart along z, so a two-point route has a short leg
     * each way.
     */
    private static final BlockPos A = new BlockPos(6, 63, 3);
    private static final BlockPos B = new BlockPos(6, 63, 9);

    /**
     * JUnit gives each test a fresh directory for its world, and the restart test reloads from it.
     */
    @TempDir
    Path world;

    /** Other tests in this JVM may leave a quest running in the client's static tracker (its fire blocks take the
     *  clicks): each test starts as a fresh game would. */
    @BeforeEach
    void noQuestLeftOver() throws ReflectiveOperationException {
        ClientQuestTracker.cancelFromServer("");
        JobTestSupport.clearStaticState(ClientQuestTracker.class, ClientQuestNpcLockCache.class);
    }

    // ---- the jobs ----

    @Test
    void theToolOnAnNpcPicksItAndSneakingInTheAirClearsIt() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        pick(game, alex, npc);
        // Picking stores the NPC's id and name in the tool's tag, and the next check reads the
        // client's held stack to show the id reached the client too.
        assertEquals(npc.m_19879_(), tool(alex).m_128451_("TargetNpcId"));
        assertEquals("NPC", tool(alex).m_128461_("TargetNpcName"));
        assertEquals(npc.m_19879_(), game.localPlayer(alex).m_21205_().m_41783_().m_128451_("TargetNpcId"));
        assertTrue(game.actionBar(alex).contains("Selected NPC."));
        // Sneaking while using the tool in the air is what clears the selection, removing both the
        // id and the name.
        game.sneak(alex, true);
        game.useInAir(alex);
        assertFalse(tool(alex).m_128441_("TargetNpcId"));
        assertFalse(game.localPlayer(alex).m_21205_().m_41783_().m_128441_("TargetNpcName"));
        assertTrue(game.actionBar(alex).contains("Selection cleared."));
        game.stop();
    }

    @Test
    void theSetupScreensStoreSpeedAndLoopInTheTool() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        pick(game, alex, spawnNpc(game, alex, 0, 3));
        // With an NPC picked, using the tool in the air opens the main movement screen instead of
        // printing a hint.
        game.useInAir(alex);
        assertInstanceOf(MovementMainScreen.class, game.screen(alex));
        game.clickButton(alex, "Start Route Setup");
        assertTrue(game.render(alex).contains("Route Setup: NPC"));
        // Each speed click advances the label, so two clicks from Normal leave RouteSpeed at 0.5;
        // one click on the loop button turns loop on.
        game.clickButton(alex, "Speed: Normal");
        game.clickButton(alex, "Speed: Fast");
        game.clickButton(alex, "Loop: Off");
        game.clickButton(alex, "Start Adding Points");
        // Starting to add points closes the screen and puts the tool in routing mode.
        assertNull(game.screen(alex));
        assertTrue(tool(alex).m_128471_("RoutingMode"));
        assertEquals(0.5F, tool(alex).m_128457_("RouteSpeed"));
        assertTrue(tool(alex).m_128471_("RouteLoop"));
        assertTrue(game.chat(alex).contains("Route setup started."));
        game.stop();
    }

    @Test
    void breakingOrUsingBlocksAddsPointsInOrderAndBreaksNothing() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        pick(game, alex, spawnNpc(game, alex, 0, 3));
        setUp(game, alex, false);
        // In routing mode, both breaking a block and using the tool on a block's top face append
        // that position to RoutePoints, in the order done.
        game.breakBlock(alex, A);
        game.useOnBlock(alex, B, Direction.UP);
        assertEquals(List.of(A, B), points(tool(alex)));
        assertEquals(List.of(A, B), points(game.localPlayer(alex).m_21205_().m_41783_()));
        // The block at A still holds Blocks.f_50440_ on both server and client, so the break only
        // added a point.
        assertEquals(Blocks.f_50440_, game.level().m_8055_(A).m_60734_());
        assertEquals(Blocks.f_50440_, game.clientLevel(alex).m_8055_(A).m_60734_());
        assertTrue(game.actionBar(alex).contains("Point 1 added."));
        game.stop();
    }

    @Test
    void finishingWalksTheRoutePointByPointAndStartsOverWithLoop() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        walk(game, alex, npc, true, A, B);
        assertTrue(game.chat(alex).contains("Route saved with 2 points."), game.chat(alex).toString());
        // With loop on, the indexes come back 0, 1, 0, 1: after the last point the route starts
        // over and the NPC keeps moving.
        assertEquals(List.of(0, 1, 0, 1), reached(game, npc, 4));
        assertTrue(npc.isMovementActive);
        game.stop();
    }

    @Test
    void theCancelButtonOrSneakingWithTheToolOnTheNpcStopsIt() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        walk(game, alex, npc, true, A, B);
        // Twenty ticks let the cooldown after finishing pass, so the next use in the air opens the
        // main screen with its Cancel Movement button.
        game.tick(20);
        game.useInAir(alex);
        game.clickButton(alex, "Cancel Movement");
        assertStopped(game, npc);

        // walk unsneaks before picking, so sneaking is set only afterwards, which makes the tool
        // on the NPC cancel instead of select.
        walk(game, alex, npc, true, A, B);
        game.sneak(alex, true);
        game.useOnEntity(alex, npc);
        assertStopped(game, npc);
        assertTrue(game.actionBar(alex).contains("Movement of NPC cancelled."));
        game.stop();
    }

    // ---- the rules behind them ----

    @Test
    void withoutATargetTheToolOnlySaysSoAndWithoutRoutingItBreaksBlocks() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        // A freshly held tool has no target, so using it in the air opens no screen.
        game.hold(alex, new ItemStack(ExampleMod.MOVEMENT_TOOL.get()));
        game.useInAir(alex);
        assertNull(game.screen(alex));
        assertTrue(game.actionBar(alex).contains("Select an NPC first."));
        // Outside routing mode the break goes through, and the next assertion checks that block A
        // is gone.
        game.breakBlock(alex, A);
        assertTrue(game.level().m_8055_(A).m_60795_());
        game.stop();
    }

    @Test
    void whileRoutingTheToolOnAnotherNpcKeepsTheTargetAndFinishes() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        SteveNPC other = spawnNpc(game, alex, -3, 3);
        pick(game, alex, npc);
        setUp(game, alex, false);
        game.breakBlock(alex, A);
        // Using the tool on a second NPC while routing finishes the route for the first instead of
        // switching target: the id stays, routing mode ends and only the first NPC moves.
        game.useOnEntity(alex, other);
        assertEquals(npc.m_19879_(), tool(alex).m_128451_("TargetNpcId"));
        assertFalse(tool(alex).m_128471_("RoutingMode"));
        assertTrue(npc.isMovementActive);
        assertFalse(other.isMovementActive);
        game.stop();
    }

    @Test
    void withoutLoopTheNpcStopsAtTheLastPointAndANewSetupStartsWithNoPoints() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        walk(game, alex, npc, false, A, B);
        // Without loop, reached records 0 on leaving the first point and 1 when movement stops at
        // the last one; after that the NPC stays put with an empty route.
        assertEquals(List.of(0, 1), reached(game, npc, 2));
        assertStopped(game, npc);
        game.tick(20);
        // A new setup starts with no points, and finishing it at once saves an empty route that
        // starts no movement.
        setUp(game, alex, false);
        assertTrue(points(tool(alex)).isEmpty());
        game.useInAir(alex);
        assertTrue(game.chat(alex).contains("Route saved with 0 points."));
        assertFalse(npc.isMovementActive);
        game.stop();
    }

    @Test
    void finishingRightAfterAFinishWaitsForTheCooldownAndAGoneNpcIsNotFound() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        walk(game, alex, npc, false, A);
        // Straight after a finish, the tool used in the air opens no screen until the cooldown has
        // passed.
        game.useInAir(alex);
        assertNull(game.screen(alex));
        game.tick(20);
        setUp(game, alex, false);
        // The NPC is removed and the change pumped through, so finishing the route reports it
        // missing and still leaves routing mode.
        npc.m_146870_();
        game.pump();
        game.useInAir(alex);
        assertTrue(game.chat(alex).contains("NPC not found."));
        assertFalse(tool(alex).m_128471_("RoutingMode"));
        game.stop();
    }

    @Test
    void aWalkingNpcKeepsItsRouteOverARestart() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        walk(game, alex, npc, true, A, B);
        // One point was reached before the restart, so the loaded NPC continues 1 then 0; its
        // route and the normal speed of 1.0 survive the save.
        assertEquals(List.of(0), reached(game, npc, 1));
        game = game.restart();
        SteveNPC loaded = JobTestSupport.npcs(game).get(0);
        assertEquals(List.of(A, B), loaded.currentRoute);
        assertEquals(1.0D, loaded.routeSpeed, 1.0E-6);
        assertEquals(List.of(1, 0), reached(game, loaded, 2));
        game.stop();
    }

    // ---- helpers ----

    /** The movement tool in hand, used on the NPC. */
    private static void pick(Game game, ServerPlayer player, SteveNPC npc) {
        game.hold(player, new ItemStack(ExampleMod.MOVEMENT_TOOL.get()));
        // Without sneaking this selects the NPC; while sneaking the same use cancels its movement
        // instead.
        game.useOnEntity(player, npc);
    }

    /** Use in the air, then the setup screen: loop as given, normal speed, start adding points. */
    private static void setUp(Game game, ServerPlayer player, boolean loop) {
        game.useInAir(player);
        game.clickButton(player, "Start Route Setup");
        // Loop starts off, so one click turns it on; speed stays at its starting label.
        if (loop) game.clickButton(player, "Loop: Off");
        game.clickButton(player, "Start Adding Points");
    }

    /** Picks the NPC, sets a route through these ground blocks and finishes it in the air. */
    private static void walk(Game game, ServerPlayer player, SteveNPC npc, boolean loop, BlockPos... route) {
        // A sneak left on from earlier would turn the pick into a cancel, so walk clears it first.
        game.sneak(player, false);
        pick(game, player, npc);
        setUp(game, player, loop);
        // Each break adds a point without removing the block, and the final use in the air saves
        // the route and starts the NPC.
        for (BlockPos pos : route) game.breakBlock(player, pos);
        game.useInAir(player);
    }

    /** Ticks until the NPC has reached this many points; the indexes of the points, in the order reached. */
    private static List<Integer> reached(Game game, SteveNPC npc, int count) {
        List<Integer> out = new ArrayList<>();
        // Each entry is the index being left whenever the index changes or movement stops. For a
        // looping route A, B started fresh, it records 0 on moving on to 1, then 1 on wrapping
        // back to 0. The loop gives up after 400 ticks and then returns fewer than count entries.
        int waypoint = npc.currentWaypoint;
        for (int tick = 0; tick < 400 && out.size() < count; tick++) {
            game.tick(1);
            // Once movement has stopped, this holds on every later tick, so the last index repeats
            // until count is reached.
            if (npc.currentWaypoint != waypoint || !npc.isMovementActive) {
                out.add(waypoint);
                waypoint = npc.currentWaypoint;
            }
        }
        return out;
    }

    private static void assertStopped(Game game, SteveNPC npc) {
        // A stopped NPC has movement off, an empty route and, over 20 more ticks, no horizontal
        // drift beyond 0.01 block.
        assertFalse(npc.isMovementActive);
        assertTrue(npc.currentRoute.isEmpty());
        double x = npc.m_20185_();
        double z = npc.m_20189_();
        game.tick(20);
        assertEquals(x, npc.m_20185_(), 0.01);
        assertEquals(z, npc.m_20189_(), 0.01);
    }

    private static CompoundTag tool(ServerPlayer player) {
        // The server-side tag of the stack in hand, read right after each action.
        return player.m_21205_().m_41783_();
    }

    private static List<BlockPos> points(CompoundTag tag) {
        List<BlockPos> out = new ArrayList<>();
        // Type 10 is the NBT compound tag, so each element is a compound holding X, Y and Z ints,
        // rebuilt here in list order.
        tag.m_128437_("RoutePoints", 10).forEach(t -> {
            CompoundTag p = (CompoundTag) t;
            out.add(new BlockPos(p.m_128451_("X"), p.m_128451_("Y"), p.m_128451_("Z")));
        });
        return out;
    }
}
