/*
 * Handles a client request to wipe the configured tracking area, follow route, robbery blocks and
 * threat snapshot from one NPC quest: from the quest root only, from one step, or from the root
 * plus every step. The handler runs on the main thread through enqueueWork, finds the NPC, checks
 * the sender may manage its trades, and parses its quest JSON. It then restores the configured
 * blocks in the world, wipes the config, writes the JSON back, cancels running robbery and threat
 * sessions for the quest key and syncs watching clients.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class ClearQuestTrackingAreaPacket {
    private static final Gson GSON = new Gson();
    private final int npcEntityId;
    private final int questId;
    /**
     * A step index of -1 means no step is targeted, so unless clearAll is set, handle clears the
     * quest root.
     */
    private final int stepIndex;
    private final boolean clearAll;

    /**
     * Uses step -1 and clearAll false, which sends handle into its last branch and clears only the
     * quest root.
     */
    public ClearQuestTrackingAreaPacket(int npcEntityId, int questId) {
        this(npcEntityId, questId, -1, false);
    }

    public ClearQuestTrackingAreaPacket(int npcEntityId, int questId, int stepIndex, boolean clearAll) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        this.stepIndex = stepIndex;
        this.clearAll = clearAll;
    }

    /**
     * The write order of three ints then one boolean must match decode exactly.
     */
    public static void encode(ClearQuestTrackingAreaPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.stepIndex);
        buf.writeBoolean(msg.clearAll);
    }

    public static ClearQuestTrackingAreaPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in the same order encode
        // wrote them.
        return new ClearQuestTrackingAreaPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(ClearQuestTrackingAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Without a sending player there is no one to check permissions against, so nothing is
            // done.
            if (context.getSender() == null) {
                return;
            }
            Entity entity = context.getSender().m_9236_().m_6815_(msg.npcEntityId);
            // The pattern test also fails when no entity has that id, so a missing or wrong entity
            // is ignored just like a sender without rights.
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(context.getSender())) {
                return;
            }

            // Unreadable or null quest data gives an empty list, so the loop finds nothing and the
            // NPC's data is left as it was.
            List<NpcQuest> quests = parseQuests(npc.getQuestData());
            for (NpcQuest quest : quests) {
                // Only the first quest with a matching id is handled, because the body ends with a
                // return.
                if (quest.id != msg.questId) {
                    continue;
                }

                // Collect the configured robbery and threat blocks before clearing, then restore them.
                List<QuestRobberyBlockData> blocksToRestore = collectRobberyBlocksForClear(quest, msg.stepIndex, msg.clearAll);
                // Both lists are gathered with the same branch rules as the clearing below, so
                // exactly the blocks whose config is wiped get restored.
                List<QuestThreatBlockData> threatBlocksToRestore = collectThreatBlocksForClear(quest, msg.stepIndex, msg.clearAll);
                if (npc.m_9236_() instanceof ServerLevel level) {
                    QuestRobberyManager.restoreConfiguredBlocks(level, blocksToRestore);
                    QuestThreatManager.restoreSnapshot(level, threatBlocksToRestore);
                }

                // Example with three steps: stepIndex 2 clears only step 2, while stepIndex 5 or
                // -1 falls to the last branch and clears the root.
                if (msg.clearAll) {
                    clearQuestRoot(quest);
                    if (quest.steps != null) {
                        for (NpcQuestStep step : quest.steps) {
                            clearStep(step);
                        }
                    }
                } else if (msg.stepIndex >= 0 && quest.steps != null && msg.stepIndex < quest.steps.size()) {
                    clearStep(quest.steps.get(msg.stepIndex));
                } else {
                    clearQuestRoot(quest);
                }

                // The whole list is serialized, so the other quests are written back unchanged.
                String json = GSON.toJson(quests);
                npc.setQuestData(json);

                // Stop the running robbery and threat sessions for this quest key.
                if (context.getSender() != null && context.getSender().f_8924_ != null) {
                    // The key joins the NPC id and quest id with a dot; for example, an id of
                    // "guard" and quest 3 give "guard.3".
                    String questKey = npc.getMattupolisNpcId() + "." + quest.id;
                    QuestRobberyManager.cancelQuest(context.getSender().f_8924_, questKey, true);
                    QuestThreatManager.cancelQuest(context.getSender().f_8924_, questKey, true);
                }

                // The same JSON that was stored is sent to clients tracking the NPC, keeping their
                // copy in step with the server.
                PacketHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncNPCQuestsPacket(npc.m_19879_(), json)
                );
                return;
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    /**
     * The branches mirror handle: all root and step blocks when clearAll is set, one step's blocks
     * for a valid index, and otherwise the root's blocks.
     */
    private static List<QuestRobberyBlockData> collectRobberyBlocksForClear(NpcQuest quest, int stepIndex, boolean clearAll) {
        List<QuestRobberyBlockData> result = new ArrayList<>();
        if (quest == null) return result;

        if (clearAll) {
            addRobberyBlocks(result, quest.robberyBlocks);
            if (quest.steps != null) {
                for (NpcQuestStep step : quest.steps) {
                    if (step == null) continue;
                    addRobberyBlocks(result, step.robberyBlocks);
                }
            }
            return result;
        }

        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            if (step != null) addRobberyBlocks(result, step.robberyBlocks);
            return result;
        }

        addRobberyBlocks(result, quest.robberyBlocks);
        return result;
    }

    private static void addRobberyBlocks(List<QuestRobberyBlockData> target, List<QuestRobberyBlockData> source) {
        if (target == null || source == null) return;
        for (QuestRobberyBlockData block : source) {
            if (block == null) continue;
            // Each block is copied into a new object, so clearing the quest's own lists afterwards
            // does not empty the restore list.
            target.add(new QuestRobberyBlockData(block.toBlockPos(), block.blockId, block.itemId, block.count));
        }
    }

    private static List<QuestThreatBlockData> collectThreatBlocksForClear(NpcQuest quest, int stepIndex, boolean clearAll) {
        List<QuestThreatBlockData> result = new ArrayList<>();
        if (quest == null) return result;

        if (clearAll) {
            addThreatBlocks(result, quest.threatBlocks);
            if (quest.steps != null) {
                for (NpcQuestStep step : quest.steps) {
                    if (step == null) continue;
                    addThreatBlocks(result, step.threatBlocks);
                }
            }
            return result;
        }

        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            if (step != null) addThreatBlocks(result, step.threatBlocks);
            return result;
        }

        addThreatBlocks(result, quest.threatBlocks);
        return result;
    }

    private static void addThreatBlocks(List<QuestThreatBlockData> target, List<QuestThreatBlockData> source) {
        if (target == null || source == null) return;
        for (QuestThreatBlockData block : source) {
            if (block == null) continue;
            // Only position and block id are copied, which is all the threat restore takes.
            target.add(new QuestThreatBlockData(block.toBlockPos(), block.blockId));
        }
    }

    /**
     * Lists are emptied in place rather than replaced, so a list that was null stays null in the
     * saved JSON.
     */
    private static void clearQuestRoot(NpcQuest quest) {
        if (quest == null) return;
        quest.trackingAreaConfigured = false;
        quest.trackingAreaMode = "";
        quest.areaZ1 = 0;
        quest.areaY1 = 0;
        quest.areaX1 = 0;
        quest.areaZ2 = 0;
        quest.areaY2 = 0;
        quest.areaX2 = 0;
        quest.followRouteConfigured = false;
        if (quest.followRoutePoints != null) {
            quest.followRoutePoints.clear();
        }
        quest.robberyBlocksConfigured = false;
        if (quest.robberyBlocks != null) {
            quest.robberyBlocks.clear();
        }
        quest.threatSnapshotConfigured = false;
        if (quest.threatBlocks != null) {
            quest.threatBlocks.clear();
        }
    }

    /**
     * Resets the same fields on one step as clearQuestRoot does on the quest, so a cleared step
     * looks never configured.
     */
    private static void clearStep(NpcQuestStep step) {
        if (step == null) return;
        step.trackingAreaConfigured = false;
        step.trackingAreaMode = "";
        step.areaZ1 = 0;
        step.areaY1 = 0;
        step.areaX1 = 0;
        step.areaZ2 = 0;
        step.areaY2 = 0;
        step.areaX2 = 0;
        step.followRouteConfigured = false;
        if (step.followRoutePoints != null) {
            step.followRoutePoints.clear();
        }
        step.robberyBlocksConfigured = false;
        if (step.robberyBlocks != null) {
            step.robberyBlocks.clear();
        }
        step.threatSnapshotConfigured = false;
        if (step.threatBlocks != null) {
            step.threatBlocks.clear();
        }
    }

    private static List<NpcQuest> parseQuests(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // NpcQuest objects instead of maps.
            List<NpcQuest> parsed = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>(){}.getType());
            // Gson returns null for null or empty input, which is turned into an empty list so
            // callers never see null.
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
