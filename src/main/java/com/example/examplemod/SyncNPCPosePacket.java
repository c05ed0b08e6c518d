/*
 * Carries an NPC's pose angles as an array of Rotations, keyed by entity id. fromNpc always builds
 * a 20-slot copy, but only slots 0 to 5 travel on the wire, and decode fills slots 6 to 19 with
 * zero rotations. The server applies received poses for senders passing canManageTrades and relays
 * the message to tracking clients, which set the poses on their local NPC.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.Rotations;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncNPCPosePacket {
    private final int entityId;
    private final Rotations[] poses;

    public SyncNPCPosePacket(int entityId, Rotations[] poses) {
        this.entityId = entityId;
        this.poses = poses;
    }

    public static SyncNPCPosePacket fromNpc(SteveNPC npc) {
        Rotations[] src = npc.getPoseAngles();
        // Each slot gets a new Rotations, so the packet holds no reference to the NPC's own
        // objects. A null source array, a shorter array or a null entry yields zeros in that slot.
        Rotations[] copy = new Rotations[20];
        for (int i = 0; i < copy.length; i++) {
            Rotations rot = (src != null && i < src.length && src[i] != null) ? src[i] : new Rotations(0f, 0f, 0f);
            copy[i] = new Rotations(rot.m_123156_(), rot.m_123157_(), rot.m_123158_());
        }
        return new SyncNPCPosePacket(npc.m_19879_(), copy);
    }

    public static void encode(SyncNPCPosePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // Precondition: poses must have non-null entries at indices 0 to 5. The payload is the int
        // id followed by 6 × 3 floats, 4 + 72 = 76 bytes.
        int count = 6;
        for (int i = 0; i < count; i++) {
            buf.writeFloat(msg.poses[i].m_123156_());
            buf.writeFloat(msg.poses[i].m_123157_());
            buf.writeFloat(msg.poses[i].m_123158_());
        }
    }

    public static SyncNPCPosePacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        // The array size matches fromNpc, so receivers always get 20 entries.
        Rotations[] poses = new Rotations[20];
        for (int i = 0; i < 20; i++) {
            if (i < 6) {
                poses[i] = new Rotations(buf.readFloat(), buf.readFloat(), buf.readFloat());
            } else {
                poses[i] = new Rotations(0f, 0f, 0f);
            }
        }
        return new SyncNPCPosePacket(id, poses);
    }

    public static void handle(SyncNPCPosePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                Entity entity = context.getSender().m_9236_().m_6815_(msg.entityId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    npc.setPoseAngles(msg.poses);
                    // Relays the decoded msg, so clients also receive zeros in slots 6 to 19.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), msg);
                }
            } else {
                ClientScreenOpener.withClientNpc(msg.entityId, clientNpc -> clientNpc.setPoseAngles(msg.poses));
            }
        });
        context.setPacketHandled(true);
    }
}
