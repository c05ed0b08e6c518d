/*
 * Sends a list of route points for a quest, or for one of its steps, from client to server and
 * stores them as that target's follow route. The handler checks that the sender may manage the NPC
 * and parses the NPC's quest JSON. It replaces the target's route points and sets its tracking
 * mode to follow. It then saves the JSON, calls QuestNpcSafety.apply with the updated quests, and
 * syncs the JSON to clients tracking the NPC.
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

public class SaveQuestRoutePacket {
    private static final Gson GSON = new Gson();

    private final int npcEntityId;
    private final int questId;
    private final int stepIndex;
    private final List<BlockPos> routePoints;

    /**
     * Without a step index the packet carries -1, which the handler treats as the quest itself.
     */
    public SaveQuestRoutePacket(int npcEntityId, int questId, List<BlockPos> routePoints) {
        this(npcEntityId, questId, -1, routePoints);
    }

    public SaveQuestRoutePacket(int npcEntityId, int questId, int stepIndex, List<BlockPos> routePoints) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        this.stepIndex = stepIndex;
        // A null list becomes empty and any other list is copied, so encode always has a list to
        // size.
        this.routePoints = routePoints == null ? new ArrayList<>() : new ArrayList<>(routePoints);
    }

    public static void encode(SaveQuestRoutePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.stepIndex);
        // The count is written as a plain int, matching the readInt in decode.
        buf.writeInt(msg.routePoints.size());
        for (BlockPos pos : msg.routePoints) {
            buf.m_130064_(pos);
        }
    }

    public static SaveQuestRoutePacket decode(FriendlyByteBuf buf) {
        int npcEntityId = buf.readInt();
        int questId = buf.readInt();
        int stepIndex = buf.readInt();
        // The count is clamped to the range 0 to 128 before any point is read, for example -5
        // reads no points and 300 reads 128.
        int count = Math.max(0, Math.min(128, buf.readInt()));
        List<BlockPos> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            points.add(buf.m_130135_());
        }
        return new SaveQuestRoutePacket(npcEntityId, questId, stepIndex, points);
    }

    public static void handle(SaveQuestRoutePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }
            // The NPC is looked up in the sender's level; an unknown id, a non-SteveNPC, or a
            // sender that fails canManageTrades ends the work with no reply.
            Entity entity = context.getSender().m_9236_().m_6815_(msg.npcEntityId);
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(context.getSender())) {
                return;
            }
            List<NpcQuest> quests = parseQuests(npc.getQuestData());
            for (NpcQuest quest : quests) {
                if (quest.id != msg.questId) {
                    continue;
                }
                // A valid step index edits that step; anything else, including -1, edits the
                // quest. A null step at a valid index changes nothing, but the JSON is still saved
                // and synced.
                if (msg.stepIndex >= 0 && quest.steps != null && msg.stepIndex < quest.steps.size()) {
                    NpcQuestStep step = quest.steps.get(msg.stepIndex);
                    if (step != null) {
                        // An empty list marks the route unconfigured, yet the mode is still set to
                        // follow and the old points are replaced by an empty list.
                        step.followRouteConfigured = !msg.routePoints.isEmpty();
                        step.trackingAreaMode = "follow";
                        step.followRoutePoints = new ArrayList<>();
                        for (BlockPos pos : msg.routePoints) {
                            step.followRoutePoints.add(new QuestRoutePointData(pos));
                        }
                    }
                } else {
                    quest.followRouteConfigured = !msg.routePoints.isEmpty();
                    quest.trackingAreaMode = "follow";
                    quest.followRoutePoints = new ArrayList<>();
                    for (BlockPos pos : msg.routePoints) {
                        quest.followRoutePoints.add(new QuestRoutePointData(pos));
                    }
                }
                String json = GSON.toJson(quests);
                npc.setQuestData(json);
                // QuestNpcSafety.apply runs only when the NPC is in a ServerLevel, and only after
                // the new JSON is stored on the NPC.
                if (npc.m_9236_() instanceof ServerLevel level) {
                    QuestNpcSafety.apply(level, npc, quests);
                }
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncNPCQuestsPacket(npc.m_19879_(), json));
                // Stops after the first quest with a matching id.
                return;
            }
        });
        context.setPacketHandled(true);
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
