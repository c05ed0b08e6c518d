/*
 * Drives the team features through the same kind of Game as the talk tests. Key K opens the team
 * list, and buttons and chat links create, invite, join, leave and delete teams. An operator sets
 * a team price in items, and a team vote starts a shared follow quest. Static team and quest-lock
 * state is reset before and after each test, so order within the JVM does not matter. The helpers
 * build teams through the real screens and give an NPC a quest dialogue by sending packets
 * straight to the server. Others read which packets a client received and count a player's items.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.send;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** The team list, creating and inviting, leaving and deleting, the team price, team quests, name tags. */
class TeamJobsTest {
    /**
     * Key code passed to pressKey to open the team list.
     */
    private static final int KEY_K = 75;

    @TempDir
    Path world;

    /** Teams, invites, votes, the team price and quest locks live in static fields that outlive a game in one JVM (the
     *  client's quest tracker and team tags too): each test starts as a fresh game would. */
    @BeforeEach
    @AfterEach
    void freshTeams() throws ReflectiveOperationException {
        // The client quest tracker is cleared through its cancel call, then JobTestSupport resets
        // the static fields of these four classes. Running it after as well leaves nothing for a
        // later test class.
        ClientQuestTracker.cancelFromServer("");
        JobTestSupport.clearStaticState(TeamManager.class, QuestNpcLockManager.class, ClientQuestNpcLockCache.class, ClientTeamCache.class);
    }

    @Test
    void theTeamKeyOpensTheListAndRefreshShowsANewTeam() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        game.pressKey(tia, KEY_K);
        assertInstanceOf(TeamListScreen.class, game.screen(tia));
        assertTrue(game.render(tia).containsAll(List.of("Teams", "No teams yet.", "Create Team", "Refresh")));
        // Ned creates a team while Tia's list is open. It only appears on her screen after
        // Refresh.
        createTeam(game, ned, "Owls", "");
        game.clickButton(tia, "Refresh");
        assertTrue(game.render(tia).containsAll(List.of("Owls", "Captain: Ned")));
        game.stop();
    }

    @Test
    void aLeaderCreatesATeamAndTheInvitedPlayerWhoAcceptsJoinsIt() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        game.pressKey(tia, KEY_K);
        game.clickButton(tia, "Create Team");
        game.type(tia, 0, "Red Fox");
        // Field 1 takes invitees as a comma-separated list of names.
        game.type(tia, 1, "Ned, Max");
        game.clickButton(tia, "Color: Blue");
        game.clickButton(tia, "Create Team");
        assertTrue(game.chat(ned).contains("Tia invited you to team Red Fox. [Accept] [Decline]"));
        game.clickChat(ned, "[Accept]");
        game.clickChat(max, "[Decline]");
        // The leader's chat reports the creation, the accept and the decline. Max declining does
        // not stop Ned joining.
        assertTrue(game.chat(tia).containsAll(List.of("Team Red Fox created.", "Ned joined your team.", "Max declined your invite: Red Fox")));
        assertTrue(game.render(ned).containsAll(List.of("Red Fox", "Tia, Ned", "Your team", "Leave Team")));
        // One click on the colour toggle yields 0x66FF99 in Ned's client tag cache. The name-tag
        // test shows 0x55CCFF without a click.
        assertEquals(0x66FF99, ClientTeamCache.tagFor("Ned").colorRgb());
        game.stop();
    }

    @Test
    void aMemberLeavesAndTheLeaderDeletesHisTeam() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        team(game, tia, "Red Fox", ned);
        game.pressKey(ned, KEY_K);
        game.clickButton(ned, "Leave Team");
        assertTrue(game.chat(ned).contains("You left team Red Fox."));
        game.pressKey(tia, KEY_K);
        assertFalse(game.render(tia).contains("Tia, Ned"));
        game.clickButton(tia, "Delete");
        assertTrue(game.chat(tia).contains("Team Red Fox deleted."));
        assertTrue(game.render(tia).contains("No teams yet."));
        game.stop();
    }

    @Test
    void anOperatorSetsTheTeamPriceThatCreatingATeamTakes() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        game.give(tia, new ItemStack(Items.f_42616_, 3));
        game.pressKey(tia, KEY_K);
        game.clickButton(tia, "Settings");
        assertInstanceOf(TeamPriceSettingsScreen.class, game.screen(tia));
        game.clickSlot(tia, 30, 0, ClickType.QUICK_MOVE); // her first hotbar slot (after 3 price and 27 inventory slots)
        game.clickButton(tia, "Save");
        // The price set is 3 items. Ned with 2 cannot pay and keeps 2; Max with 5 pays 3 and keeps
        // 2.
        game.give(ned, new ItemStack(Items.f_42616_, 2));
        game.give(max, new ItemStack(Items.f_42616_, 5));
        createTeam(game, ned, "Owls", "");
        createTeam(game, max, "Bats", "");
        assertTrue(game.chat(ned).contains("You cannot pay the team price."));
        assertEquals(2, count(ned, Items.f_42616_));
        assertTrue(game.chat(max).contains("Team Bats created."));
        assertEquals(2, count(max, Items.f_42616_));
        game.closeScreen(tia);
        game.pressKey(tia, KEY_K);
        game.clickButton(tia, "Settings");
        game.clickSlot(tia, 0, 0, ClickType.QUICK_MOVE); // the price taken out, then not saved
        game.clickButton(tia, "Cancel");
        assertEquals(3, TeamManager.priceStacks().get(0).m_41613_());
        assertEquals(0, count(tia, Items.f_42616_)); // the stored price is not handed out twice

        game.give(tia, new ItemStack(Items.f_42616_));
        game.pressKey(tia, KEY_K);
        game.clickButton(tia, "Settings");
        // The single item given to Tia moves from hotbar slot 30 into price slot 1, so the price
        // becomes 3 + 1 = 4.
        game.clickSlot(tia, 30, 0, ClickType.PICKUP);
        game.clickSlot(tia, 1, 0, ClickType.PICKUP); // a second price stack of emeralds: 3 + 1
        game.clickButton(tia, "Save");
        game.give(ned, new ItemStack(Items.f_42616_));
        // Ned now has 2 + 1 = 3, fewer than 4, so the team is not created and he keeps all 3.
        createTeam(game, ned, "Owls", "");
        assertEquals(3, count(ned, Items.f_42616_));
        game.stop();
    }

    @Test
    void aTeamVotesForTheLeadersQuestAndOneMembersObjectiveCountsForAll() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        SteveNPC giver = spawnNpc(game, tia, 0, 4);
        // The giver stands at (0, 4) and the guide at (10, 10). The follow quest's target is the
        // guide.
        offerFollowQuest(game, tia, giver, spawnNpc(game, tia, 10, 10));
        team(game, tia, "Red Fox", ned, max);
        game.useOnEntity(tia, giver);
        game.clickButton(tia, "Yes");
        assertTrue(game.chat(max).contains("Tia wants to start quest Escort. [Accept] [Decline]"));
        // Tia's own request plus Ned's accept is 2 of 3 members, more than half, so the quest
        // starts without Max answering.
        game.clickChat(ned, "[Accept]");
        for (ServerPlayer p : List.of(tia, ned, max)) {
            assertTrue(game.chat(p).contains("Team quest started: Escort"));
            assertTrue(received(game, p, StartTeamQuestClientPacket.class));
        }
        // Max moving next to the guide completes the objective for the team. The completion packet
        // reaches Tia and Ned but not Max.
        moveTo(game, max, 10.5, 8.5);
        game.tick(3);
        assertTrue(received(game, tia, TeamQuestObjectiveCompletePacket.class));
        assertTrue(received(game, ned, TeamQuestObjectiveCompletePacket.class));
        assertFalse(received(game, max, TeamQuestObjectiveCompletePacket.class));
        game.stop();
    }

    @Test
    void onlyTheLeaderCancelsTheTeamQuest() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        SteveNPC giver = spawnNpc(game, tia, 0, 4);
        SteveNPC guide = spawnNpc(game, tia, 10, 10);
        offerFollowQuest(game, tia, giver, guide);
        // The route sends the guide north from (10, 16) to (10, 24). The check below only needs
        // him past z 11.
        send(game, tia, new SaveQuestRoutePacket(giver.m_19879_(), 1, -1, List.of(new BlockPos(10, 63, 16), new BlockPos(10, 63, 24))));
        team(game, tia, "Red Fox", ned);
        game.useOnEntity(tia, giver);
        game.clickButton(tia, "Yes");
        game.clickChat(ned, "[Accept]");
        for (int i = 0; i < 10; i++) { // both walk behind the guide, which sets off
            moveTo(game, tia, guide.m_20185_(), guide.m_20189_() - 1.5D);
            moveTo(game, ned, guide.m_20185_(), guide.m_20189_() - 1.5D);
            game.tick(2);
        }
        assertTrue(guide.m_20189_() > 11.0D, "the guide set off: " + guide.m_20182_());
        // "X" on Ned's screen is refused with an action-bar message, and no cancel is announced.
        game.clickButton(ned, "X");
        assertTrue(game.actionBar(ned).contains("Only the captain can cancel the quest."));
        assertFalse(game.chat(ned).contains("The team quest was cancelled."));
        game.clickButton(tia, "X");
        assertTrue(game.chat(ned).contains("The team quest was cancelled."));
        assertTrue(received(game, ned, CancelTeamQuestClientPacket.class));
        // Once Tia cancels, the guide is back at (10.5, 64, 10.5), the point he was spawned at.
        assertEquals(new Vec3(10.5, 64, 10.5), guide.m_20182_(), "the guide went home");
        game.stop();
    }

    @Test
    void aPlayersNameTagShowsHisTeamToOthers() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        createTeam(game, tia, "Red Fox", "");
        // Tia stands at (0.5, 5.5) so Ned's view renders her name tag. Ned opens and closes the
        // team list before the render check.
        moveTo(game, tia, 0.5, 5.5);
        game.pressKey(ned, KEY_K);
        game.closeScreen(ned);
        assertTrue(game.render(ned).contains("Tia <Red Fox>"));
        assertEquals(0x55CCFF, ClientTeamCache.tagFor("Tia").colorRgb());
        game.stop();
    }

    // ---- the rules the jobs rest on ----

    @Test
    void invitesReachOnlyOnlinePlayersWithoutATeamOnceAndAnInviteServesOnce() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        createTeam(game, ned, "Owls", "");
        // Zed is not online, Ned is already in Owls, and only Max gets an invite.
        createTeam(game, tia, "Red Fox", "Zed, Ned, Max");
        game.pressKey(tia, KEY_K);
        game.clickButton(tia, "Edit");
        // Inviting Max again from the edit screen while his first invite is pending is refused.
        game.type(tia, 1, "Max");
        game.clickButton(tia, "Save and Invite");
        assertTrue(game.chat(tia).containsAll(List.of("Zed is not online.", "Ned is already in another team.", "Invite sent to Max.",
                "Team Red Fox saved.", "Max already has a pending invite.")));
        game.clickChat(max, "[Accept]");
        // The second click on the same link finds the invite used up. After joining, Max cannot
        // create a team of his own.
        game.clickChat(max, "[Accept]");
        assertTrue(game.chat(max).containsAll(List.of("You joined team Red Fox.", "This invite is no longer valid.")));
        createTeam(game, max, "Bats", "");
        assertTrue(game.chat(max).contains("You are already in a team."));
        game.stop();
    }

    @Test
    void aLeaderWhoLeavesDissolvesHisTeamAndOnlyAnOperatorDeletesOthersTeams() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        team(game, ned, "Owls", max);
        // A plain member sees Leave Team but neither delete button.
        game.pressKey(max, KEY_K);
        List<String> seen = game.render(max);
        assertTrue(seen.contains("Leave Team"));
        assertFalse(seen.contains("Delete") || seen.contains("Delete All Teams"));
        game.closeScreen(max);
        game.pressKey(ned, KEY_K);
        // When the leader leaves, the whole team is deleted rather than handed on.
        game.clickButton(ned, "Leave Team");
        assertTrue(game.chat(ned).contains("You left, so the team was deleted."));
        assertTrue(game.render(ned).contains("No teams yet."));
        createTeam(game, max, "Bats", "");
        // As an operator, Tia sees Delete on Max's team and can delete every team at once.
        game.pressKey(tia, KEY_K);
        assertTrue(game.render(tia).containsAll(List.of("Bats", "Delete")));
        game.clickButton(tia, "Delete All Teams");
        assertTrue(game.chat(tia).contains("All teams deleted."));
        assertTrue(game.render(tia).contains("No teams yet."));
        game.stop();
    }

    @Test
    void aQuestVoteNeedsMoreThanHalfOfAllMembersAndOnlyTheLeaderAsksForIt() {
        Game game = Game.start(world);
        ServerPlayer tia = game.join("Tia", true);
        ServerPlayer ned = game.join("Ned", false);
        ServerPlayer max = game.join("Max", false);
        ServerPlayer lou = game.join("Lou", false);
        SteveNPC giver = spawnNpc(game, tia, 0, 4);
        offerFollowQuest(game, tia, giver, spawnNpc(game, tia, 10, 10));
        team(game, tia, "Red Fox", ned, max, lou);
        // Ned is a member, not the captain, so his Yes only gets a refusal.
        game.useOnEntity(ned, giver);
        game.clickButton(ned, "Yes");
        assertTrue(game.chat(ned).contains("Only the captain can start team quests."));
        game.useOnEntity(tia, giver);
        game.clickButton(tia, "Yes");
        // With four members, Tia and Ned make 2, not more than half. After Max declines, Lou's
        // accept makes 3 of 4 and starts the quest.
        game.clickChat(ned, "[Accept]");
        game.clickChat(max, "[Decline]");
        assertFalse(game.chat(tia).contains("Team quest started: Escort"));
        game.clickChat(lou, "[Accept]");
        assertTrue(game.chat(tia).contains("Team quest started: Escort"));
        game.stop();
    }

    /** The player opens the team list with K, then Create Team: a team of this name, inviting these names. */
    static void createTeam(Game game, ServerPlayer leader, String name, String invites) {
        // Any open screen is closed first so K opens a fresh list. Field 0 is the name, field 1
        // the invites, and the second Create Team submits the form.
        game.closeScreen(leader);
        game.pressKey(leader, KEY_K);
        game.clickButton(leader, "Create Team");
        game.type(leader, 0, name);
        game.type(leader, 1, invites);
        game.clickButton(leader, "Create Team");
        game.closeScreen(leader);
    }

    /** A team made as the job does it: created by the leader, every invited member accepting; no screen left open. */
    static void team(Game game, ServerPlayer leader, String name, ServerPlayer... members) {
        // Members are named by their m_36316_().getName(), joined with ", ", so every member gets
        // an invite and then accepts it.
        createTeam(game, leader, name, String.join(", ", Arrays.stream(members).map(m -> m.m_36316_().getName()).toList()));
        for (ServerPlayer member : members) game.clickChat(member, "[Accept]");
        game.closeScreen(leader);
        for (ServerPlayer member : members) game.closeScreen(member);
    }

    /** The operator gives the NPC a dialogue whose first node offers a quest: follow the guide (no route: he is at its end). */
    static void offerFollowQuest(Game game, ServerPlayer op, SteveNPC giver, SteveNPC guide) {
        // Node 1 is the quest question, linking to the Yes and No replies (nodes 2 and 3). The
        // quest's dialogueId = 1 ties it to that question.
        DialogNode ask = new DialogNode(1, true);
        ask.text = "Help me?";
        ask.isQuest = true;
        ask.links.addAll(List.of(2, 3));
        DialogNode yes = new DialogNode(2, false);
        yes.text = "Yes";
        DialogNode no = new DialogNode(3, false);
        no.text = "No";
        NpcQuest quest = new NpcQuest(1);
        quest.dialogueId = 1;
        quest.name = "Escort";
        quest.questType = "follow";
        // The quest follows the guide by its Mattupolis NPC id. Its one step is "finish".
        quest.followTargetNpcId = guide.getMattupolisNpcId();
        quest.steps.add(new NpcQuestStep("finish"));
        Gson gson = new Gson();
        // Both payloads are sent as the operator's packets for the giver's m_19879_ id, bypassing
        // the editor screens.
        send(game, op, new SyncNPCDialoguePacket(giver.m_19879_(), gson.toJson(List.of(ask, yes, no)), true));
        send(game, op, new SyncNPCQuestsPacket(giver.m_19879_(), gson.toJson(List.of(quest))));
    }

    /** Whether this player's client received a message of this kind from the server. */
    static boolean received(Game game, ServerPlayer player, Class<?> type) {
        // Matches on the packet's class among everything this player's client has recorded,
        // whenever it arrived.
        return game.host().client(player).received().stream().anyMatch(type::isInstance);
    }

    static void moveTo(Game game, ServerPlayer player, double x, double z) {
        // The player is placed at y 64 with the given x and z. pump follows so the move is handled
        // before the test goes on.
        player.m_6021_(x, 64, z);
        game.pump();
    }

    static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Adds up the counts (m_41613_) of every matching stack in the player's f_35974_ list.
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) n += stack.m_41613_();
        return n;
    }
}
