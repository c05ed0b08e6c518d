/*
 * Sends an NPC's dialogue JSON text and its repeat flag between client and server. On the server,
 * a sender that passes canManageTrades has both values stored on the NPC, and the same message is
 * then relayed to the clients tracking it. A client stores them on its local NPC.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncNPCDialoguePacket {
    private final int entityId;
    private final String dialogueJson;
    private final boolean repeatEnabled;

    /**
     * Shorter form that leaves repeatEnabled true.
     */
    public SyncNPCDialoguePacket(int entityId, String dialogueJson) {
        this(entityId, dialogueJson, true);
    }

    public SyncNPCDialoguePacket(int entityId, String dialogueJson, boolean repeatEnabled) {
        this.entityId = entityId;
        this.dialogueJson = dialogueJson;
        this.repeatEnabled = repeatEnabled;
    }

    /**
     * Wire order is entity id, dialogue string, then repeat flag, and decode must read them back
     * in that order.
     */
    public static void encode(SyncNPCDialoguePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.dialogueJson);
        buf.writeBoolean(msg.repeatEnabled);
    }

    public static SyncNPCDialoguePacket decode(FriendlyByteBuf buf) {
        return new SyncNPCDialoguePacket(buf.readInt(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(SyncNPCDialoguePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                Entity entity = context.getSender().m_9236_().m_6815_(msg.entityId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    npc.setDialogueData(msg.dialogueJson);
                    npc.setDialogueRepeatEnabled(msg.repeatEnabled);
                    // The received msg is relayed unchanged, because the server stores both values
                    // exactly as they arrived.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), msg);
                }
            } else {
                ClientScreenOpener.withClientNpc(msg.entityId, clientNpc -> {
                    clientNpc.setDialogueData(msg.dialogueJson);
                    clientNpc.setDialogueRepeatEnabled(msg.repeatEnabled);
                });
            }
        });
        context.setPacketHandled(true);
    }
}
