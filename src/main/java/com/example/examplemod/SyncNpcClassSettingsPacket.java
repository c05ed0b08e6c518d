package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Syncs NPC class settings between client and server:
 * - entityId
 * - class id
 * - show class tag
 * - tag colour
 * - whether class defaults should be applied ("applyClassDefaults")
 */
public class SyncNpcClassSettingsPacket {

    private final int entityId;
    private final String classId;
    private final boolean showClassTag;
    private final int classTagColor;
    /**
     * When true, the receiving side re-applies the NPC class defaults
     * after updating settings.
     */
    private final boolean applyClassDefaults;

    public SyncNpcClassSettingsPacket(int entityId, String classId, boolean showClassTag, int classTagColor) {
        this(entityId, classId, showClassTag, classTagColor, false);
    }

    public SyncNpcClassSettingsPacket(int entityId, String classId, boolean showClassTag, int classTagColor, boolean applyClassDefaults) {
        this.entityId = entityId;
        this.classId = NpcClassRegistry.sanitize(classId);
        this.showClassTag = showClassTag;
        this.classTagColor = classTagColor & 0xFFFFFF;
        this.applyClassDefaults = applyClassDefaults;
    }

    public static SyncNpcClassSettingsPacket fromNpc(SteveNPC npc) {
        return new SyncNpcClassSettingsPacket(
                npc.m_19879_(),
                npc.getNpcClassId(),
                npc.shouldShowClassTag(),
                npc.getClassTagColor());
    }

    public static void encode(SyncNpcClassSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.classId);
        buf.writeBoolean(msg.showClassTag);
        buf.writeInt(msg.classTagColor);
        buf.writeBoolean(msg.applyClassDefaults);
    }

    public static SyncNpcClassSettingsPacket decode(FriendlyByteBuf buf) {
        return new SyncNpcClassSettingsPacket(
                buf.readInt(),
                buf.m_130277_(),
                buf.readBoolean(),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    public static void handle(SyncNpcClassSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                // Packet received on server: apply to the NPC if it is loaded on the server and the sender may manage it, otherwise ignore it.

                ServerPlayer sender = context.getSender();
                Entity entity = sender.m_9236_().m_6815_(msg.entityId);
                if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(sender)) {
                    return;
                }

                applyToNpc(npc, msg);

                // Send to all players tracking the NPC so everyone sees the change, with the
                // settings the class defaults may have changed (mode, health, damage, schedule).
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        SyncNpcClassSettingsPacket.fromNpc(npc)
                );
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), SyncNPCDataPacket.fromNpc(npc));
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), SyncNpcExtraSettingsPacket.fromNpc(npc));
            } else {
                // Packet received on client (from server): lookup on client only.
                ClientScreenOpener.withClientNpc(msg.entityId, npc -> applyToNpc(npc, msg));
            }
        });

        context.setPacketHandled(true);
    }

    private static void applyToNpc(SteveNPC npc, SyncNpcClassSettingsPacket msg) {
        npc.applyClassSettings(msg.classId, msg.showClassTag, msg.classTagColor, msg.applyClassDefaults);
    }
}
