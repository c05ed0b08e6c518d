/*
 * Handles a client request to remove one quest from an NPC, keyed by the NPC's entity id and a
 * quest id. The handler parses the NPC's quest JSON and drops the first quest whose id matches. It
 * then restores the robbery and threat blocks recorded on that quest and its steps, re-applies
 * QuestNpcSafety to the remaining quests, and cancels any running robbery or threat state. Finally
 * it saves the shortened list as JSON and syncs it to clients tracking the NPC. encode and decode
 * must keep the field order npcEntityId, then questId.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class DeleteQuestPacket {
    /**
     * One shared Gson both parses the stored quest list and writes it back.
     */
    private static final Gson GSON = new Gson();

    private final int npcEntityId;
    private final int questId;

    public DeleteQuestPacket(int npcEntityId, int questId) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
    }

    public static void encode(DeleteQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
    }

    public static DeleteQuestPacket decode(FriendlyByteBuf buf) {
        return new DeleteQuestPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(DeleteQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            Entity entity = context.getSender().m_9236_().m_6815_(msg.npcEntityId);
            // The sender needs the same canManageTrades permission that trade editing requires.
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(context.getSender())) {
                return;
            }

            List<NpcQuest> quests = parseQuests(npc.getQuestData());
            boolean removed = false;
            NpcQuest removedQuest = null;
            // Removing through the iterator avoids a ConcurrentModificationException. The break
            // means only the first quest with a matching id goes, so duplicates stay, and null
            // entries are skipped.
            for (Iterator<NpcQuest> it = quests.iterator(); it.hasNext(); ) {
                NpcQuest quest = it.next();
                if (quest != null && quest.id == msg.questId) {
                    removedQuest = quest;
                    it.remove();
                    removed = true;
                    break;
                }
            }

            // With no matching quest, nothing is restored, saved or synced.
            if (!removed) {
                return;
            }

            if (npc.m_9236_() instanceof ServerLevel level) {
                QuestRobberyManager.restoreConfiguredBlocks(level, collectRobberyBlocks(removedQuest));
                QuestThreatManager.restoreSnapshot(level, collectThreatBlocks(removedQuest));
                // Safety is re-applied using the list that no longer contains the removed quest.
                QuestNpcSafety.apply(level, npc, quests);
            }
            if (context.getSender().f_8924_ != null) {
                // The key joins the NPC id and the quest id with a dot. For example, NPC id 12 and
                // quest 3 give "12.3".
                String questKey = npc.getMattupolisNpcId() + "." + msg.questId;
                QuestRobberyManager.cancelQuest(context.getSender().f_8924_, questKey, true);
                QuestThreatManager.cancelQuest(context.getSender().f_8924_, questKey, true);
            }

            // Only after the cleanup is the remaining list serialized, stored on the NPC and sent
            // out.
            String json = GSON.toJson(quests);
            npc.setQuestData(json);
            PacketHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                    new SyncNPCQuestsPacket(npc.m_19879_(), json)
            );
        });
        context.setPacketHandled(true);
    }

    /**
     * Gathers the quest's own robbery blocks, then those of each non-null step, in that order. A
     * null quest gives an empty list.
     */
    private static List<QuestRobberyBlockData> collectRobberyBlocks(NpcQuest quest) {
        List<QuestRobberyBlockData> result = new ArrayList<>();
        if (quest == null) {
            return result;
        }
        addBlocks(result, quest.robberyBlocks);
        if (quest.steps != null) {
            for (NpcQuestStep step : quest.steps) {
                if (step != null) {
                    addBlocks(result, step.robberyBlocks);
                }
            }
        }
        return result;
    }

    /**
     * Null source lists and null entries are skipped. Each kept entry is copied into a new object
     * with its position, blockId, itemId and count.
     */
    private static void addBlocks(List<QuestRobberyBlockData> target, List<QuestRobberyBlockData> source) {
        if (target == null || source == null) {
            return;
        }
        for (QuestRobberyBlockData block : source) {
            if (block != null) {
                target.add(new QuestRobberyBlockData(block.toBlockPos(), block.blockId, block.itemId, block.count));
            }
        }
    }

    /**
     * Gathers threat blocks the same way as collectRobberyBlocks. Each copy carries only the
     * position and blockId.
     */
    private static List<QuestThreatBlockData> collectThreatBlocks(NpcQuest quest) {
        List<QuestThreatBlockData> result = new ArrayList<>();
        if (quest == null) {
            return result;
        }
        addThreatBlocks(result, quest.threatBlocks);
        if (quest.steps != null) {
            for (NpcQuestStep step : quest.steps) {
                if (step != null) {
                    addThreatBlocks(result, step.threatBlocks);
                }
            }
        }
        return result;
    }

    private static void addThreatBlocks(List<QuestThreatBlockData> target, List<QuestThreatBlockData> source) {
        if (target == null || source == null) {
            return;
        }
        for (QuestThreatBlockData block : source) {
            if (block != null) {
                target.add(new QuestThreatBlockData(block.toBlockPos(), block.blockId));
            }
        }
    }

    /**
     * Malformed JSON, or JSON that parses to null, yields a fresh empty list. No quest can match
     * it, so the handler returns without changes.
     */
    private static List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>() {
            }.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
