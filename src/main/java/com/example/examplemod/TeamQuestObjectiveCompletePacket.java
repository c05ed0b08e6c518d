/*
 * Carries one quest key from the server to the client: encode writes it as a string, decode reads
 * it back, and handle queues ClientQuestTracker.finishTeamObjectiveFromServer with it and marks
 * the packet handled. The constructor turns null into "", so encode always has a string to write.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client packet: tells the client that a team quest objective was finished on the server.
 */
public class TeamQuestObjectiveCompletePacket {
    private final String questKey;

    public TeamQuestObjectiveCompletePacket(String questKey) {
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(TeamQuestObjectiveCompletePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
    }

    public static TeamQuestObjectiveCompletePacket decode(FriendlyByteBuf buf) {
        return new TeamQuestObjectiveCompletePacket(buf.m_130277_());
    }

    public static void handle(TeamQuestObjectiveCompletePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the call on the game thread, not the network thread.
        context.enqueueWork(() -> ClientQuestTracker.finishTeamObjectiveFromServer(msg.questKey));
        context.setPacketHandled(true);
    }
}
