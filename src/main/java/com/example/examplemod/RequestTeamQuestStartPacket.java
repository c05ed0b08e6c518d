/*
 * Asks the server, through TeamManager.requestQuest, to start a quest for the sending player. The
 * quest is named by NPC entity id, numeric quest id and key. Only the key is normalised to a
 * non-null string; both ids travel as four-byte ints.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestTeamQuestStartPacket {
    private final int npcEntityId;
    private final int questId;
    private final String questKey;

    public RequestTeamQuestStartPacket(int npcEntityId, int questId, String questKey) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        this.questKey = questKey == null ? "" : questKey;
    }

    /**
     * Writes npc id, quest id, then key. Decode reads the same order into the constructor's
     * arguments, so the two must change together.
     */
    public static void encode(RequestTeamQuestStartPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.m_130070_(msg.questKey);
    }

    public static RequestTeamQuestStartPacket decode(FriendlyByteBuf buf) {
        return new RequestTeamQuestStartPacket(buf.readInt(), buf.readInt(), buf.m_130277_());
    }

    public static void handle(RequestTeamQuestStartPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs as queued work; a null sender drops the request.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) TeamManager.requestQuest(player, msg.npcEntityId, msg.questId, msg.questKey);
        });
        context.setPacketHandled(true);
    }
}
