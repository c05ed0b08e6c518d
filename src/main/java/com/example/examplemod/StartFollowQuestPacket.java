/*
 * Asks the server to have a quest NPC follow a route for the sending player. handle finds the
 * owning SteveNPC by entity ID, parses its quest JSON to find the quest, picks the target NPC by
 * its Mattupolis ID, builds the route with routeFor and calls startQuestFollowRoute on the target.
 * Any lookup that fails ends the handling without a reply.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class StartFollowQuestPacket {
    private static final Gson GSON = new Gson();
    private final int ownerEntityId;
    private final int questId;
    private final String questKey;
    private final int forcedTargetNpcId;
    private final int stepIndex;

    /**
     * The shorter constructors default forcedTargetNpcId to 0, meaning no override, and stepIndex
     * to -1.
     */
    public StartFollowQuestPacket(int ownerEntityId, int questId, String questKey) {
        this(ownerEntityId, questId, questKey, 0, -1);
    }

    public StartFollowQuestPacket(int ownerEntityId, int questId, String questKey, int forcedTargetNpcId) {
        this(ownerEntityId, questId, questKey, forcedTargetNpcId, -1);
    }

    public StartFollowQuestPacket(int ownerEntityId, int questId, String questKey, int forcedTargetNpcId, int stepIndex) {
        this.ownerEntityId = ownerEntityId;
        this.questId = questId;
        this.questKey = questKey == null ? "" : questKey;
        this.forcedTargetNpcId = forcedTargetNpcId;
        this.stepIndex = stepIndex;
    }

    /**
     * The write order here has to match the read order in decode: int, int, string, int, int.
     */
    public static void encode(StartFollowQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.ownerEntityId);
        buf.writeInt(msg.questId);
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.forcedTargetNpcId);
        buf.writeInt(msg.stepIndex);
    }

    public static StartFollowQuestPacket decode(FriendlyByteBuf buf) {
        return new StartFollowQuestPacket(buf.readInt(), buf.readInt(), buf.m_130277_(), buf.readInt(), buf.readInt());
    }

    public static void handle(StartFollowQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            Entity ownerEntity = level.m_6815_(msg.ownerEntityId);
            if (!(ownerEntity instanceof SteveNPC owner)) return;
            NpcQuest quest = findQuest(owner.getQuestData(), msg.questId);
            if (quest == null) return;
            QuestNpcSafety.applyForQuest(level, owner, quest);

            // The first positive ID wins: forced 0, followTargetNpcId 0 and targetNpcId 8 give 8,
            // while forced 5 gives 5 whatever the quest holds.
            int targetNpcId = msg.forcedTargetNpcId > 0
                    ? msg.forcedTargetNpcId
                    : (quest.followTargetNpcId > 0 ? quest.followTargetNpcId : quest.targetNpcId);
            SteveNPC target = findNpcByMattupolisId(level, player, targetNpcId);
            if (target == null) return;

            // stepIndex 让同一个任务的不同步骤可使用不同路线；stepIndex 为 -1 时使用任务本身的路线。
            List<BlockPos> route = routeFor(quest, msg.stepIndex);
            target.startQuestFollowRoute(player, msg.ownerEntityId, msg.questId, msg.questKey, route);
        });
        context.setPacketHandled(true);
    }

    /**
     * A step's route is used only when the index is in range and that step has at least one point;
     * otherwise the quest-level route is used, with null points skipped in both cases. With 3
     * steps and stepIndex 5 the quest route comes back, and with no route anywhere the list is
     * empty.
     */
    private static List<BlockPos> routeFor(NpcQuest quest, int stepIndex) {
        List<BlockPos> route = new ArrayList<>();
        if (quest == null) return route;
        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            if (step != null && step.followRoutePoints != null && !step.followRoutePoints.isEmpty()) {
                for (QuestRoutePointData p : step.followRoutePoints) if (p != null) route.add(p.toBlockPos());
                return route;
            }
        }
        if (quest.followRoutePoints != null) {
            for (QuestRoutePointData p : quest.followRoutePoints) if (p != null) route.add(p.toBlockPos());
        }
        return route;
    }

    /**
     * Parses the whole quest list from JSON on every call and returns the first quest with a
     * matching id. Malformed JSON, a null result and no match all give null.
     */
    static NpcQuest findQuest(String json, int questId) {
        try {
            List<NpcQuest> quests = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>(){}.getType());
            if (quests == null) return null;
            for (NpcQuest quest : quests) if (quest != null && quest.id == questId) return quest;
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Searches SteveNPCs in the player's bounding box expanded by 1024 and returns the first whose
     * Mattupolis ID matches; IDs of 0 or below return null at once.
     */
    static SteveNPC findNpcByMattupolisId(ServerLevel level, ServerPlayer player, int targetNpcId) {
        if (targetNpcId <= 0) return null;
        AABB box = player.m_20191_().m_82400_(1024.0D);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, box)) if (npc.getMattupolisNpcId() == targetNpcId) return npc;
        return null;
    }
}
