/*
 * A client-to-server message that carries no data. encode writes nothing and decode builds a fresh
 * instance, so the message's arrival is the whole request. handle cancels the sender's fire
 * objective on the server thread.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CancelExtinguishFireQuestPacket {
    public static void encode(CancelExtinguishFireQuestPacket msg, FriendlyByteBuf buf) {
    }

    public static CancelExtinguishFireQuestPacket decode(FriendlyByteBuf buf) {
        return new CancelExtinguishFireQuestPacket();
    }

    /**
     * Server-side: the sender dropped his fire objective, neither completed nor failed.
     */
    public static void handle(CancelExtinguishFireQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The cancel is queued to run later on the main thread. If the context has no sending
        // player, the null check skips the cancel.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) QuestFireManager.cancel(player, false, false);
        });
        context.setPacketHandled(true);
    }
}
