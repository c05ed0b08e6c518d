/*
 * A data-less client-to-server message. encode writes nothing and decode returns a new instance.
 * handle then asks QuestKidnapManager to cancel the sender's kidnap objective once the queued work
 * runs on the server's main thread.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CancelKidnapQuestPacket {
    public static void encode(CancelKidnapQuestPacket msg, FriendlyByteBuf buf) {
    }

    public static CancelKidnapQuestPacket decode(FriendlyByteBuf buf) {
        return new CancelKidnapQuestPacket();
    }

    /**
     * Server-side: the sender dropped his kidnap objective.
     */
    public static void handle(CancelKidnapQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) QuestKidnapManager.cancelFor(player);
        });
        // This is set before the queued work runs, so the message counts as handled even when the
        // sender turns out to be null.
        context.setPacketHandled(true);
    }
}
