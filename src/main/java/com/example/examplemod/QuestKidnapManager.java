/*
 * Runs one kidnap quest per player on the server. `start` records a run as a `State` in two static
 * maps, one keyed by quest key and one by the target NPC's UUID. It then prepares the target and
 * any configured guards, and sends a sync packet to the player. The handcuff, gag, damage and
 * guard-defeat hooks update that run, while `tickTarget` checks delivery, gag slips and scream
 * timers. Every exit path goes through `finish`, which drops the run from both maps, resets the
 * target and guards in the run's stored level, and sends a final packet.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class QuestKidnapManager {
    /**
     * Holds one run per quest key. `BY_TARGET` holds the same `State` objects under the target's
     * UUID, so entity callbacks that only have the NPC can find their run.
     */
    private static final Map<String, State> BY_KEY = new HashMap<>();
    private static final Map<UUID, State> BY_TARGET = new HashMap<>();
    /**
     * Shared by spawn-position picking and the gag-slip roll.
     */
    private static final Random RANDOM = new Random();

    private QuestKidnapManager() {
    }

    public static void start(ServerPlayer player, String questKey, int targetNpcId, String guardNpcIds, BlockPos startPos, BlockPos deliverPos, boolean areaConfigured, BlockPos areaFirst, BlockPos areaSecond, int screamGuardCount) {
        // Any run this player already holds is cancelled first, so after `start` the player has at
        // most one run in `BY_KEY`.
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || targetNpcId <= 0) return;
        cancelFor(player);
        SteveNPC target = findNpc(level, player, targetNpcId);
        if (target == null) {
            // No state is stored when the target id is not found within the search box; the player
            // only gets an inactive, failed packet.
            send(player, false, false, true, targetNpcId, guardNpcIds, false, Component.m_237115_("gui.examplemod.kidnap.target_missing").getString());
            return;
        }

        State state = new State();
        state.questKey = questKey == null ? "" : questKey;
        state.playerId = player.m_20148_();
        state.targetId = targetNpcId;
        state.targetUuid = target.m_20148_();
        state.guardIds = guardNpcIds == null ? "" : guardNpcIds;
        // Only ids whose NPC is actually found below go into `fixedGuardIds`. The full string
        // stays in `guardIds`, and `finish` re-parses it to release every listed guard.
        List<Integer> configuredGuardIds = StartRescueQuestPacket.parseNpcIds(state.guardIds);
        state.startPos = startPos;
        state.deliverPos = deliverPos;
        // Corners can be given in either order because each axis is reduced to a min and a max.
        // For example, (10,64,-5) and (2,70,3) give min (2,64,-5) and max (10,70,3).
        state.areaConfigured = areaConfigured && areaFirst != null && areaSecond != null;
        if (state.areaConfigured) {
            state.areaMinX = Math.min(areaFirst.m_123341_(), areaSecond.m_123341_());
            state.areaMinY = Math.min(areaFirst.m_123342_(), areaSecond.m_123342_());
            state.areaMinZ = Math.min(areaFirst.m_123343_(), areaSecond.m_123343_());
            state.areaMaxX = Math.max(areaFirst.m_123341_(), areaSecond.m_123341_());
            state.areaMaxY = Math.max(areaFirst.m_123342_(), areaSecond.m_123342_());
            state.areaMaxZ = Math.max(areaFirst.m_123343_(), areaSecond.m_123343_());
        }
        // Clamped to the range 1 to 5, so a requested 0 becomes 1 and a requested 9 becomes 5.
        state.screamGuardCount = Math.max(1, Math.min(5, screamGuardCount));
        // The original position is saved so `finish` can hand it to `finishKidnapTarget`.
        state.originalX = target.m_20185_();
        state.originalY = target.m_20186_();
        state.originalZ = target.m_20189_();
        // The level is kept so `finish` can still reach the NPCs after the player changes level or
        // logs off.
        state.level = level;

        // The run is registered before the NPC setup below, so `isActiveTarget` already sees it
        // during that setup.
        BY_KEY.put(state.questKey, state);
        BY_TARGET.put(target.m_20148_(), state);

        target.clearRestraints();
        target.setVisibleOnlyWhenQuestActive(true);
        target.m_21153_(target.m_21233_());
        target.setKidnapTargetActive(player, state.questKey);
        if (startPos != null) {
            // The target is placed at the centre of the start block, offset by 0.5 on x and z.
            target.m_6021_(startPos.m_123341_() + 0.5D, startPos.m_123342_(), startPos.m_123343_() + 0.5D);
        }

        for (int id : configuredGuardIds) {
            SteveNPC guard = findNpc(level, player, id);
            if (guard != null) {
                state.fixedGuardIds.add(id);
                // Each guard's spawn comes from `randomGuardSpawn`: a random spot inside the
                // configured area, or 3 to 5 blocks around the player.
                guard.startQuestRescueGuard(player, state.questKey, randomGuardSpawn(level, player, state));
            }
        }
        // With no guard found, the target itself attacks the player until handcuffed.
        if (state.fixedGuardIds.isEmpty()) {
            makeTargetAssault(target, player);
        }

        send(player, true, false, false, state.targetId, state.guardIds, false, Component.m_237115_("gui.examplemod.kidnap.started").getString());
    }

    /**
     * Matching runs are collected first, because `finish` removes entries from `BY_KEY` and must
     * not do so while its values are being iterated.
     */
    public static void cancelFor(ServerPlayer player) {
        if (player == null) return;
        List<State> mine = new ArrayList<>();
        for (State state : BY_KEY.values()) {
            if (player.m_20148_().equals(state.playerId)) {
                mine.add(state);
            }
        }
        for (State state : mine) {
            finish(state, false, false, Component.m_237115_("gui.examplemod.kidnap.cancelled").getString());
        }
    }

    public static boolean isActiveTarget(SteveNPC npc) {
        return npc != null && BY_TARGET.containsKey(npc.m_20148_());
    }

    /**
     * Only an active target needs handcuffs before a gag; any other NPC returns false.
     */
    public static boolean requiresHandcuffBeforeGag(SteveNPC npc) {
        return isActiveTarget(npc) && !npc.isHandcuffed();
    }

    /**
     * The restrained owner is set on any NPC, even one outside a run. For a target, `screamTicks`
     * drops to 20, so the first scream comes 20 ungagged `tickTarget` calls after binding.
     */
    public static void onNpcHandcuffed(SteveNPC npc, ServerPlayer player) {
        if (npc == null || player == null) return;
        npc.setRestrainedOwner(player.m_20148_());
        State state = BY_TARGET.get(npc.m_20148_());
        if (state == null) return;
        state.handcuffed = true;
        state.screamTicks = 20;
        npc.setKidnapTargetBound(player, state.questKey);
        send(player, true, false, false, state.targetId, state.guardIds, true, Component.m_237115_("gui.examplemod.kidnap.bound").getString());
    }

    public static void onNpcGagged(SteveNPC npc, ServerPlayer player) {
        State state = npc == null ? null : BY_TARGET.get(npc.m_20148_());
        if (state == null || player == null) return;
        // Restarts the 60-call countdown for the next gag-slip roll.
        state.gagCheckTicks = 60;
        send(player, true, false, false, state.targetId, state.guardIds, state.handcuffed, Component.m_237115_("gui.examplemod.kidnap.gagged").getString());
    }

    /**
     * Returns true only when the run's own player hurt the target, and that fails the run. Other
     * attackers and non-target NPCs return false and leave the outcome to the caller.
     */
    public static boolean onKidnapTargetDamaged(SteveNPC npc, ServerPlayer attacker) {
        State state = npc == null ? null : BY_TARGET.get(npc.m_20148_());
        if (state == null || attacker == null || !attacker.m_20148_().equals(state.playerId)) return false;
        finish(state, false, true, Component.m_237115_("gui.examplemod.kidnap.failed_damage").getString());
        return true;
    }

    public static void onNpcDefeatedByPlayer(SteveNPC npc, ServerPlayer attacker) {
        if (npc == null || attacker == null) return;
        // Iterates over a copy because `makeTargetAssault` and `send` run inside the loop. It
        // stops at the first run where the NPC matched, checking configured guards by numeric id
        // and then spawned guards by UUID.
        for (State state : new ArrayList<>(BY_KEY.values())) {
            if (!attacker.m_20148_().equals(state.playerId)) continue;
            int id = npc.getMattupolisNpcId();
            if (state.fixedGuardIds.remove(id)) {
                ServerLevel level = (ServerLevel) attacker.m_9236_();
                SteveNPC target = findNpc(level, attacker, state.targetId);
                String msg = Component.m_237110_("gui.examplemod.kidnap.guard_dead", displayName(npc)).getString();
                // The last configured guard falling leaves an unbound target to fight the player
                // itself.
                if (target != null && state.fixedGuardIds.isEmpty() && !state.handcuffed) {
                    makeTargetAssault(target, attacker);
                }
                send(attacker, true, false, false, state.targetId, state.guardIds, state.handcuffed, msg);
                return;
            }
            // Spawned guards count only if the NPC is flagged as one and its UUID is still in this
            // run's set, so each guard is reported once.
            if (npc.isKidnapAutoGuardForRender() && state.autoGuardUuids.remove(npc.m_20148_())) {
                String msg = Component.m_237110_("gui.examplemod.kidnap.guard_dead", displayName(npc)).getString();
                send(attacker, true, false, false, state.targetId, state.guardIds, state.handcuffed, msg);
                return;
            }
        }
    }

    public static void tickTarget(SteveNPC target) {
        // Ends the run with an empty message when the player is missing, fails the `m_6084_`
        // check, or is in a different level from the target.
        if (target == null || target.m_9236_().m_5776_() || !(target.m_9236_() instanceof ServerLevel level)) return;
        State state = BY_TARGET.get(target.m_20148_());
        if (state == null) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerId);
        if (player == null || !player.m_6084_() || player.m_9236_() != level) {
            finish(state, false, true, "");
            return;
        }

        // The handcuff state is re-read from the NPC on every call. While the target is free, none
        // of the delivery, gag or scream logic below runs.
        state.handcuffed = target.isHandcuffed();
        if (!state.handcuffed) {
            if (state.fixedGuardIds.isEmpty()) makeTargetAssault(target, player);
            return;
        }

        target.setKidnapTargetBound(player, state.questKey);
        // Delivery succeeds once this measure against the centre of `deliverPos` is at most 16.0.
        // `deliverPos` is dereferenced here, so a run relies on `start` having received a non-null
        // delivery position.
        if (target.m_20275_(state.deliverPos.m_123341_() + 0.5D, state.deliverPos.m_123342_(), state.deliverPos.m_123343_() + 0.5D) <= 16.0D) {
            finish(state, true, false, Component.m_237115_("gui.examplemod.kidnap.completed").getString());
            return;
        }

        if (target.isGagged()) {
            // While gagged, a roll happens every 60 calls. `nextInt(100) < 10` is true for 10 of
            // the 100 values. A slip drops a gag item and sets `screamTicks` to 1, so the next
            // ungagged call screams.
            state.gagCheckTicks--;
            if (state.gagCheckTicks <= 0) {
                state.gagCheckTicks = 60;
                // Small chance per check that the gag slips off and the target screams right away
                if (RANDOM.nextInt(100) < 10) {
                    target.setGagged(false);
                    state.screamTicks = 1;
                    target.m_5552_(new ItemStack(ExampleMod.MOUTH_GAG.get()), 0.25F);
                }
            }
            return;
        }

        // An ungagged, bound target screams every 200 calls. Each scream shows the message to the
        // player, spawns `screamGuardCount` guards near them and syncs. After binding, the first
        // scream comes at call 20, then every 200 calls after that.
        state.screamTicks--;
        if (state.screamTicks <= 0) {
            state.screamTicks = 200;
            String msg = Component.m_237115_("gui.examplemod.kidnap.scream").getString();
            player.m_5661_(Component.m_237113_(msg), true);
            spawnAutoGuards(level, player, state, state.screamGuardCount);
            send(player, true, false, false, state.targetId, state.guardIds, true, msg);
        }
    }

    /**
     * Removes the run from both maps before any entity work, so callbacks fired during cleanup no
     * longer see an active run. Cleanup runs in the level where the run started, because the
     * player may have left that level or logged off.
     */
    private static void finish(State state, boolean completed, boolean failed, String message) {
        if (state == null) return;
        // The two-argument remove only drops the key if it still maps to this state, so a newer
        // run stored under the same key survives.
        BY_KEY.remove(state.questKey, state);
        BY_TARGET.remove(state.targetUuid);

        ServerLevel level = state.level;
        // The player is looked up through the server because they may be offline or in another
        // level. If offline this is null, and no final packet is sent.
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(state.playerId);
        // Outside the run's level the player's position is meaningless, so the whole level is searched.
        ServerPlayer near = player != null && player.m_9236_() == level ? player : null;

        if (level != null) {
            SteveNPC target = findNpc(level, near, state.targetId);
            if (target != null) {
                target.finishKidnapTarget(completed, state.originalX, state.originalY, state.originalZ);
            }
            // Every guard id in the configured string is released, including ids that were not
            // found at start.
            for (int id : StartRescueQuestPacket.parseNpcIds(state.guardIds)) {
                SteveNPC guard = findNpc(level, near, id);
                if (guard != null) {
                    guard.finishQuestRescueGuard(true);
                }
            }
            // Each spawned guard is looked up by UUID across the whole level. `m_146870_` is
            // called on each one found; a copy of the set is iterated.
            for (UUID uuid : new ArrayList<>(state.autoGuardUuids)) {
                SteveNPC guard = findNpcByUuid(level, uuid);
                if (guard != null) {
                    guard.m_146870_();
                }
            }
        }

        if (player != null) {
            send(player, false, completed, failed, state.targetId, state.guardIds, state.handcuffed, message);
        }
    }

    /**
     * Clears handcuffs, sets behaviour mode 3, points the target at the player, and starts pathing
     * toward them at speed 1.2.
     */
    private static void makeTargetAssault(SteveNPC target, ServerPlayer player) {
        target.setHandcuffed(false);
        target.setBehaviorMode(3);
        target.m_6710_(player);
        target.m_6703_(player);
        target.m_21573_().m_5624_(player, 1.2D);
    }

    /**
     * Each guard is placed 3 to 5 blocks from the player with the player's yaw. Its UUID is
     * recorded so `finish` can remove it later.
     */
    private static void spawnAutoGuards(ServerLevel level, ServerPlayer player, State state, int count) {
        for (int i = 0; i < count; i++) {
            BlockPos pos = safeRandomNear(level, player.m_20183_(), 3, 5);
            SteveNPC guard = new SteveNPC(ExampleMod.STEVE_NPC.get(), level);
            guard.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
            guard.markKidnapAutoGuard(player, state.questKey);
            level.m_7967_(guard);
            state.autoGuardUuids.add(guard.m_20148_());
        }
    }

    private static BlockPos randomGuardSpawn(ServerLevel level, ServerPlayer player, State state) {
        if (state != null && state.areaConfigured) {
            return safeRandomInArea(level, state, player.m_20183_());
        }
        return safeRandomNear(level, player.m_20183_(), 3, 5);
    }

    /**
     * Makes up to 32 tries at a random angle and distance. With min 3 and max 5, `nextInt(3)`
     * yields 3, 4 or 5 blocks. Each try searches 8 blocks above and below the centre; failing all
     * tries, the centre column is checked and finally the centre itself is returned.
     */
    private static BlockPos safeRandomNear(ServerLevel level, BlockPos center, int min, int max) {
        for (int attempt = 0; attempt < 32; ++attempt) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
            int dist = min + RANDOM.nextInt(Math.max(1, max - min + 1));
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            BlockPos safe = findSafeSurface(level, x, center.m_123342_(), z, center.m_123342_() - 8, center.m_123342_() + 8);
            if (safe != null) return safe;
        }
        return fallbackSurface(level, center);
    }

    private static BlockPos safeRandomInArea(ServerLevel level, State state, BlockPos fallbackCenter) {
        // Each width is at least 1. For example, minX 2 and maxX 10 give 9 columns, with
        // `nextInt(9)` picking x from 2 to 10. The vertical search runs from 3 below the area to 5
        // above it, and after 48 failed tries it falls back to the player's surroundings.
        int widthX = Math.max(1, state.areaMaxX - state.areaMinX + 1);
        int widthZ = Math.max(1, state.areaMaxZ - state.areaMinZ + 1);
        for (int attempt = 0; attempt < 48; ++attempt) {
            int x = state.areaMinX + RANDOM.nextInt(widthX);
            int z = state.areaMinZ + RANDOM.nextInt(widthZ);
            BlockPos safe = findSafeSurface(level, x, (state.areaMinY + state.areaMaxY) / 2, z, state.areaMinY - 3, state.areaMaxY + 5);
            if (safe != null) return safe;
        }
        return safeRandomNear(level, fallbackCenter, 3, 5);
    }

    private static BlockPos findSafeSurface(ServerLevel level, int x, int baseY, int z, int minY, int maxY) {
        // The scan runs top-down between the requested bounds, clamped to one above the level's
        // bottom and two below its top. The highest safe position in the column wins.
        int low = Math.max(level.m_141937_() + 1, minY);
        int high = Math.min(level.m_151558_() - 2, maxY);
        for (int y = high; y >= low; --y) {
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafeSpawn(level, feet)) return feet;
        }
        // When the scanned range has no safe spot, the heightmap surface is tried before giving up
        // with null.
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, surfaceY, z);
        return isSafeSpawn(level, surface) ? surface : null;
    }

    private static BlockPos fallbackSurface(ServerLevel level, BlockPos center) {
        BlockPos safe = findSafeSurface(level, center.m_123341_(), center.m_123342_(), center.m_123343_(), center.m_123342_() - 8, center.m_123342_() + 8);
        return safe == null ? center : safe;
    }

    private static boolean isSafeSpawn(ServerLevel level, BlockPos feet) {
        // A position is safe when it lies strictly inside the height limits, passes the `m_6857_`
        // check, has empty collision at the feet and head, and has a non-empty collision shape
        // directly below.
        if (feet.m_123342_() <= level.m_141937_() || feet.m_123342_() >= level.m_151558_() - 1) return false;
        if (!level.m_6857_().m_61937_(feet)) return false;
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_();
    }

    private static String displayName(SteveNPC npc) {
        // The fallback order is the NPC's own non-blank name, then "NPC <id>", then "Guard".
        if (npc == null) return "NPC";
        String name = npc.getNpcName();
        if (name != null && !name.isBlank()) return name;
        return npc.getMattupolisNpcId() > 0 ? "NPC " + npc.getMattupolisNpcId() : "Guard";
    }

    private static SteveNPC findNpc(ServerLevel level, ServerPlayer player, int id) {
        if (level == null || id <= 0) return null;
        // Searches 512 blocks around the player. With no player it scans the whole level's span,
        // and the first NPC with a matching id wins.
        AABB box = player == null
                ? new AABB(-30000000.0D, level.m_141937_(), -30000000.0D, 30000000.0D, level.m_151558_(), 30000000.0D)
                : player.m_20191_().m_82400_(512.0D);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, box)) {
            if (npc.getMattupolisNpcId() == id) return npc;
        }
        return null;
    }

    private static SteveNPC findNpcByUuid(ServerLevel level, UUID uuid) {
        if (level == null || uuid == null) return null;
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, new AABB(-30000000.0D, level.m_141937_(), -30000000.0D, 30000000.0D, level.m_151558_(), 30000000.0D))) {
            if (uuid.equals(npc.m_20148_())) return npc;
        }
        return null;
    }

    /**
     * Sends the kidnap-quest state to this one player only.
     */
    private static void send(ServerPlayer player, boolean active, boolean completed, boolean failed, int targetId, String guardIds, boolean handcuffed, String message) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncKidnapQuestPacket(active, completed, failed, targetId, guardIds, handcuffed, message));
    }

    /**
     * Mutable per-run state, shared between `start`, the event hooks, `tickTarget` and `finish`.
     */
    private static final class State {
        String questKey;
        UUID playerId;
        UUID targetUuid;
        int targetId;
        String guardIds = "";
        Set<Integer> fixedGuardIds = new HashSet<>();
        Set<UUID> autoGuardUuids = new HashSet<>();
        BlockPos startPos = BlockPos.f_121853_;
        BlockPos deliverPos = BlockPos.f_121853_;
        boolean areaConfigured;
        int areaMinX, areaMinY, areaMinZ, areaMaxX, areaMaxY, areaMaxZ;
        int screamGuardCount = 1;
        boolean handcuffed;
        int screamTicks = 200;
        int gagCheckTicks = 60;
        double originalX, originalY, originalZ;
        ServerLevel level;
    }
}
