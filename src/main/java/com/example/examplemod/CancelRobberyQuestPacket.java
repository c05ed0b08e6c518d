/*
 * An empty client-to-server message. encode and decode move no bytes. handle queues a call that
 * cancels the sending player's robbery objective through QuestRobberyManager, passing true as its
 * second argument.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CancelRobberyQuestPacket {
    public static void encode(CancelRobberyQuestPacket msg, FriendlyByteBuf buf) {
    }

    public static CancelRobberyQuestPacket decode(FriendlyByteBuf buf) {
        return new CancelRobberyQuestPacket();
    }

    /**
     * Server-side: the sender dropped his robbery objective: guards released, blocks restored.
     */
    public static void handle(CancelRobberyQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // getSender is read inside the queued task, on the main thread. With no sending
            // player, the cancel is skipped and only the handled flag is set.
            ServerPlayer player = context.getSender();
            if (player != null) QuestRobberyManager.cancel(player, true);
        });
        context.setPacketHandled(true);
    }
}
