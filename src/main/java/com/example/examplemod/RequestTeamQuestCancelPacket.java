/*
 * Sends a quest key from client to server, where the handler calls TeamManager.cancelQuest for the
 * sending player with that key. Null keys are stored as an empty string, so encode always writes a
 * string.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestTeamQuestCancelPacket {
    private final String questKey;

    public RequestTeamQuestCancelPacket(String questKey) {
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(RequestTeamQuestCancelPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey == null ? "" : msg.questKey);
    }

    public static RequestTeamQuestCancelPacket decode(FriendlyByteBuf buf) {
        return new RequestTeamQuestCancelPacket(buf.m_130277_());
    }

    public static void handle(RequestTeamQuestCancelPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Work is queued and the packet is marked handled at once. When the queued task finds no
        // sender, it does nothing.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) TeamManager.cancelQuest(player, msg.questKey);
        });
        context.setPacketHandled(true);
    }
}
