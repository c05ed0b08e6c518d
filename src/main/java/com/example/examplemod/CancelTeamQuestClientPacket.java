/*
 * Sends a quest key to the client, whose queued main-thread work passes it to
 * ClientQuestTracker.cancelFromServer.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: local tracker temizliği (sunucuda grup iptali sonrası).
 */
public class CancelTeamQuestClientPacket {
    private final String questKey;

    public CancelTeamQuestClientPacket(String questKey) {
        // Null is stored as the empty string, and encode maps null the same way, so a missing key
        // reaches the client as an empty key.
        this.questKey = questKey != null ? questKey : "";
    }

    public static void encode(CancelTeamQuestClientPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey == null ? "" : msg.questKey);
    }

    public static CancelTeamQuestClientPacket decode(FriendlyByteBuf buf) {
        return new CancelTeamQuestClientPacket(buf.m_130277_());
    }

    public static void handle(CancelTeamQuestClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> ClientQuestTracker.cancelFromServer(msg.questKey));
        c.setPacketHandled(true);
    }
}
