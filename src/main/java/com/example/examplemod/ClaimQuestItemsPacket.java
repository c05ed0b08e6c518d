/*
 * Carries a request to be given a quest's items, written as two ints then the quest key and read
 * back in that order. The server-side handler finds the SteveNPC by the parsed quest key first,
 * falls back to the entity id, then looks up the quest. Nothing is granted if the sender, NPC or
 * quest cannot be resolved.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks the server to grant the item payloads owned by a quest.
 *
 * The quest key is resolved first so the owner can be found by its stable id;
 * the entity id and quest id fields are the fallback.
 */
public class ClaimQuestItemsPacket {
    private final int npcEntityId;
    private final int questId;
    private final String questKey;

    public ClaimQuestItemsPacket(int npcEntityId, int questId, String questKey) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        // A null key becomes an empty string, so encode never writes null.
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(ClaimQuestItemsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.m_130070_(msg.questKey);
    }

    public static ClaimQuestItemsPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the order encode wrote the
        // fields.
        return new ClaimQuestItemsPacket(buf.readInt(), buf.readInt(), buf.m_130277_());
    }

    public static void handle(ClaimQuestItemsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued work runs later on the server's main thread, not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;

            QuestRewards.QuestKey questKey = QuestRewards.parseQuestKey(msg.questKey);
            SteveNPC npc = null;
            if (questKey != null) {
                npc = QuestRewards.findNpcByMattupolisId(level, questKey.npcId());
            }
            if (npc == null) {
                Entity entity = level.m_6815_(msg.npcEntityId);
                if (entity instanceof SteveNPC found) npc = found;
            }
            if (npc == null) return;

            // A parsed key wins over msg.questId even when the NPC was found by entity id.
            int resolvedQuestId = questKey != null ? questKey.questId() : msg.questId;
            NpcQuest quest = QuestRewards.findQuest(npc, resolvedQuestId);
            if (quest == null) return;

            if (quest.hasQuestItems) QuestRewards.giveQuestItems(player, quest);
            // Delivered items go back only on deliver_items quests marked as provided, in addition
            // to any quest items.
            if ("deliver_items".equals(quest.questType) && quest.hasDeliveryItems && quest.deliveryItemsProvided) {
                QuestRewards.giveStacksToPlayer(player, quest.deliveryItems);
            }
        });
        // Marked as handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
