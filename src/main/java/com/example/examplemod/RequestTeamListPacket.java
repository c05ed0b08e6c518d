/*
 * A data-less client-to-server request. When it arrives, the server answers by calling
 * TeamManager.sendTeamList for the sending player. encode writes nothing and decode just returns a
 * new instance.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestTeamListPacket {
    public static void encode(RequestTeamListPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestTeamListPacket decode(FriendlyByteBuf buf) {
        return new RequestTeamListPacket();
    }

    /**
     * Server-side: sends the sender the team list that he may see.
     */
    public static void handle(RequestTeamListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The reply is built on the main thread through enqueueWork. A null sender means no server
        // player to answer, so nothing is sent.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) TeamManager.sendTeamList(player);
        });
        context.setPacketHandled(true);
    }
}
