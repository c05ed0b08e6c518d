/*
 * Carries a team quest from server to client: the NPC entity id, the quest as a JSON string, the
 * quest key and the leader's UUID as a string. On arrival, handle queues a call to
 * ClientScreenOpener.startTeamQuestFromClientPacket with those four values.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sunucudan gelen takim gorevini acmak icin client paketi.
 */
public class StartTeamQuestClientPacket {
    private final int npcEntityId;
    private final String questJson;
    private final String questKey;
    private final String leaderUuid;

    /**
     * Paket olusturur.
     */
    public StartTeamQuestClientPacket(int npcEntityId, String questJson, String questKey, String leaderUuid) {
        this.npcEntityId = npcEntityId;
        // Null strings become empty strings, so encode always has a value to write.
        this.questJson = questJson == null ? "" : questJson;
        this.questKey = questKey == null ? "" : questKey;
        this.leaderUuid = leaderUuid == null ? "" : leaderUuid;
    }

    /**
     * Paketi yazar.
     */
    public static void encode(StartTeamQuestClientPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.m_130070_(msg.questJson);
        buf.m_130070_(msg.questKey);
        buf.m_130070_(msg.leaderUuid);
    }

    /**
     * Paketi okur.
     */
    public static StartTeamQuestClientPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three string reads fill questJson,
        // questKey and leaderUuid in the same order encode wrote them.
        return new StartTeamQuestClientPacket(buf.readInt(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    /**
     * Client tarafinda gorevi acar.
     */
    public static void handle(final StartTeamQuestClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ClientScreenOpener.startTeamQuestFromClientPacket(
                    msg.npcEntityId, msg.questJson, msg.questKey, msg.leaderUuid
                );
            }
        });
        context.setPacketHandled(true);
    }
}
