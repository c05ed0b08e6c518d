package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from the client when the player claims the reward of a quest.
 */
public class ClaimQuestRewardPacket {

    private final int npcEntityId;
    private final int questId;
    // questKey identifies the quest in the shared Mattupolis quest space; when it parses,
    // its NPC and quest id take precedence over the client-provided entity id and questId.
    private final String questKey;

    public ClaimQuestRewardPacket(int npcEntityId, int questId, String questKey) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        // A null key is stored as an empty string, so encode always has a string to write.
        this.questKey = questKey == null ? "" : questKey;
    }

    /**
     * Field order here must match decode: entity id, quest id, then the key string.
     */
    public static void encode(ClaimQuestRewardPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.m_130070_(msg.questKey);
    }

    public static ClaimQuestRewardPacket decode(FriendlyByteBuf buf) {
        return new ClaimQuestRewardPacket(buf.readInt(), buf.readInt(), buf.m_130277_());
    }

    public static void handle(ClaimQuestRewardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The checks below run later inside the queued work, and the packet is marked handled as
        // soon as the work is queued.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;

            // Prefer the NPC named in the quest key; fall back to the client-provided entity id.
            SteveNPC npc = null;
            QuestRewards.QuestKey parsedKey = QuestRewards.parseQuestKey(msg.questKey);
            // When the key parses but no NPC matches its id, lookup falls back to the entity id
            // sent by the client.
            if (parsedKey != null) {
                npc = QuestRewards.findNpcByMattupolisId(level, parsedKey.npcId());
            }
            if (npc == null) {
                Entity entity = level.m_6815_(msg.npcEntityId);
                if (entity instanceof SteveNPC entityNpc) npc = entityNpc;
            }
            if (npc == null) return; // NPC gone / stale UI — do nothing

            // A parsed key's quest id wins even when the NPC came from the entity-id fallback.
            int effectiveQuestId = parsedKey != null ? parsedKey.questId() : msg.questId;
            NpcQuest quest = QuestRewards.findQuest(npc, effectiveQuestId);
            // Quests without a reward are ignored silently.
            if (quest == null || !quest.hasReward) return;

            // For an active team quest only the leader can claim. A non-leader's claim is dropped
            // and does not fall back to a personal reward.
            if (TeamManager.isActiveTeamQuestFor(player, msg.questKey)) {
                if (!TeamManager.isLeaderForQuest(player, msg.questKey)) return;
                QuestRewards.giveRewardToTeamOrCaptain(player, quest, TeamManager.onlineMembersForQuest(player, msg.questKey));
                return;
            }

            QuestRewards.giveReward(player, quest);
        });
        context.setPacketHandled(true);
    }
}
