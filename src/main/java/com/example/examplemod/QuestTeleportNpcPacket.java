/*
 * Client-to-server message that moves a quest NPC, found by its id, to exact coordinates. The id
 * and three doubles are written and read in the same order, and handle does the lookup on the
 * server thread around the sending player.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class QuestTeleportNpcPacket {
    private final int mattupolisNpcId;
    private final double x, y, z;

    public QuestTeleportNpcPacket(int mattupolisNpcId, double x, double y, double z) {
        this.mattupolisNpcId = mattupolisNpcId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(QuestTeleportNpcPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.mattupolisNpcId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static QuestTeleportNpcPacket decode(FriendlyByteBuf buf) {
        return new QuestTeleportNpcPacket(
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    public static void handle(QuestTeleportNpcPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Id 0 means no teleport NPC is set; it must not pick an NPC without an id.
            if (player == null || msg.mattupolisNpcId <= 0) return;

            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            // Only NPCs within 512 blocks of the sender's box are searched, and only the first one
            // with the id is moved.
            AABB searchBox = player.m_20191_().m_82400_(512.0);
            for (SteveNPC npc : level.m_45976_(SteveNPC.class, searchBox)) {
                if (npc.getMattupolisNpcId() == msg.mattupolisNpcId) {
                    npc.m_6021_(msg.x, msg.y, msg.z);

                    // Stopping navigation after the teleport keeps the NPC from walking on along a
                    // path it was following.
                    npc.m_21573_().m_26573_();
                    break;
                }
            }
        });
        // Marked handled right away; the enqueued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
