/*
 * Carries one quest key from client to server and asks QuestNpcLockManager to release the sending
 * player's locks for that quest. A null key becomes an empty string on construction, so encode and
 * decode always move a string.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ReleaseQuestNpcLocksPacket {
    private final String questKey;

    public ReleaseQuestNpcLocksPacket(String questKey) {
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(ReleaseQuestNpcLocksPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey == null ? "" : msg.questKey);
    }

    public static ReleaseQuestNpcLocksPacket decode(FriendlyByteBuf buf) {
        return new ReleaseQuestNpcLocksPacket(buf.m_130277_());
    }

    public static void handle(ReleaseQuestNpcLocksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The release runs as queued work and is skipped when there is no sender. The packet is
        // marked handled right away either way.
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = context.getSender();
            if (player != null) QuestNpcLockManager.releaseQuest(player, msg.questKey);
        });
        context.setPacketHandled(true);
    }
}
