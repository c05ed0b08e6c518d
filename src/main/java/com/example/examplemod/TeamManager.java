/*
 * Keeps all team state in static in-memory maps: teams keyed by their leader's UUID, an index from
 * each member to that leader, pending invites, pending quest votes, and which team runs each
 * active quest key. Creating a team may first charge an item price that operators set through a
 * container. Invites and quest votes reach players as chat messages whose clickable buttons run
 * commands carrying an id, which lead back into acceptInvite, declineInvite, acceptVote and
 * declineVote. A team quest starts only once checkVote sees a majority, then locks the NPC and
 * sends a start packet to every online member. Cancelling and objective sharing look up the
 * running team through ACTIVE_TEAM_QUESTS.
 */
package com.example.examplemod;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class TeamManager {
    private static final Gson GSON = new Gson();
    /**
     * LinkedHashMap keeps insertion order, so sendTeamList lists teams in the order they were
     * created. Each key equals the stored team's leader field.
     */
    private static final Map<UUID, TeamData> TEAMS_BY_LEADER = new LinkedHashMap<>();
    /**
     * Maps a member UUID to the leader UUID of their team, and a leader to itself. teamOf falls
     * back to the player's own UUID when there is no entry, so a leader is still found without
     * one.
     */
    private static final Map<UUID, UUID> LEADER_BY_MEMBER = new HashMap<>();
    /**
     * Pending quest votes by id; an entry is removed only when checkVote starts the quest or
     * deleteAllTeams clears everything.
     */
    private static final Map<Integer, TeamQuestVote> VOTES = new HashMap<>();
    /**
     * Normalized quest key to the leader of the team running it, so each key can belong to at most
     * one team; a later put for the same key replaces the earlier team.
     */
    private static final Map<String, UUID> ACTIVE_TEAM_QUESTS = new HashMap<>();
    /**
     * Item price for creating a team. It is replaced as a whole by savePriceContainer, and an
     * empty list makes creation free.
     */
    private static final List<RewardStackData> TEAM_CREATE_PRICE = new ArrayList<>();
    /**
     * Pending invites by id. acceptInvite and declineInvite remove the entry before checking it,
     * so each id is consumed by its first use.
     */
    private static final Map<Integer, TeamInvite> INVITES = new HashMap<>();
    /**
     * Vote and invite ids start at 1 and only grow. deleteAllTeams does not reset them, so ids are
     * not reused while these statics live.
     */
    private static int nextVoteId = 1;
    private static int nextInviteId = 1;

    private TeamManager() {
    }

    public static void createTeam(ServerPlayer leader, String name, List<String> memberNames) {
        // Uses the default colour that sanitizeColor also falls back to.
        createTeam(leader, name, memberNames, 0x55CCFF);
    }

    /**
     * Creates a team when the caller leads none, otherwise renames and recolours the caller's
     * team; either way it then invites the listed names and sends the caller a fresh team list.
     * Only creation is charged the price.
     */
    public static void createTeam(ServerPlayer leader, String name, List<String> memberNames, int colorRgb) {
        if (leader == null) return;
        MinecraftServer server = leader.f_8924_;
        TeamData existingAsLeader = TEAMS_BY_LEADER.get(leader.m_20148_());
        TeamData currentTeam = teamOf(leader);
        boolean creatingNewTeam = existingAsLeader == null;
        // A player who belongs to another team as a member cannot found a new one.
        if (creatingNewTeam && currentTeam != null) {
            leader.m_213846_(Component.m_237115_("message.examplemod.team.already_in_team").m_130940_(ChatFormatting.RED));
            sendTeamList(leader);
            return;
        }
        if (!creatingNewTeam && !existingAsLeader.leader.equals(leader.m_20148_())) {
            leader.m_213846_(Component.m_237115_("message.examplemod.team.no_edit_permission").m_130940_(ChatFormatting.RED));
            return;
        }
        // Payment happens before any state changes, so when it fails no team is left behind.
        // takeCreatePrice removes items only after confirming that all of them are present.
        if (creatingNewTeam && !takeCreatePrice(leader)) {
            leader.m_213846_(Component.m_237115_("message.examplemod.team.missing_create_price").m_130940_(ChatFormatting.RED));
            sendTeamList(leader);
            return;
        }
        TeamData team;
        if (creatingNewTeam) {
            // A null or blank name becomes the leader's profile name plus " Team", and the colour
            // is reduced to 24 bits.
            team = new TeamData(leader.m_20148_(), cleanName(name, leader.m_36316_().getName() + " Team"), sanitizeColor(colorRgb));
            team.memberNames.add(leader.m_36316_().getName());
            team.members.add(leader.m_20148_());
            TEAMS_BY_LEADER.put(leader.m_20148_(), team);
            LEADER_BY_MEMBER.put(leader.m_20148_(), leader.m_20148_());
        } else {
            team = existingAsLeader;
            team.name = cleanName(name, team.name);
            team.colorRgb = sanitizeColor(colorRgb);
            if (!team.members.contains(leader.m_20148_())) {
                team.members.add(leader.m_20148_());
            }
            if (!containsIgnoreCase(team.memberNames, leader.m_36316_().getName())) {
                // Puts the leader's name first, since findPlayerName falls back to the first
                // stored name when the leader is offline.
                team.memberNames.add(0, leader.m_36316_().getName());
            }
            LEADER_BY_MEMBER.put(leader.m_20148_(), leader.m_20148_());
        }
        leader.m_213846_(Component.m_237110_(creatingNewTeam ? "message.examplemod.team.created" : "message.examplemod.team.saved", team.name).m_130940_(ChatFormatting.AQUA));
        // Invites go out after the team is saved, so they carry the current team name.
        sendInvitesForNames(leader, team, server, memberNames);
        sendTeamList(leader);
    }

    /**
     * For each name: skips blanks and the leader's own name (ignoring case), then requires the
     * target to be online, not already a member, in no team, and without a pending invite from
     * this leader. Each failed check is reported to the leader, and an id is taken only for an
     * invite actually sent.
     */
    private static void sendInvitesForNames(ServerPlayer leader, TeamData team, MinecraftServer server, List<String> memberNames) {
        if (leader == null || team == null || server == null || memberNames == null) return;
        for (String rawName : memberNames) {
            String playerName = cleanName(rawName, "");
            if (playerName.isEmpty() || playerName.equalsIgnoreCase(leader.m_36316_().getName())) {
                continue;
            }
            ServerPlayer invited = server.m_6846_().m_11255_(playerName);
            if (invited == null) {
                leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_not_online", playerName).m_130940_(ChatFormatting.RED));
                continue;
            }
            if (team.members.contains(invited.m_20148_())) {
                leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_already_member", invited.m_36316_().getName()).m_130940_(ChatFormatting.YELLOW));
                continue;
            }
            if (teamOf(invited) != null) {
                leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_target_in_team", invited.m_36316_().getName()).m_130940_(ChatFormatting.RED));
                continue;
            }
            // Repeat invites from the same leader are suppressed, but invites from different teams
            // to one player can coexist.
            if (hasPendingInvite(invited.m_20148_(), team.leader)) {
                leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_pending", invited.m_36316_().getName()).m_130940_(ChatFormatting.YELLOW));
                continue;
            }
            int inviteId = nextInviteId++;
            INVITES.put(inviteId, new TeamInvite(inviteId, team.leader, invited.m_20148_(), team.name));
            sendInviteMessage(leader, invited, team, inviteId);
        }
    }

    /**
     * Linear scan of every pending invite, matching both the invited UUID and the leader UUID.
     */
    private static boolean hasPendingInvite(UUID invited, UUID leader) {
        for (TeamInvite invite : INVITES.values()) {
            if (invite.invited.equals(invited) && invite.leader.equals(leader)) return true;
        }
        return false;
    }

    /**
     * Builds accept and decline buttons that run commands carrying the invite id, sends them to
     * the invited player, and confirms to the leader.
     */
    private static void sendInviteMessage(ServerPlayer leader, ServerPlayer invited, TeamData team, int inviteId) {
        MutableComponent accept = Component.m_237115_("message.examplemod.team.accept_button").m_130938_(style -> style
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/easynpcs_team_invite_accept " + inviteId)));
        MutableComponent decline = Component.m_237115_("message.examplemod.team.decline_button").m_130938_(style -> style
                .m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/easynpcs_team_invite_decline " + inviteId)));
        invited.m_213846_(Component.m_237110_("message.examplemod.team.invite_received", leader.m_36316_().getName(), team.name)
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(accept)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(decline));
        leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_sent", invited.m_36316_().getName()).m_130940_(ChatFormatting.AQUA));
    }

    /**
     * The invite is removed before validation, so an id is spent whatever the outcome. Only the
     * invited player passes the check.
     */
    public static void acceptInvite(ServerPlayer player, int inviteId) {
        TeamInvite invite = INVITES.remove(inviteId);
        if (player == null || invite == null || !invite.invited.equals(player.m_20148_())) {
            if (player != null) player.m_213846_(Component.m_237115_("message.examplemod.team.invite_invalid").m_130940_(ChatFormatting.RED));
            return;
        }
        // Re-checked at accept time, since the player may have joined another team after the
        // invite was sent.
        if (teamOf(player) != null) {
            player.m_213846_(Component.m_237115_("message.examplemod.team.invite_accept_failed_already_in_team").m_130940_(ChatFormatting.RED));
            return;
        }
        // The leading team may no longer exist when the invite is accepted.
        TeamData team = TEAMS_BY_LEADER.get(invite.leader);
        if (team == null) {
            player.m_213846_(Component.m_237115_("message.examplemod.team.invite_team_missing").m_130940_(ChatFormatting.RED));
            return;
        }
        team.members.add(player.m_20148_());
        if (!containsIgnoreCase(team.memberNames, player.m_36316_().getName())) {
            team.memberNames.add(player.m_36316_().getName());
        }
        // Without this index entry, teamOf would not find the new member's team.
        LEADER_BY_MEMBER.put(player.m_20148_(), team.leader);
        player.m_213846_(Component.m_237110_("message.examplemod.team.joined", team.name).m_130940_(ChatFormatting.GREEN));
        // The leader gets a notice and a refreshed list only while online.
        ServerPlayer leader = player.f_8924_.m_6846_().m_11259_(team.leader);
        if (leader != null) {
            leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_accepted_notice", player.m_36316_().getName()).m_130940_(ChatFormatting.GREEN));
            sendTeamList(leader);
        }
        sendTeamList(player);
    }

    public static void declineInvite(ServerPlayer player, int inviteId) {
        TeamInvite invite = INVITES.remove(inviteId);
        if (player == null || invite == null || !invite.invited.equals(player.m_20148_())) {
            if (player != null) player.m_213846_(Component.m_237115_("message.examplemod.team.invite_invalid").m_130940_(ChatFormatting.RED));
            return;
        }
        player.m_213846_(Component.m_237115_("message.examplemod.team.invite_declined").m_130940_(ChatFormatting.YELLOW));
        TeamData team = TEAMS_BY_LEADER.get(invite.leader);
        ServerPlayer leader = player.f_8924_.m_6846_().m_11259_(invite.leader);
        if (leader != null) {
            // The second message argument is "." when the team no longer exists, or ": " followed
            // by the team name.
            leader.m_213846_(Component.m_237110_("message.examplemod.team.invite_declined_notice", player.m_36316_().getName(), team == null ? "." : ": " + team.name).m_130940_(ChatFormatting.YELLOW));
        }
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        if (list == null || value == null) return false;
        for (String s : list) {
            if (s != null && s.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * Builds one view per team with flags for this viewer and sends the list to that viewer only.
     * Only the leader may edit, the leader or an op may delete, and any member, the leader
     * included, may leave.
     */
    public static void sendTeamList(ServerPlayer viewer) {
        if (viewer == null) return;
        boolean op = viewer.m_20310_(2);
        List<SyncTeamListPacket.TeamView> views = new ArrayList<>();
        for (TeamData team : TEAMS_BY_LEADER.values()) {
            boolean member = team.members.contains(viewer.m_20148_());
            boolean leader = team.leader.equals(viewer.m_20148_());
            String leaderName = findPlayerName(viewer.f_8924_, team.leader, team.memberNames);
            boolean canEdit = leader;
            boolean canDelete = op || leader;
            boolean canLeave = member;
            views.add(new SyncTeamListPacket.TeamView(team.leader, team.name, leaderName, team.memberNames, team.colorRgb, member, leader, canEdit, canDelete, canLeave));
        }
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> viewer), new SyncTeamListPacket(op, views));
    }

    /**
     * Resolves a display name: the online player's name first, then the first stored name,
     * otherwise the first 8 characters of the UUID string.
     */
    private static String findPlayerName(MinecraftServer server, UUID uuid, List<String> fallbackNames) {
        if (server != null) {
            ServerPlayer online = server.m_6846_().m_11259_(uuid);
            if (online != null) return online.m_36316_().getName();
        }
        if (fallbackNames != null && !fallbackNames.isEmpty()) return fallbackNames.get(0);
        return uuid == null ? "" : uuid.toString().substring(0, 8);
    }

    /**
     * Returns silently when the team is unknown. Deletion is allowed for the leader or when
     * m_20310_(2) holds.
     */
    public static void deleteTeam(ServerPlayer actor, UUID leaderUuid) {
        if (actor == null || leaderUuid == null) return;
        TeamData team = TEAMS_BY_LEADER.get(leaderUuid);
        if (team == null) return;
        boolean op = actor.m_20310_(2);
        boolean leader = actor.m_20148_().equals(leaderUuid);
        if (!op && !leader) {
            actor.m_213846_(Component.m_237115_("message.examplemod.team.no_delete_permission").m_130940_(ChatFormatting.RED));
            return;
        }
        removeTeam(leaderUuid);
        actor.m_213846_(Component.m_237110_("message.examplemod.team.deleted", team.name).m_130940_(ChatFormatting.YELLOW));
    }

    public static void leaveTeam(ServerPlayer actor, UUID leaderUuid) {
        if (actor == null || leaderUuid == null) return;
        TeamData team = TEAMS_BY_LEADER.get(leaderUuid);
        if (team == null || !team.members.contains(actor.m_20148_())) {
            actor.m_213846_(Component.m_237115_("message.examplemod.team.not_in_team").m_130940_(ChatFormatting.RED));
            return;
        }
        // When the leader leaves, the whole team is removed rather than passed on.
        if (team.leader.equals(actor.m_20148_())) {
            removeTeam(leaderUuid);
            actor.m_213846_(Component.m_237115_("message.examplemod.team.left_leader_deleted").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        team.members.remove(actor.m_20148_());
        // Names are dropped by a case-insensitive match against the player's current profile name.
        team.memberNames.removeIf(n -> n != null && n.equalsIgnoreCase(actor.m_36316_().getName()));
        UUID mappedLeader = LEADER_BY_MEMBER.get(actor.m_20148_());
        // The index entry is removed only while it still points to this team.
        if (leaderUuid.equals(mappedLeader)) {
            LEADER_BY_MEMBER.remove(actor.m_20148_());
        }
        actor.m_213846_(Component.m_237110_("message.examplemod.team.left", team.name).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Op only. Clears every map at once but keeps the creation price and the id counters.
     */
    public static void deleteAllTeams(ServerPlayer actor) {
        if (actor == null) return;
        if (!actor.m_20310_(2)) {
            actor.m_213846_(Component.m_237115_("message.examplemod.team.delete_all_op_only").m_130940_(ChatFormatting.RED));
            return;
        }
        TEAMS_BY_LEADER.clear();
        LEADER_BY_MEMBER.clear();
        ACTIVE_TEAM_QUESTS.clear();
        VOTES.clear();
        INVITES.clear();
        actor.m_213846_(Component.m_237115_("message.examplemod.team.all_deleted").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Drops the team's pending invites and its active quest keys, then the team itself, then every
     * index entry of its members that still points to this leader.
     */
    private static void removeTeam(UUID leaderUuid) {
        INVITES.entrySet().removeIf(e -> e.getValue().leader.equals(leaderUuid));
        ACTIVE_TEAM_QUESTS.values().removeIf(leaderUuid::equals);
        TeamData removed = TEAMS_BY_LEADER.remove(leaderUuid);
        if (removed != null) {
            for (UUID member : removed.members) {
                UUID mappedLeader = LEADER_BY_MEMBER.get(member);
                if (leaderUuid.equals(mappedLeader)) {
                    LEADER_BY_MEMBER.remove(member);
                }
            }
        }
    }

    /**
     * Trims the raw text; null or blank input gives the fallback, and a null fallback gives "".
     * For example "  Red " gives "Red".
     */
    private static String cleanName(String raw, String fallback) {
        if (raw == null) return fallback == null ? "" : fallback;
        String clean = raw.trim();
        return clean.isEmpty() ? (fallback == null ? "" : fallback) : clean;
    }

    /**
     * Keeps the low 24 bits. Any value whose low bits are zero, such as 0 or 0xFF000000, becomes
     * the default 0x55CCFF, so pure black cannot be stored.
     */
    private static int sanitizeColor(int color) {
        int c = color & 0xFFFFFF;
        return c == 0 ? 0x55CCFF : c;
    }

    /**
     * An unindexed player maps to their own UUID, so this returns their team only when they lead
     * one, otherwise null.
     */
    public static TeamData teamOf(ServerPlayer player) {
        if (player == null) return null;
        UUID leader = LEADER_BY_MEMBER.getOrDefault(player.m_20148_(), player.m_20148_());
        return TEAMS_BY_LEADER.get(leader);
    }

    public static boolean isLeader(ServerPlayer player) {
        TeamData team = teamOf(player);
        return team != null && team.leader.equals(player.m_20148_());
    }

    public static List<ServerPlayer> onlineMembers(ServerPlayer player) {
        // A null player yields a null server, so the result is an empty list.
        return onlineMembers(player == null ? null : player.f_8924_, teamOf(player));
    }

    /**
     * Members who are not online on this server are left out.
     */
    public static List<ServerPlayer> onlineMembers(MinecraftServer server, TeamData team) {
        List<ServerPlayer> list = new ArrayList<>();
        if (server == null || team == null) return list;
        for (UUID uuid : team.members) {
            ServerPlayer p = server.m_6846_().m_11259_(uuid);
            if (p != null) list.add(p);
        }
        return list;
    }

    /**
     * Empties every slot, then fills slots from index 0, skipping empty stacks so the items stay
     * packed. Price entries beyond the container's size are dropped from the view.
     */
    public static void loadPriceContainer(SimpleContainer container) {
        if (container == null) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            container.m_6836_(i, ItemStack.f_41583_);
        }
        int slot = 0;
        for (RewardStackData data : TEAM_CREATE_PRICE) {
            if (slot >= container.m_6643_()) break;
            ItemStack stack = QuestRewards.toStack(data);
            if (!stack.m_41619_()) {
                container.m_6836_(slot++, stack);
            }
        }
    }

    /**
     * The old price is cleared first, so a null container leaves creation free.
     */
    public static void savePriceContainer(SimpleContainer container) {
        TEAM_CREATE_PRICE.clear();
        if (container == null) return;
        TEAM_CREATE_PRICE.addAll(QuestRewards.fromContainer(container));
    }

    public static List<ItemStack> priceStacks() {
        List<ItemStack> list = new ArrayList<>();
        for (RewardStackData data : TEAM_CREATE_PRICE) {
            ItemStack stack = QuestRewards.toStack(data);
            if (!stack.m_41619_()) list.add(stack);
        }
        return list;
    }

    /**
     * Checks every entry before removing anything, so the player pays all or nothing. needed adds
     * up all price entries that m_150942_ treats as matching: with a price of two stacks of 32 of
     * the same item, each check needs 64. The second pass then takes 32 for each entry, 64 in
     * total.
     */
    private static boolean takeCreatePrice(ServerPlayer player) {
        List<ItemStack> price = priceStacks();
        if (price.isEmpty()) return true;
        for (ItemStack required : price) {
            int needed = 0;
            for (ItemStack other : price) {
                if (ItemStack.m_150942_(other, required)) needed += other.m_41613_();
            }
            if (countMatching(player, required) < needed) return false;
        }
        for (ItemStack required : price) {
            removeMatching(player, required, required.m_41613_());
        }
        return true;
    }

    /**
     * Adds up the counts of every inventory slot that m_150942_ matches against the required
     * stack.
     */
    private static int countMatching(ServerPlayer player, ItemStack required) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ItemStack.m_150942_(stack, required)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Takes from the lowest matching slots first, stops once the amount is reached, and marks the
     * inventory changed after each take.
     */
    private static void removeMatching(ServerPlayer player, ItemStack required, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ItemStack.m_150942_(stack, required)) {
                int take = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
                player.m_150109_().m_6596_();
            }
        }
    }

    /**
     * Returns false only when the level, NPC or quest cannot be resolved; any handled request
     * returns true, refusals included. A player with no team, or alone in one, starts at once. In
     * a larger team only the leader may start, through a vote in which the leader has already
     * accepted.
     */
    public static boolean requestQuest(ServerPlayer requester, int npcEntityId, int questId, String questKey) {
        if (requester == null || !(requester.m_9236_() instanceof ServerLevel level)) return false;
        Entity entity = level.m_6815_(npcEntityId);
        if (!(entity instanceof SteveNPC npc)) return false;
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest == null) return false;
        TeamData team = teamOf(requester);
        if (team == null || team.members.size() <= 1) {
            startQuestFor(requester, npc, quest, questKey, null);
            return true;
        }
        if (!team.leader.equals(requester.m_20148_())) {
            requester.m_213846_(Component.m_237115_("message.examplemod.team.start_leader_only").m_130940_(ChatFormatting.RED));
            return true;
        }
        int voteId = nextVoteId++;
        TeamQuestVote vote = new TeamQuestVote(voteId, team.leader, npcEntityId, questId, questKey, GSON.toJson(quest));
        vote.accepted.add(team.leader);
        VOTES.put(voteId, vote);
        for (ServerPlayer member : onlineMembers(requester.f_8924_, team)) {
            sendVoteMessage(member, requester, quest, voteId);
        }
        checkVote(requester.f_8924_, voteId);
        return true;
    }

    /**
     * Same button pattern as invites, but the commands carry the vote id.
     */
    private static void sendVoteMessage(ServerPlayer target, ServerPlayer leader, NpcQuest quest, int voteId) {
        MutableComponent accept = Component.m_237115_("message.examplemod.team.accept_button").m_130938_(style -> style
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/easynpcs_team_accept " + voteId)));
        MutableComponent decline = Component.m_237115_("message.examplemod.team.decline_button").m_130938_(style -> style
                .m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/easynpcs_team_decline " + voteId)));
        target.m_213846_(Component.m_237110_("message.examplemod.team.quest_vote_request", leader.m_36316_().getName(), quest.name)
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(accept)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(decline));
    }

    /**
     * Clicks from players outside the voting team are ignored. Accepting also removes an earlier
     * decline, so a player can change their vote.
     */
    public static void acceptVote(ServerPlayer player, int voteId) {
        TeamQuestVote vote = VOTES.get(voteId);
        if (player == null || vote == null) return;
        TeamData team = TEAMS_BY_LEADER.get(vote.leader);
        if (team == null || !team.members.contains(player.m_20148_())) return;
        vote.declined.remove(player.m_20148_());
        vote.accepted.add(player.m_20148_());
        player.m_213846_(Component.m_237115_("message.examplemod.team.quest_accepted").m_130940_(ChatFormatting.GREEN));
        checkVote(player.f_8924_, voteId);
    }

    /**
     * A decline is only recorded. It does not close the vote, which stays in VOTES until a
     * majority accepts.
     */
    public static void declineVote(ServerPlayer player, int voteId) {
        TeamQuestVote vote = VOTES.get(voteId);
        if (player == null || vote == null) return;
        vote.accepted.remove(player.m_20148_());
        vote.declined.add(player.m_20148_());
        player.m_213846_(Component.m_237115_("message.examplemod.team.quest_declined").m_130940_(ChatFormatting.RED));
    }

    private static void checkVote(MinecraftServer server, int voteId) {
        TeamQuestVote vote = VOTES.get(voteId);
        if (server == null || vote == null) return;
        TeamData team = TEAMS_BY_LEADER.get(vote.leader);
        if (team == null) return;
        // The quest starts once more than half of the team has accepted.
        int teamSize = Math.max(1, team.members.size());
        // For example, 2 or 3 members need 2 accepts, 4 or 5 need 3, and a single member needs 1.
        int requiredAccepted = (teamSize / 2) + 1;
        if (vote.accepted.size() < requiredAccepted) return;
        // Looks for the NPC first in the level returned by m_129783_, then in the level of each
        // online member, using the first match.
        ServerLevel level = server.m_129783_();
        Entity entity = level.m_6815_(vote.npcEntityId);
        SteveNPC npc = entity instanceof SteveNPC s ? s : null;
        if (npc == null) {
            for (ServerPlayer member : onlineMembers(server, team)) {
                if (member.m_9236_() instanceof ServerLevel memberLevel) {
                    if (memberLevel.m_6815_(vote.npcEntityId) instanceof SteveNPC memberNpc) {
                        npc = memberNpc;
                        break;
                    }
                }
            }
        }
        // If the NPC or quest cannot be found, the vote stays pending and a later accept checks
        // again.
        if (npc == null) return;
        NpcQuest quest = QuestRewards.findQuest(npc, vote.questId);
        if (quest == null) return;
        String questJson = GSON.toJson(quest);
        List<ServerPlayer> members = onlineMembers(server, team);
        // The map key is normalized, while the lock and the packets receive the raw quest key.
        ACTIVE_TEAM_QUESTS.put(normalize(vote.questKey), team.leader);
        QuestNpcLockManager.lockForQuest(members, npc, quest, vote.questKey);
        for (ServerPlayer member : members) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> member),
                    new StartTeamQuestClientPacket(vote.npcEntityId, questJson, vote.questKey, team.leader.toString()));
            member.m_213846_(Component.m_237110_("message.examplemod.team.quest_started", quest.name).m_130940_(ChatFormatting.AQUA));
        }
        // The vote is removed only after a successful start.
        VOTES.remove(voteId);
    }

    /**
     * Single-player start; a null leader is sent as an empty string.
     */
    private static void startQuestFor(ServerPlayer target, SteveNPC npc, NpcQuest quest, String questKey, UUID leader) {
        QuestNpcLockManager.lockForQuest(target, npc, quest, questKey);
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), new StartTeamQuestClientPacket(npc.m_19879_(), GSON.toJson(quest), questKey, leader == null ? "" : leader.toString()));
    }

    /**
     * True only when the player's team is the one recorded as running this quest key.
     */
    public static boolean isActiveTeamQuestFor(ServerPlayer player, String questKey) {
        TeamData team = teamOf(player);
        UUID leader = ACTIVE_TEAM_QUESTS.get(normalize(questKey));
        return team != null && leader != null && team.leader.equals(leader);
    }

    public static boolean isLeaderForQuest(ServerPlayer player, String questKey) {
        TeamData team = teamOf(player);
        UUID leader = ACTIVE_TEAM_QUESTS.get(normalize(questKey));
        // Also requires the player to be that team's leader.
        return team != null && leader != null && team.leader.equals(player.m_20148_()) && team.leader.equals(leader);
    }

    public static List<ServerPlayer> onlineMembersForQuest(ServerPlayer player, String questKey) {
        // Outside a running team quest, the result holds only the player.
        if (!isActiveTeamQuestFor(player, questKey)) return List.of(player);
        return onlineMembers(player);
    }

    /**
     * Only the leader recorded for the key may cancel. Members are collected before the lock and
     * threat state are released, then each online member gets a cancel packet and a message.
     */
    public static void cancelQuest(ServerPlayer actor, String questKey) {
        if (actor == null) return;
        String normalized = normalize(questKey);
        if (normalized.isEmpty()) return;
        UUID leader = ACTIVE_TEAM_QUESTS.get(normalized);
        if (leader == null) {
            actor.m_213846_(Component.m_237115_("message.examplemod.team.no_active_quest").m_130940_(ChatFormatting.RED));
            return;
        }
        if (!leader.equals(actor.m_20148_())) {
            actor.m_213846_(Component.m_237115_("message.examplemod.team.cancel_leader_only").m_130940_(ChatFormatting.RED));
            return;
        }
        TeamData team = TEAMS_BY_LEADER.get(leader);
        List<ServerPlayer> members = onlineMembers(actor.f_8924_, team);
        QuestNpcLockManager.releaseQuest(actor, normalized);
        QuestThreatManager.cancelQuest(actor.f_8924_, normalized, true);
        ACTIVE_TEAM_QUESTS.remove(normalized);
        for (ServerPlayer member : members) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> member), new CancelTeamQuestClientPacket(normalized));
            member.m_213846_(Component.m_237115_("message.examplemod.team.quest_cancelled").m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * Forwards an objective completion to every other online member of the running team; the actor
     * is skipped.
     */
    public static void completeObjectiveForTeam(ServerPlayer actor, String questKey) {
        if (actor == null || !isActiveTeamQuestFor(actor, questKey)) return;
        for (ServerPlayer member : onlineMembers(actor)) {
            if (member.m_20148_().equals(actor.m_20148_())) continue;
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> member), new TeamQuestObjectiveCompletePacket(questKey));
        }
    }

    /**
     * Removes every space, then trims other leading or trailing control characters; for example "
     * My Quest " becomes "MyQuest", and null gives "".
     */
    public static String normalize(String questKey) {
        return questKey == null ? "" : questKey.replace(" ", "").trim();
    }

    /**
     * Team record: members decides membership, while memberNames is the display list used by team
     * views and name fallbacks.
     */
    public static final class TeamData {
        final UUID leader;
        String name;
        int colorRgb;
        final Set<UUID> members = new HashSet<>();
        final List<String> memberNames = new ArrayList<>();

        TeamData(UUID leader, String name, int colorRgb) {
            this.leader = leader;
            // A null name is replaced by the translated default team name.
            this.name = name == null ? Component.m_237115_("gui.examplemod.team.default").getString() : name;
            this.colorRgb = colorRgb;
        }
    }

    private static final class TeamInvite {
        final int id;
        final UUID leader;
        final UUID invited;
        final String teamName;

        TeamInvite(int id, UUID leader, UUID invited, String teamName) {
            this.id = id;
            this.leader = leader;
            this.invited = invited;
            // Stores the team name at send time; a null name becomes "".
            this.teamName = teamName == null ? "" : teamName;
        }
    }

    /**
     * A pending team quest vote. acceptVote and declineVote keep accepted and declined disjoint by
     * moving a player from one set to the other.
     */
    private static final class TeamQuestVote {
        final int id;
        final UUID leader;
        final int npcEntityId;
        final int questId;
        final String questKey;
        final String questJson;
        final Set<UUID> accepted = new HashSet<>();
        final Set<UUID> declined = new HashSet<>();

        TeamQuestVote(int id, UUID leader, int npcEntityId, int questId, String questKey, String questJson) {
            this.id = id;
            this.leader = leader;
            this.npcEntityId = npcEntityId;
            this.questId = questId;
            this.questKey = questKey == null ? "" : questKey;
            this.questJson = questJson == null ? "" : questJson;
        }
    }
}
