/*
 * Carries an NPC entity id from client to server, where the sending player is moved to coordinates
 * read from that NPC. The id is the only field, so encode and decode must agree on one int; handle
 * queues its work and marks the packet handled at once.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class TeleportToNpcPacket {
    private final int npcId;

    public TeleportToNpcPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(TeleportToNpcPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static TeleportToNpcPacket decode(FriendlyByteBuf buf) {
        return new TeleportToNpcPacket(buf.readInt());
    }

    public static void handle(TeleportToNpcPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Only a holder of the asa item, whose NPC list offers the teleport, may use it.
            if (player == null || !player.m_21055_(ExampleMod.ASA.get())) return;

            Level currentLevel = player.m_9236_();
            if (currentLevel instanceof ServerLevel level) {
                // An id that matches no entity, or an entity that is not a SteveNPC, ends the task
                // silently.
                Entity entity = level.m_6815_(msg.npcId);
                if (entity instanceof SteveNPC npc) {
                    double x = npc.m_20185_();
                    // One is added to the NPC's second coordinate, so an NPC at 64.0 gives 65.0.
                    double y = npc.m_20186_() + 1.0;
                    double z = npc.m_20189_();
                    player.m_6021_(x, y, z);
                    player.f_19789_ = 0.0f;
                }
            }
        });
        // This runs before the queued task, so the packet counts as handled even when the checks
        // reject it.
        ctx.get().setPacketHandled(true);
    }
}
