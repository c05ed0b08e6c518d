/*
 * Server-side submission of a robbery quest, with a team path and a solo path. When the key names
 * an active team quest for the sender, only that quest's leader may submit, completion covers the
 * online members, and each of them is told. Otherwise the sender completes it alone and only they
 * are notified.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class CompleteRobberyQuestPacket {
    private final String questKey;

    public CompleteRobberyQuestPacket(String questKey) {
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(CompleteRobberyQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
    }

    public static CompleteRobberyQuestPacket decode(FriendlyByteBuf buf) {
        return new CompleteRobberyQuestPacket(buf.m_130277_());
    }

    public static void handle(CompleteRobberyQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Team path; the return at its end keeps a team quest from also running the solo
            // completion below.
            if (TeamManager.isActiveTeamQuestFor(player, msg.questKey)) {
                if (!TeamManager.isLeaderForQuest(player, msg.questKey)) {
                    player.m_5661_(Component.m_237115_("message.examplemod.team.submit_leader_only"), true);
                    return;
                }
                boolean completed = QuestRobberyManager.completeTeam(player, msg.questKey, TeamManager.onlineMembersForQuest(player, msg.questKey));
                // Members are notified only when completeTeam reports success.
                if (completed) {
                    for (ServerPlayer member : TeamManager.onlineMembersForQuest(player, msg.questKey)) {
                        PacketHandler.INSTANCE.send(
                                PacketDistributor.PLAYER.with(() -> member),
                                new TeamQuestObjectiveCompletePacket(msg.questKey));
                    }
                }
                return;
            }
            // Solo path: the objective packet goes back only to the sender, and only if complete
            // returns true.
            boolean completed = QuestRobberyManager.complete(player, msg.questKey);
            if (completed) {
                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new TeamQuestObjectiveCompletePacket(msg.questKey));
            }
        });
        // Marked handled immediately; the queued lambda runs later on the server thread.
        context.setPacketHandled(true);
    }
}
