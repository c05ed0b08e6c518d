/*
 * An empty client-to-server message that only signals intent. decode makes a new instance from
 * nothing. handle queues QuestThreatManager.cancel for the sender with the flags true, false,
 * false, so the cancel runs on the server thread.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CancelThreatQuestPacket {
    public static void encode(CancelThreatQuestPacket msg, FriendlyByteBuf buf) {
    }

    public static CancelThreatQuestPacket decode(FriendlyByteBuf buf) {
        return new CancelThreatQuestPacket();
    }

    /**
     * Server-side: the sender dropped his threat objective: area restored, target home, guards released.
     */
    public static void handle(CancelThreatQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued rather than run in place. The handled flag after it is set whether or
        // not a sender exists.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) QuestThreatManager.cancel(player, true, false, false);
        });
        context.setPacketHandled(true);
    }
}
