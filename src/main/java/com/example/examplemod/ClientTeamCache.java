/*
 * Maps player names to their team name and colour for name tag rendering. The map is rebuilt from
 * scratch on each team list update and read through tagFor.
 */
package com.example.examplemod;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ClientTeamCache {
    private static final Map<String, TeamTag> TAGS_BY_PLAYER = new HashMap<>();

    private ClientTeamCache() {
    }

    /**
     * Clears first, so a null list leaves the cache empty. Names are trimmed and lower-cased, so "
     * Alex " is stored under "alex". A name listed in two teams keeps the later team's tag.
     */
    public static void update(List<SyncTeamListPacket.TeamView> teams) {
        TAGS_BY_PLAYER.clear();
        if (teams == null) {
            return;
        }
        for (SyncTeamListPacket.TeamView team : teams) {
            if (team == null || team.memberNames == null) {
                continue;
            }
            TeamTag tag = new TeamTag(team.teamName, team.colorRgb);
            for (String name : team.memberNames) {
                if (name == null || name.isBlank()) {
                    continue;
                }
                TAGS_BY_PLAYER.put(name.trim().toLowerCase(Locale.ROOT), tag);
            }
        }
    }

    public static TeamTag tagFor(String playerName) {
        if (playerName == null) {
            return null;
        }
        // Uses the same trim and lower-case step as update, so lookups ignore case and surrounding
        // spaces.
        return TAGS_BY_PLAYER.get(playerName.trim().toLowerCase(Locale.ROOT));
    }

    public record TeamTag(String teamName, int colorRgb) {
    }
}
