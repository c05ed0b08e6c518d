/*
 * Carries one quest key from server to client; the handler queues
 * ClientQuestTracker.markBringBackItemsTaken with that key for the main thread, then marks the
 * packet handled.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: Belirtilen quest için iade malzemesi çekildi.
 */
public class BringBackItemsTakenPacket {

    private final String questKey;

    public BringBackItemsTakenPacket(String questKey) {
        // A null key is stored as the empty string, and the field is set nowhere else, so encode
        // never receives null.
        this.questKey = questKey != null ? questKey : "";
    }

    public static void encode(BringBackItemsTakenPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
    }

    public static BringBackItemsTakenPacket decode(FriendlyByteBuf buf) {
        return new BringBackItemsTakenPacket(buf.m_130277_());
    }

    public static void handle(BringBackItemsTakenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientQuestTracker.markBringBackItemsTaken(msg.questKey));
        context.setPacketHandled(true);
    }
}
