/*
 * Carries the team list for one screen: a flag saying whether the receiver may manage every team,
 * plus one TeamView per team. encode writes the flag, the team count, then each team's fields and
 * its member names in a fixed order, and decode reads them back in that same order, so the two
 * methods must change together. Each TeamView replaces null values and copies its member list when
 * built, so encode can write every field without further null checks. handle passes the decoded
 * teams to ClientScreenOpener to open the team list screen.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class SyncTeamListPacket {

    /**
     * One team's display data plus the receiver's rights on it; the member list is a private
     * ArrayList copy, so changing the caller's list later does not change the view.
     */
    public static class TeamView {
        public final UUID leaderUuid;
        public final String teamName;
        public final String leaderName;
        public final List<String> memberNames;
        public final int colorRgb;
        public final boolean isMember;
        public final boolean isLeader;
        public final boolean isOwn;
        public final boolean canEdit;
        public final boolean canDelete;
        public final boolean canLeave;

        public TeamView(UUID leaderUuid, String teamName, String leaderName, List<String> memberNames, boolean isOwn, boolean canEdit, boolean canDelete) {
            // The short form uses the fixed colour 0x55CCFF and passes isOwn in as isMember,
            // isLeader and canLeave, so an "own" team is also led and leavable.
            this(leaderUuid, teamName, leaderName, memberNames, 0x55CCFF, isOwn, isOwn, canEdit, canDelete, isOwn);
        }

        public TeamView(UUID leaderUuid, String teamName, String leaderName, List<String> memberNames, int colorRgb, boolean isMember, boolean isLeader, boolean canEdit, boolean canDelete, boolean canLeave) {
            this.leaderUuid = leaderUuid == null ? new UUID(0, 0) : leaderUuid;
            // A null or blank name such as "  " is replaced by localized default text, resolved
            // when the view is built; decode also builds views, so a blank name sent over the wire
            // shows the receiver's default.
            this.teamName = teamName == null || teamName.isBlank() ? Component.m_237115_("gui.examplemod.team.default").getString() : teamName;
            this.leaderName = leaderName == null ? "" : leaderName;
            this.memberNames = memberNames == null ? new ArrayList<>() : new ArrayList<>(memberNames);
            this.colorRgb = colorRgb;
            this.isMember = isMember;
            this.isLeader = isLeader;
            // isOwn is always equal to isMember because the long constructor has no separate
            // parameter for it.
            this.isOwn = isMember;
            this.canEdit = canEdit;
            this.canDelete = canDelete;
            this.canLeave = canLeave;
        }
    }

    public final boolean canManageAll;
    public final List<TeamView> teams;

    public SyncTeamListPacket(boolean canManageAll, List<TeamView> teams) {
        this.canManageAll = canManageAll;
        // A null list becomes empty, so encode writes a count of 0 and the receiver gets no teams.
        this.teams = teams == null ? new ArrayList<>() : new ArrayList<>(teams);
    }

    public static void encode(SyncTeamListPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.canManageAll);
        // The count goes before the entries so decode knows how many teams to read.
        buf.m_130130_(msg.teams.size());
        for (TeamView team : msg.teams) {
            buf.m_130077_(team.leaderUuid);
            buf.m_130070_(team.teamName == null ? "" : team.teamName);
            buf.m_130070_(team.leaderName == null ? "" : team.leaderName);
            buf.writeInt(team.colorRgb);
            buf.writeBoolean(team.isMember);
            buf.writeBoolean(team.isLeader);
            buf.writeBoolean(team.canEdit);
            buf.writeBoolean(team.canDelete);
            buf.writeBoolean(team.canLeave);
            buf.m_130130_(team.memberNames.size());
            for (String name : team.memberNames) {
                // The constructor does not check the entries of the member list, so a null name is
                // sent as an empty string.
                buf.m_130070_(name == null ? "" : name);
            }
        }
    }

    public static SyncTeamListPacket decode(FriendlyByteBuf buf) {
        boolean canManageAll = buf.readBoolean();
        // This count drives the loop, so every field below must be read in exactly the order
        // encode wrote it.
        int teamCount = buf.m_130242_();
        List<TeamView> teams = new ArrayList<>();
        for (int i = 0; i < teamCount; i++) {
            UUID leaderUuid = buf.m_130259_();
            String teamName = buf.m_130277_();
            String leaderName = buf.m_130277_();
            int colorRgb = buf.readInt();
            boolean isMember = buf.readBoolean();
            boolean isLeader = buf.readBoolean();
            boolean canEdit = buf.readBoolean();
            boolean canDelete = buf.readBoolean();
            boolean canLeave = buf.readBoolean();
            int memberCount = buf.m_130242_();
            List<String> members = new ArrayList<>();
            for (int j = 0; j < memberCount; j++) {
                members.add(buf.m_130277_());
            }
            // Rebuilt through the long constructor, so isOwn on the receiver equals the isMember
            // value that was sent.
            teams.add(new TeamView(leaderUuid, teamName, leaderName, members, colorRgb, isMember, isLeader, canEdit, canDelete, canLeave));
        }
        return new SyncTeamListPacket(canManageAll, teams);
    }

    public static void handle(SyncTeamListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The screen is opened inside enqueueWork, which runs the task on the main thread rather
        // than the network thread.
        context.enqueueWork(() -> ClientScreenOpener.openTeamListScreen(msg.teams, msg.canManageAll));
        context.setPacketHandled(true);
    }
}
