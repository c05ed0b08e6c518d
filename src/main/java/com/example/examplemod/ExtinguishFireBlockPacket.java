/*
 * Carries one block position from client to server, where it is passed with the sending player to
 * QuestFireManager.extinguish on the main thread.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ExtinguishFireBlockPacket {
    private final BlockPos pos;

    public ExtinguishFireBlockPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(ExtinguishFireBlockPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static ExtinguishFireBlockPacket decode(FriendlyByteBuf buf) {
        return new ExtinguishFireBlockPacket(buf.m_130135_());
    }

    public static void handle(ExtinguishFireBlockPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means the packet did not come from a player, so nothing is
            // extinguished.
            if (player != null) {
                QuestFireManager.extinguish(player, msg.pos);
            }
        });
        context.setPacketHandled(true);
    }
}
