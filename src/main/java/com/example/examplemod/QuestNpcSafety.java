/*
 * Finds every NPC that a quest refers to and resets those NPCs to their quest respawn defaults.
 * Ids are gathered into one ordered set. The set holds the owner's own id plus the target,
 * follow-target, teleport and rescue-guard ids of each quest, and the same fields on each of its
 * steps. The owner is reset first. After that, each SteveNPC found in a search box built from the
 * owner with a 4096.0 margin gets the same call if its id is in the set. Quest lists can come
 * straight from JSON through parseQuests, which turns bad input into an empty list.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public final class QuestNpcSafety {
    private static final Gson GSON = new Gson();

    private QuestNpcSafety() {
    }

    public static void applyFromQuestData(ServerLevel level, SteveNPC owner, String questsJson) {
        if (level == null || owner == null) return;
        apply(level, owner, parseQuests(questsJson));
    }

    public static void applyForQuest(ServerLevel level, SteveNPC owner, NpcQuest quest) {
        if (level == null || owner == null || quest == null) return;
        List<NpcQuest> single = new ArrayList<>();
        single.add(quest);
        apply(level, owner, single);
    }

    public static void apply(ServerLevel level, SteveNPC owner, List<NpcQuest> quests) {
        if (level == null || owner == null) return;

        // Duplicate ids from several fields or quests collapse here. The add helper keeps out ids
        // of 0 or less, so those act as "no NPC".
        Set<Integer> ids = new LinkedHashSet<>();
        if (owner.getMattupolisNpcId() > 0) ids.add(owner.getMattupolisNpcId());
        if (quests != null) {
            for (NpcQuest quest : quests) collectQuestNpcIds(quest, ids);
        }
        // With no usable id, for example an owner id of 0 and quests that name no NPCs, nothing
        // changes, not even the owner.
        if (ids.isEmpty()) return;

        owner.applyQuestRespawnDefaults();
        // NPCs are only looked up inside this box around the owner, so a listed NPC outside it
        // keeps its current settings.
        AABB search = owner.m_20191_().m_82400_(4096.0D);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, search)) {
            if (ids.contains(npc.getMattupolisNpcId())) {
                npc.applyQuestRespawnDefaults();
            }
        }
    }

    public static void collectQuestNpcIds(NpcQuest quest, Set<Integer> ids) {
        if (quest == null || ids == null) return;
        add(ids, quest.targetNpcId);
        add(ids, quest.followTargetNpcId);
        add(ids, quest.teleportNpcId);
        // Rescue guard ids come in as one field and are split by
        // StartRescueQuestPacket.parseNpcIds. The steps below repeat this but have no
        // follow-target field.
        for (int id : StartRescueQuestPacket.parseNpcIds(quest.rescueGuardNpcIds)) {
            add(ids, id);
        }
        if (quest.steps != null) {
            for (NpcQuestStep step : quest.steps) {
                if (step == null) continue;
                add(ids, step.targetNpcId);
                add(ids, step.teleportNpcId);
                for (int id : StartRescueQuestPacket.parseNpcIds(step.rescueGuardNpcIds)) {
                    add(ids, id);
                }
            }
        }
    }

    private static void add(Set<Integer> ids, int id) {
        if (id > 0) {
            ids.add(id);
        }
    }

    public static List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json,
                    new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
