/*
 * Runs a per-player fire-fighting task whose fire exists only as block updates sent to that
 * player's client. start scans a box for usable spots and seeds some of them. The server tick
 * handler adds one fire every 80 ticks near the existing ones. Clicking a fire block removes it,
 * and when none remain the task completes. cancel restores the real blocks and reports the
 * outcome. All state lives in the static ACTIVE map keyed by player UUID, and every change is
 * mirrored to the client with a SyncExtinguishFirePacket.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "easynpcs")
public final class QuestFireManager {
    /**
     * One running task per player. Insertion order decides the order in which the tick handler
     * visits tasks. The map is static and shared by all calls.
     */
    private static final Map<UUID, ActiveFire> ACTIVE = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    /**
     * The initial fire count is the candidate count divided by this, rounded up.
     */
    private static final int START_DIVISOR = 5;
    /**
     * A spread step runs when a task's own tick counter is a multiple of this, so the first one
     * comes 80 ticks after start.
     */
    private static final int SPREAD_INTERVAL_TICKS = 80;
    /**
     * Upper limit on simultaneous fires per task, whatever the size of the area.
     */
    private static final int ABSOLUTE_FIRE_CAP = 256;

    private QuestFireManager() {
    }

    public static void start(ServerPlayer player, String questKey, BlockPos first, BlockPos second) {
        // Any null argument, or a level that is not a ServerLevel, leaves any current task
        // untouched.
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || first == null || second == null) {
            return;
        }

        // Any earlier task for this player is ended first: its fake blocks are restored and the
        // client gets an inactive packet. A new start therefore always replaces the old one.
        cancel(player, false, false);

        ActiveFire active = new ActiveFire(questKey, first, second);
        List<BlockPos> candidates = buildCandidatePositions(level, active);
        // With no usable spot nothing is stored, and the client is told the task failed. The
        // argument order matches sync: active, completed, failed.
        if (candidates.isEmpty()) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncExtinguishFirePacket(false, false, true, java.util.List.of()));
            return;
        }

        active.maxFireCount = Math.min(candidates.size(), ABSOLUTE_FIRE_CAP);
        // Example: 12 candidates give ceil(12 / 5.0) = 3 starting fires, and 3 candidates give 1.
        // The result is then limited to maxFireCount.
        int startCount = Math.max(1, (int) Math.ceil(candidates.size() / (double) START_DIVISOR));
        startCount = Math.min(startCount, active.maxFireCount);

        for (int i = 0; i < startCount && !candidates.isEmpty(); i++) {
            // Removing the picked candidate keeps the random picks distinct.
            BlockPos pos = candidates.remove(RANDOM.nextInt(candidates.size()));
            active.fire.add(pos.m_7949_());
        }

        // The task is stored before any packet is sent. The fake blocks go out before the position
        // list.
        ACTIVE.put(player.m_20148_(), active);
        sendFakeFires(player, active);
        sync(player, active, false, false);
    }

    public static void cancel(ServerPlayer player, boolean completed, boolean failed) {
        if (player == null) {
            return;
        }

        // Removal comes first, so a task is restored at most once. The inactive packet below is
        // sent even when no task existed.
        ActiveFire active = ACTIVE.remove(player.m_20148_());
        if (active != null) {
            restoreAll(player, active);
        }

        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncExtinguishFirePacket(false, completed, failed, java.util.List.of()));
    }

    public static boolean extinguish(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return false;
        }

        ActiveFire active = ACTIVE.get(player.m_20148_());
        if (active == null) {
            return false;
        }

        BlockPos exact = null;
        // Only an exact match with a tracked fire position counts. Any other block the player hits
        // is left to normal handling.
        for (BlockPos fire : active.fire) {
            if (fire.equals(pos)) {
                exact = fire;
                break;
            }
        }

        if (exact == null) {
            return false;
        }

        active.fire.remove(exact);
        restore(player, exact);

        // Putting out the last fire ends the task as completed, with the completed flag true and
        // an empty list. Otherwise the client receives the shorter list.
        if (active.fire.isEmpty()) {
            ACTIVE.remove(player.m_20148_());
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncExtinguishFirePacket(false, true, false, java.util.List.of()));
        } else {
            sync(player, active, false, false);
        }

        return true;
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (extinguish(player, event.getPos())) {
                // The event is cancelled only when a fire was hit, so ordinary block clicks keep
                // working.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (extinguish(player, event.getPos())) {
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each server tick advances a task once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }

        List<UUID> remove = new ArrayList<>();
        List<ServerPlayer> failedPlayers = new ArrayList<>();

        // The loop walks a copy, and removals and cancels are gathered and applied after it, so
        // ACTIVE never changes during iteration.
        for (Map.Entry<UUID, ActiveFire> entry : new ArrayList<>(ACTIVE.entrySet())) {
            ServerPlayer player = null;
            if (net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer() != null) {
                player = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(entry.getKey());
            }
            // A player the server list cannot find is dropped without restoring blocks or sending
            // a packet.
            if (player == null) {
                remove.add(entry.getKey());
                continue;
            }
            // A player failing m_6084_ is cancelled as failed after the loop, which restores the
            // real blocks.
            if (!player.m_6084_()) {
                failedPlayers.add(player);
                continue;
            }

            ActiveFire active = entry.getValue();
            active.ticks++;
            if (active.ticks % SPREAD_INTERVAL_TICKS == 0) {
                spread(player, active);
            }
        }

        for (UUID id : remove) {
            ACTIVE.remove(id);
        }

        for (ServerPlayer player : failedPlayers) {
            cancel(player, false, true);
        }
    }

    private static void spread(ServerPlayer player, ActiveFire active) {
        // Spreading stops when no fire is left or the task already holds maxFireCount fires.
        if (player == null || active == null || active.fire.isEmpty() || active.fire.size() >= active.maxFireCount) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        List<BlockPos> candidates = new ArrayList<>();

        // The six face neighbours of every fire are collected. addSpreadCandidate drops repeats,
        // fires and spots outside the box.
        for (BlockPos fire : active.fire) {
            addSpreadCandidate(level, active, candidates, fire.m_122012_());
            addSpreadCandidate(level, active, candidates, fire.m_122019_());
            addSpreadCandidate(level, active, candidates, fire.m_122029_());
            addSpreadCandidate(level, active, candidates, fire.m_122024_());
            addSpreadCandidate(level, active, candidates, fire.m_7494_());
            addSpreadCandidate(level, active, candidates, fire.m_7495_());
        }

        // No free neighbour: fall back to any free spot in the area
        if (candidates.isEmpty()) {
            candidates.addAll(buildCandidatePositions(level, active));
            // The fallback rescans the whole box, so existing fires must be removed from its
            // result.
            candidates.removeIf(active.fire::contains);
        }

        if (candidates.isEmpty()) {
            return;
        }

        // Each spread step adds exactly one fire and sends only that block before re-syncing the
        // list.
        BlockPos chosen = candidates.get(RANDOM.nextInt(candidates.size())).m_7949_();
        active.fire.add(chosen);
        sendFakeFire(player, chosen);
        sync(player, active, false, false);
    }

    private static void addSpreadCandidate(ServerLevel level, ActiveFire active, List<BlockPos> out, BlockPos pos) {
        // A neighbour qualifies only when it lies inside the task's box, is not already a fire, is
        // not already listed and passes isValidFirePosition.
        if (pos == null || !active.contains(pos) || active.fire.contains(pos) || out.contains(pos)) {
            return;
        }
        if (!isValidFirePosition(level, pos)) {
            return;
        }
        out.add(pos.m_7949_());
    }

    /**
     * Scans every block of the inclusive box. When a position fails the check, the block above is
     * tried if it is still inside the box. addUnique keeps a spot reached both ways from being
     * listed twice, at the cost of a linear scan per add.
     */
    private static List<BlockPos> buildCandidatePositions(ServerLevel level, ActiveFire active) {
        List<BlockPos> result = new ArrayList<>();
        for (int x = active.minX; x <= active.maxX; x++) {
            for (int y = active.minY; y <= active.maxY; y++) {
                for (int z = active.minZ; z <= active.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (isValidFirePosition(level, pos)) {
                        addUnique(result, pos);
                        continue;
                    }

                    BlockPos above = pos.m_7494_();
                    if (active.contains(above) && isValidFirePosition(level, above)) {
                        addUnique(result, above);
                    }
                }
            }
        }
        return result;
    }

    private static boolean isValidFirePosition(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        // A spot must itself pass m_60795_. The block below it must fail m_60795_ and must not be
        // f_50083_, the block that is sent as fake fire.
        BlockState state = level.m_8055_(pos);
        if (!state.m_60795_()) {
            return false;
        }

        BlockState below = level.m_8055_(pos.m_7495_());
        return !below.m_60795_() && !below.m_60713_(Blocks.f_50083_);
    }

    private static void addUnique(List<BlockPos> list, BlockPos pos) {
        BlockPos immutable = pos.m_7949_();
        if (!list.contains(immutable)) {
            list.add(immutable);
        }
    }

    private static void sendFakeFires(ServerPlayer player, ActiveFire active) {
        for (BlockPos pos : active.fire) {
            sendFakeFire(player, pos);
        }
    }

    // Fire exists only on this player's client; the world itself is not changed
    private static void sendFakeFire(ServerPlayer player, BlockPos pos) {
        // The update goes only through this player's f_8906_ connection, so other players see
        // nothing.
        player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, Blocks.f_50083_.m_49966_()));
    }

    private static void restoreAll(ServerPlayer player, ActiveFire active) {
        for (BlockPos pos : active.fire) {
            restore(player, pos);
        }
    }

    private static void restore(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Re-sending the level's current state at the position replaces the fake block on the
        // client. Nothing in the world needs undoing.
        player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, level.m_8055_(pos)));
    }

    private static void sync(ServerPlayer player, ActiveFire active, boolean completed, boolean failed) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncExtinguishFirePacket(true, completed, failed, new ArrayList<>(active.fire)));
    }

    /**
     * One task's state: an inclusive box with normalised bounds, the current fire positions, a cap
     * and a tick counter.
     */
    private static final class ActiveFire {
        final String questKey;
        final int minX;
        final int minY;
        final int minZ;
        final int maxX;
        final int maxY;
        final int maxZ;
        final Set<BlockPos> fire = new HashSet<>();
        int maxFireCount = ABSOLUTE_FIRE_CAP;
        int ticks = 0;

        ActiveFire(String questKey, BlockPos first, BlockPos second) {
            // A null key is stored as an empty string.
            this.questKey = questKey == null ? "" : questKey;
            this.minX = Math.min(first.m_123341_(), second.m_123341_());
            this.minZ = Math.min(first.m_123343_(), second.m_123343_());
            this.maxX = Math.max(first.m_123341_(), second.m_123341_());
            this.maxZ = Math.max(first.m_123343_(), second.m_123343_());

            int rawMinY = Math.min(first.m_123342_(), second.m_123342_());
            int rawMaxY = Math.max(first.m_123342_(), second.m_123342_());
            // A flat selection also covers the layer above it
            if (rawMinY == rawMaxY) {
                // Example: two corners both at y 64 give minY 64 and maxY 65.
                this.minY = rawMinY;
                this.maxY = rawMaxY + 1;
            } else {
                this.minY = rawMinY;
                this.maxY = rawMaxY;
            }
        }

        boolean contains(BlockPos pos) {
            // All six bounds are inclusive on both ends.
            return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                    && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                    && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
        }
    }
}
