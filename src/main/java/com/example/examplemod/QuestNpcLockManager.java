/*
 * Locks, per quest key, a set of NPC ids to the players on that quest, and tells each online
 * player which ids are locked against them. `lockForQuest` merges the quest's NPC ids and players
 * into a lock, then resyncs every online player. `releaseQuest` removes a whole lock when one of
 * its players asks. The query methods and `syncTo` all read the same map.
 */
package com.example.examplemod;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class QuestNpcLockManager {
    /**
     * Keyed by the normalised quest key, so keys that differ only in spaces share one lock.
     */
    private static final Map<String, QuestNpcLock> LOCKS_BY_KEY = new HashMap<>();

    private QuestNpcLockManager() {
    }

    public static void lockForQuest(ServerPlayer player, SteveNPC owner, NpcQuest quest, String questKey) {
        if (player == null) {
            return;
        }
        lockForQuest(List.of(player), owner, quest, questKey);
    }

    public static void lockForQuest(Collection<ServerPlayer> players, SteveNPC owner, NpcQuest quest, String questKey) {
        if (players == null || players.isEmpty() || owner == null || quest == null) {
            return;
        }

        // With no usable key, one is built from the owner and the quest. Owner id 7 with quest id
        // q1 gives "7.q1"; owner id 0 gives just "q1".
        String key = normalize(questKey);
        if (key.isEmpty()) {
            int ownerId = owner.getMattupolisNpcId();
            key = (ownerId > 0 ? ownerId + "." : "") + quest.id;
        }

        // The owner goes in first and duplicates collapse. Null and non-positive ids are removed
        // after the quest's ids are collected, and a quest left with no ids creates no lock.
        Set<Integer> npcIds = new LinkedHashSet<>();
        if (owner.getMattupolisNpcId() > 0) {
            npcIds.add(owner.getMattupolisNpcId());
        }
        QuestNpcSafety.collectQuestNpcIds(quest, npcIds);
        npcIds.removeIf(id -> id == null || id <= 0);
        if (npcIds.isEmpty()) {
            return;
        }

        // Repeated calls merge into an existing lock. Ids and players are only ever added here;
        // removal happens only through `releaseQuest`.
        QuestNpcLock lock = LOCKS_BY_KEY.computeIfAbsent(key, QuestNpcLock::new);
        lock.npcIds.addAll(npcIds);
        for (ServerPlayer player : players) {
            if (player != null) {
                lock.allowedPlayers.add(player.m_20148_());
            }
        }

        syncAll(serverFrom(players));
    }

    public static boolean isLockedForOther(ServerPlayer player, int npcId) {
        if (player == null || npcId <= 0) {
            return false;
        }

        // An id is locked against a player only if some lock holds it and none of the locks
        // holding it lists the player. If lock A allows the player and lock B does not, this
        // returns false.
        boolean locked = false;
        boolean allowed = false;
        for (QuestNpcLock lock : LOCKS_BY_KEY.values()) {
            if (!lock.npcIds.contains(npcId)) {
                continue;
            }
            locked = true;
            if (lock.allowedPlayers.contains(player.m_20148_())) {
                allowed = true;
            }
        }
        return locked && !allowed;
    }

    public static void notifyBlockedDamage(ServerPlayer player, SteveNPC npc) {
        if (player == null || npc == null) {
            return;
        }
        player.m_5661_(Component.m_237110_("message.examplemod.quest.locked", npc.getNpcName())
                .m_130940_(ChatFormatting.RED), true);
    }

    public static void releaseQuest(ServerPlayer player, String questKey) {
        if (player == null) {
            return;
        }

        String key = normalize(questKey);
        if (key.isEmpty()) {
            return;
        }

        QuestNpcLock lock = LOCKS_BY_KEY.get(key);
        if (lock == null) {
            return;
        }
        // Only a player listed on the lock can release it, and release removes the lock for all
        // its players at once.
        if (!lock.allowedPlayers.contains(player.m_20148_())) {
            return;
        }

        LOCKS_BY_KEY.remove(key);
        syncAll(player.f_8924_);
    }

    public static Set<Integer> lockedForPlayer(ServerPlayer player) {
        Set<Integer> result = new HashSet<>();
        if (player == null) {
            return result;
        }
        // Collects every positive id from each lock that does not list the player.
        for (QuestNpcLock lock : LOCKS_BY_KEY.values()) {
            for (Integer npcId : lock.npcIds) {
                if (npcId != null && npcId > 0 && !lock.allowedPlayers.contains(player.m_20148_())) {
                    result.add(npcId);
                }
            }
        }
        return result;
    }

    public static void syncTo(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncQuestNpcLocksPacket(lockedForPlayer(player)));
    }

    public static void syncAll(net.minecraft.server.MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Resyncs every online player, since one lock change can alter what any of them sees.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncTo(player);
        }
    }

    /**
     * Returns the first non-null player's server, or null, in which case `syncAll` does nothing.
     */
    private static net.minecraft.server.MinecraftServer serverFrom(Collection<ServerPlayer> players) {
        if (players == null) {
            return null;
        }
        for (ServerPlayer player : players) {
            if (player != null) {
                return player.f_8924_;
            }
        }
        return null;
    }

    private static String normalize(String questKey) {
        // Removes every space before trimming, so "village quest 1" becomes "villagequest1".
        return questKey == null ? "" : questKey.replace(" ", "").trim();
    }

    private static final class QuestNpcLock {
        final String questKey;
        final Set<Integer> npcIds = new LinkedHashSet<>();
        final Set<UUID> allowedPlayers = new LinkedHashSet<>();

        QuestNpcLock(String questKey) {
            this.questKey = questKey;
        }
    }
}
