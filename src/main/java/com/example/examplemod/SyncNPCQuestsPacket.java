/*
 * Moves an NPC's quest data, held as a JSON string, between client and server. On the server, a
 * sender passing canManageTrades has the text stored on the NPC. When the NPC is in a ServerLevel,
 * the text is also handed to QuestNpcSafety.applyFromQuestData. The same message is then relayed
 * to tracking clients, which only store the text.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncNPCQuestsPacket {
    private final int entityId;
    private final String questsJson;

    public SyncNPCQuestsPacket(int entityId, String questsJson) {
        this.entityId = entityId;
        this.questsJson = questsJson;
    }

    /**
     * Snapshot of the NPC's current quest text together with its entity id.
     */
    public static SyncNPCQuestsPacket fromNpc(SteveNPC npc) {
        return new SyncNPCQuestsPacket(npc.m_19879_(), npc.getQuestData());
    }

    public static void encode(SyncNPCQuestsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // The entity id comes first and the quest string second, the order decode reads them in.
        buf.m_130070_(msg.questsJson);
    }

    public static SyncNPCQuestsPacket decode(FriendlyByteBuf buf) {
        return new SyncNPCQuestsPacket(buf.readInt(), buf.m_130277_());
    }

    public static void handle(SyncNPCQuestsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                Entity entity = context.getSender().m_9236_().m_6815_(msg.entityId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    npc.setQuestData(msg.questsJson);
                    if (npc.m_9236_() instanceof ServerLevel level) {
                        // Called after setQuestData, so the NPC already holds the new text. The
                        // ServerLevel check skips this call for any other level type.
                        QuestNpcSafety.applyFromQuestData(level, npc, msg.questsJson);
                    }
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), msg);
                }
            } else {
                // Clients only store the text; applyFromQuestData is not called on this side.
                ClientScreenOpener.withClientNpc(msg.entityId, clientNpc -> clientNpc.setQuestData(msg.questsJson));
            }
        });
        context.setPacketHandled(true);
    }
}
