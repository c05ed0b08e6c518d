/*
 * Ends a rescue quest on the server by updating the rescued NPC and its guards. The handler scans
 * the SteveNPC list that level.m_45976_ returns for an area built from the sender and 1024.0D. For
 * the NPC whose Mattupolis id equals targetNpcId, it finishes the rescue and heals it. For each
 * NPC whose id is in guardNpcIds, it calls finishQuestRescueGuard(true). After each change it
 * sends that NPC's extra settings and data to its trackers.
 */
package com.example.examplemod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class FinishRescueQuestPacket {
    private final String questKey;
    private final int targetNpcId;
    private final String guardNpcIds;
    private final boolean returnHome;

    /**
     * The three-argument form, for a rescue with no guards, passes an empty guard-id string.
     */
    public FinishRescueQuestPacket(String questKey, int targetNpcId, boolean returnHome) {
        this(questKey, targetNpcId, "", returnHome);
    }

    public FinishRescueQuestPacket(String questKey, int targetNpcId, String guardNpcIds, boolean returnHome) {
        this.questKey = questKey == null ? "" : questKey;
        this.targetNpcId = targetNpcId;
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
        this.returnHome = returnHome;
    }

    public static void encode(FinishRescueQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.targetNpcId);
        buf.m_130070_(msg.guardNpcIds);
        buf.writeBoolean(msg.returnHome);
    }

    public static FinishRescueQuestPacket decode(FriendlyByteBuf buf) {
        // The reads follow encode's order: key string, target id, guard string, then the
        // return-home flag.
        return new FinishRescueQuestPacket(buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(FinishRescueQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            List<SteveNPC> npcs = level.m_45976_(SteveNPC.class, player.m_20191_().m_82400_(1024.0D));
            for (SteveNPC npc : npcs) {
                if (npc.getMattupolisNpcId() == msg.targetNpcId) {
                    npc.finishQuestRescue(msg.returnHome);
                    npc.healQuestNpcFully();
                    // Both packets go to every tracker and to the NPC itself, so clients see the
                    // changes made just above.
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNpcExtraSettingsPacket.fromNpc(npc)
                    );
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNPCDataPacket.fromNpc(npc)
                    );
                }
                // The guard list is parsed again for each NPC in the loop. The two checks are
                // independent, so an NPC whose id matches both the target and a guard is updated
                // and synced twice.
                if (StartRescueQuestPacket.parseNpcIds(msg.guardNpcIds).contains(npc.getMattupolisNpcId())) {
                    npc.finishQuestRescueGuard(true);
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNpcExtraSettingsPacket.fromNpc(npc)
                    );
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNPCDataPacket.fromNpc(npc)
                    );
                }
            }
        });
        context.setPacketHandled(true);
    }
}
