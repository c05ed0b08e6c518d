/*
 * Holds the client's copy of NPC ids that the server reported as locked by another player. The
 * whole set is replaced on each update.
 */
package com.example.examplemod;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ClientQuestNpcLockCache {
    private static final Set<Integer> LOCKED_BY_OTHER = new HashSet<>();

    private ClientQuestNpcLockCache() {
    }

    public static void update(Set<Integer> ids) {
        LOCKED_BY_OTHER.clear();
        if (ids != null) {
            LOCKED_BY_OTHER.addAll(ids);
        }
    }

    public static boolean isLockedByOther(int npcId) {
        // An id counts as locked only if it is positive, is in the set and is not tied to this
        // player's own active quest.
        return npcId > 0 && LOCKED_BY_OTHER.contains(npcId) && !ClientQuestTracker.isNpcIdRelevantToActiveQuest(npcId);
    }

    public static Set<Integer> snapshot() {
        return Collections.unmodifiableSet(new HashSet<>(LOCKED_BY_OTHER));
    }
}
