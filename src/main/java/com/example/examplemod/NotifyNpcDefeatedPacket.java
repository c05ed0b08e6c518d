/*
 * Carries one NPC entity id from the server to the client as a single int, written by encode and
 * read back by decode in the same order. handle queues work that passes the id to
 * ClientQuestTracker.onNpcDefeated, but only when the packet is received on the client side. It
 * marks the packet as handled in every case, whichever side received it.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 服务端通知客户端：某 NPC 已被击败，用于推进任务追踪 */
public class NotifyNpcDefeatedPacket {
    private final int npcId;

    public NotifyNpcDefeatedPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(NotifyNpcDefeatedPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static NotifyNpcDefeatedPacket decode(FriendlyByteBuf buf) {
        return new NotifyNpcDefeatedPacket(buf.readInt());
    }

    public static void handle(NotifyNpcDefeatedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork moves the handling off the network thread onto the game's main thread before
        // the quest tracker is touched.
        context.enqueueWork(() -> {
            // 只在客户端处理：让本地 ClientQuestTracker 面板推进
            if (context.getDirection().getReceptionSide().isClient()) {
                ClientQuestTracker.onNpcDefeated(msg.npcId);
            }
        });
        context.setPacketHandled(true);
    }
}
