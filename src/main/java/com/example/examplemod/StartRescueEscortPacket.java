/*
 * Server-side request that starts a rescue escort: handle finds the SteveNPC with the given
 * Mattupolis ID near the sending player and calls startQuestRescueEscort with the quest key.
 * Nothing happens when the player, the server level or the NPC is missing.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class StartRescueEscortPacket {
    private final String questKey;
    private final int targetNpcId;

    /**
     * A null key is stored as "" so encode can always write it.
     */
    public StartRescueEscortPacket(String questKey, int targetNpcId) { this.questKey = questKey == null ? "" : questKey; this.targetNpcId = targetNpcId; }

    public static void encode(StartRescueEscortPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.questKey); buf.writeInt(msg.targetNpcId); }

    public static StartRescueEscortPacket decode(FriendlyByteBuf buf) { return new StartRescueEscortPacket(buf.m_130277_(), buf.readInt()); }

    public static void handle(StartRescueEscortPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            SteveNPC npc = findNpc(level, player, msg.targetNpcId);
            if (npc != null) npc.startQuestRescueEscort(player, msg.questKey);
        });
        context.setPacketHandled(true);
    }

    /**
     * Looks through SteveNPCs in the player's bounding box expanded by 1024 and returns the first
     * with a matching ID; IDs of 0 or below return null.
     */
    private static SteveNPC findNpc(ServerLevel level, ServerPlayer player, int id) {
        if (id <= 0) return null;
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, player.m_20191_().m_82400_(1024.0))) if (npc.getMattupolisNpcId() == id) return npc;
        return null;
    }
}
