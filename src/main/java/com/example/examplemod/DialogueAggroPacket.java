/*
 * Client-to-server message carrying one NPC entity id; on the server it stops that NPC, switches
 * it to behaviour mode 3 and passes the sending player to the NPC's m_6710_.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class DialogueAggroPacket {
    private final int npcId;

    public DialogueAggroPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(DialogueAggroPacket msg, FriendlyByteBuf buf) {
        // Only the int id is written, so decode must read exactly one int in the same order.
        buf.writeInt(msg.npcId);
    }

    public static DialogueAggroPacket decode(FriendlyByteBuf buf) {
        return new DialogueAggroPacket(buf.readInt());
    }

    public static void handle(DialogueAggroPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The lookup and changes run inside the enqueued task, and the packet is marked handled
        // right after the task is queued.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player, or a sender whose level is not a ServerLevel, does
            // nothing.
            if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            Entity e = level.m_6815_(msg.npcId);
            // An id that resolves to nothing, or to an entity that is not a SteveNPC, is ignored.
            if (e instanceof SteveNPC npc) {
                npc.stopMovement();
                // Behavior mode 3 makes the NPC hostile
                npc.setBehaviorMode(3);
                npc.m_6710_(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
