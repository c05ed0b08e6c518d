/*
 * Carries a quest key and two block positions from client to server and starts the
 * fire-extinguishing quest for the sending player with them. encode and decode must keep the same
 * field order: key, first position, second position.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class StartExtinguishFireQuestPacket {
    private final String questKey;
    private final BlockPos first;
    private final BlockPos second;

    public StartExtinguishFireQuestPacket(String questKey, BlockPos first, BlockPos second) {
        // A null key is stored as "" so encode always has a string to write.
        this.questKey = questKey == null ? "" : questKey;
        this.first = first;
        this.second = second;
    }

    public static void encode(StartExtinguishFireQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.m_130064_(msg.first);
        buf.m_130064_(msg.second);
    }

    public static StartExtinguishFireQuestPacket decode(FriendlyByteBuf buf) {
        return new StartExtinguishFireQuestPacket(buf.m_130277_(), buf.m_130135_(), buf.m_130135_());
    }

    public static void handle(StartExtinguishFireQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work runs on the server thread, and a packet without a sending player does nothing.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            QuestFireManager.start(player, msg.questKey, msg.first, msg.second);
        });
        context.setPacketHandled(true);
    }
}
