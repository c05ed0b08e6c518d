/*
 * Sends a two-corner area and a tracking mode for a quest, or for one of its steps, to the server,
 * which stores them as the target's tracking area. The handler checks permission and parses the
 * NPC's quest JSON. It then sorts the corners into lower and upper bounds through applyArea. For
 * the threat mode it also stores a snapshot of the area taken by QuestThreatManager. Finally it
 * saves the JSON, calls QuestNpcSafety.apply and syncs the JSON to clients tracking the NPC.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SaveQuestTrackingAreaPacket {
    private static final Gson GSON = new Gson();

    private final int npcEntityId;
    private final int questId;
    private final int stepIndex;
    private final String trackingMode;
    private final BlockPos first;
    private final BlockPos second;

    public SaveQuestTrackingAreaPacket(int npcEntityId, int questId, String trackingMode, BlockPos first, BlockPos second) {
        // Defaults the step index to -1, which the handler treats as the quest itself.
        this(npcEntityId, questId, -1, trackingMode, first, second);
    }

    public SaveQuestTrackingAreaPacket(int npcEntityId, int questId, int stepIndex, String trackingMode, BlockPos first, BlockPos second) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        this.stepIndex = stepIndex;
        // A null or blank mode becomes "generic"; because decode builds the packet through this
        // constructor, a blank mode received from the buffer is replaced too.
        this.trackingMode = trackingMode == null || trackingMode.isBlank() ? "generic" : trackingMode;
        this.first = first;
        this.second = second;
    }

    /**
     * The field order here must match the order in which decode passes its reads to the
     * constructor.
     */
    public static void encode(SaveQuestTrackingAreaPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.stepIndex);
        buf.m_130070_(msg.trackingMode);
        buf.m_130064_(msg.first);
        buf.m_130064_(msg.second);
    }

    public static SaveQuestTrackingAreaPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in the same order encode
        // wrote the fields.
        return new SaveQuestTrackingAreaPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_(),
                buf.m_130135_(),
                buf.m_130135_()
        );
    }

    public static void handle(SaveQuestTrackingAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }
            Entity entity = context.getSender().m_9236_().m_6815_(msg.npcEntityId);
            // An unknown id, a non-SteveNPC, or a sender that fails canManageTrades ends the work
            // with no reply.
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(context.getSender())) {
                return;
            }
            List<NpcQuest> quests = parseQuests(npc.getQuestData());
            for (NpcQuest quest : quests) {
                if (quest.id != msg.questId) {
                    continue;
                }
                // A valid step index edits that step; a negative or out-of-range index, or a quest
                // without steps, edits the quest. A null step stores nothing, but the JSON is
                // still saved and synced.
                if (msg.stepIndex >= 0 && quest.steps != null && msg.stepIndex < quest.steps.size()) {
                    NpcQuestStep step = quest.steps.get(msg.stepIndex);
                    if (step != null) {
                        applyArea(step, msg);
                        // The mode match ignores case, so "Threat" also takes a snapshot; the
                        // snapshot flag is true only when the captured list is not empty.
                        if ("threat".equalsIgnoreCase(msg.trackingMode)
                                && context.getSender().m_9236_() instanceof ServerLevel level) {
                            step.threatBlocks = QuestThreatManager.captureSnapshot(level, msg.first, msg.second);
                            step.threatSnapshotConfigured = !step.threatBlocks.isEmpty();
                        }
                    }
                } else {
                    // The area is stored before the snapshot, and it is stored even when the
                    // sender's level is not a ServerLevel and no snapshot is taken.
                    applyArea(quest, msg);
                    if ("threat".equalsIgnoreCase(msg.trackingMode)
                            && context.getSender().m_9236_() instanceof ServerLevel level) {
                        quest.threatBlocks = QuestThreatManager.captureSnapshot(level, msg.first, msg.second);
                        quest.threatSnapshotConfigured = !quest.threatBlocks.isEmpty();
                    }
                }
                // The whole quest list is serialized and stored before QuestNpcSafety.apply runs
                // and before the sync is sent.
                String json = GSON.toJson(quests);
                npc.setQuestData(json);
                if (npc.m_9236_() instanceof ServerLevel level) {
                    QuestNpcSafety.apply(level, npc, quests);
                }
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncNPCQuestsPacket(npc.m_19879_(), json));
                // Only the first quest with a matching id is changed.
                return;
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Sorts each coordinate pair so the fields ending in 1 hold the smaller value and those ending
     * in 2 the larger, so the corners may arrive in either order. For example, first-coordinate
     * values 5 and 1 give areaX1 1 and areaX2 5.
     */
    private static void applyArea(NpcQuest quest, SaveQuestTrackingAreaPacket msg) {
        quest.trackingAreaConfigured = true;
        quest.trackingAreaMode = msg.trackingMode;
        quest.areaX1 = Math.min(msg.first.m_123341_(), msg.second.m_123341_());
        quest.areaY1 = Math.min(msg.first.m_123342_(), msg.second.m_123342_());
        quest.areaZ1 = Math.min(msg.first.m_123343_(), msg.second.m_123343_());
        quest.areaX2 = Math.max(msg.first.m_123341_(), msg.second.m_123341_());
        quest.areaY2 = Math.max(msg.first.m_123342_(), msg.second.m_123342_());
        quest.areaZ2 = Math.max(msg.first.m_123343_(), msg.second.m_123343_());
    }

    /**
     * Same normalization as the quest overload, applied to a step; the two must change together so
     * quest and step areas keep the same layout.
     */
    private static void applyArea(NpcQuestStep step, SaveQuestTrackingAreaPacket msg) {
        step.trackingAreaConfigured = true;
        step.trackingAreaMode = msg.trackingMode;
        step.areaX1 = Math.min(msg.first.m_123341_(), msg.second.m_123341_());
        step.areaY1 = Math.min(msg.first.m_123342_(), msg.second.m_123342_());
        step.areaZ1 = Math.min(msg.first.m_123343_(), msg.second.m_123343_());
        step.areaX2 = Math.max(msg.first.m_123341_(), msg.second.m_123341_());
        step.areaY2 = Math.max(msg.first.m_123342_(), msg.second.m_123342_());
        step.areaZ2 = Math.max(msg.first.m_123343_(), msg.second.m_123343_());
    }

    /**
     * Malformed or null JSON gives an empty list, which leaves the handler's loop with nothing to
     * edit.
     */
    private static List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
