/*
 * Runs per-player robbery quests: the real blocks at configured positions can be cleared from the
 * world, while each robbing player is sent client-only copies, and left-clicking one gives its
 * loot item instead of breaking it. ACTIVE maps each player's UUID to an ActiveRobbery holding the
 * position-keyed blocks, the collected positions and the guard ids; start, the click and tick
 * handlers, complete, completeTeam and cancelQuest all read or change it. Guards are prepared when
 * a robbery starts, set on the player at the first collected block, and restored by cancel.
 * Completion takes the loot back out of inventories and cancels with a resync of the real blocks.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "easynpcs")
public final class QuestRobberyManager {

    /**
     * Insertion-ordered, with at most one robbery per player, because start cancels any earlier
     * entry for the same UUID before adding the new one.
     */
    private static final Map<UUID, ActiveRobbery> ACTIVE = new LinkedHashMap<>();

    /**
     * UUIDs whose noPhysics flag was switched on here, so that switching it off never clears a
     * flag that something else set.
     */
    private static final Set<UUID> ROBBERY_NO_PHYSICS = new HashSet<>();

    private QuestRobberyManager() {}

    /**
     * Writes air at each configured position in the real server world; null entries and positions
     * that are already air are skipped.
     */
    public static void hideConfiguredBlocks(ServerLevel level, List<QuestRobberyBlockData> blocks) {
        if (level == null || blocks == null || blocks.isEmpty()) return;

        for (QuestRobberyBlockData data : blocks) {
            if (data == null) continue;
            BlockPos pos = data.toBlockPos();

            if (level.m_8055_(pos).m_60795_()) continue;

            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Writes each configured block back at its position; an id that blockFromId cannot resolve
     * comes back as air and is skipped, leaving that position as it is.
     */
    public static void restoreConfiguredBlocks(ServerLevel level, List<QuestRobberyBlockData> blocks) {
        if (level == null || blocks == null || blocks.isEmpty()) return;

        for (QuestRobberyBlockData data : blocks) {
            if (data == null) continue;

            Block block = blockFromId(data.blockId);
            if (block == Blocks.f_50016_) continue;

            level.m_7731_(data.toBlockPos(), block.m_49966_(), 3);
        }
    }


    /**
     * Any earlier robbery of this player is cancelled first without a block resync; if the new
     * list yields no positions, the player is left with no active robbery at all.
     */
    public static void start(ServerPlayer player, String questKey, List<QuestRobberyBlockData> blocks, String guardNpcIds) {
        if (player == null) return;

        cancel(player, false);

        ActiveRobbery active = new ActiveRobbery(questKey, blocks, guardNpcIds);
        if (active.blocks.isEmpty()) return;

        ACTIVE.put(player.m_20148_(), active);
        // Guards are prepared before the fake blocks are sent, but they are only set on the player
        // later, at the first collected block.
        prepareRobberyGuards(player, active);

        for (QuestRobberyBlockData data : active.blocks.values()) {
            sendFakeBlock(player, data);
        }
    }

    /**
     * Clears the noPhysics flag set here even when no robbery is active. With restoreWorldState,
     * each position is resent with the server's actual block state, replacing the fake block or
     * the air shown after collection.
     */
    public static void cancel(ServerPlayer player, boolean restoreWorldState) {
        if (player == null) return;

        ActiveRobbery active = ACTIVE.remove(player.m_20148_());
        setRobberyNoPhysics(player, false);

        if (active != null) {
            restoreRobberyGuards(player, active);
        }

        if (active != null && restoreWorldState) {
            for (QuestRobberyBlockData data : active.blocks.values()) {
                BlockPos pos = data.toBlockPos();
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, player.m_9236_().m_8055_(pos)));
            }
        }
    }

    /**
     * Succeeds only when the robbery key matches after normalize and every position was collected;
     * then one item count per block (at least 1, so a count of 0 removes one) is taken from the
     * inventory, with no check that enough was there, and the robbery is cancelled with a resync.
     */
    public static boolean complete(ServerPlayer player, String questKey) {
        if (player == null) return false;

        ActiveRobbery active = ACTIVE.get(player.m_20148_());
        if (active == null || !normalize(active.questKey).equals(normalize(questKey))) return false;
        if (!active.allCollected()) return false;

        for (QuestRobberyBlockData data : active.blocks.values()) {
            removeItems(player, data.itemId, Math.max(1, data.count));
        }

        cancel(player, true);
        return true;
    }

    /**
     * Members whose robbery matches the key pool their required and collected positions, and the
     * pooled collected set must cover the pooled required set. Example: A needs P1 and P2 and
     * collected P1, B collected P2, so the team passes. Each member then loses only the items for
     * blocks they collected themselves. If no member matches, required stays empty and the captain
     * gets the missing-blocks message.
     */
    public static boolean completeTeam(ServerPlayer captain, String questKey, List<ServerPlayer> members) {
        if (captain == null || members == null || members.isEmpty()) return false;

        String normalized = normalize(questKey);
        Map<BlockPos, QuestRobberyBlockData> required = new LinkedHashMap<>();
        Map<ServerPlayer, ActiveRobbery> memberStates = new LinkedHashMap<>();
        Set<BlockPos> collectedUnion = new HashSet<>();

        for (ServerPlayer member : members) {
            if (member == null) continue;
            ActiveRobbery active = ACTIVE.get(member.m_20148_());
            if (active == null || !normalize(active.questKey).equals(normalized)) continue;

            memberStates.put(member, active);
            required.putAll(active.blocks);
            collectedUnion.addAll(active.collected);
        }

        if (required.isEmpty() || !collectedUnion.containsAll(required.keySet())) {
            captain.m_5661_(Component.m_237115_("gui.examplemod.robbery.team_missing_blocks"), true);
            return false;
        }

        for (Map.Entry<ServerPlayer, ActiveRobbery> entry : memberStates.entrySet()) {
            ServerPlayer member = entry.getKey();
            ActiveRobbery active = entry.getValue();

            for (BlockPos pos : active.collected) {
                QuestRobberyBlockData data = active.blocks.get(pos);
                if (data != null) removeItems(member, data.itemId, Math.max(1, data.count));
            }

            cancel(member, true);
        }

        return true;
    }

    /**
     * UUIDs are gathered first because cancel removes from ACTIVE, which would break iteration
     * over that same map. Players who are not online lose their entry and noPhysics record
     * directly, with no guard restore and no packets.
     */
    public static void cancelQuest(net.minecraft.server.MinecraftServer server, String questKey, boolean restoreWorldState) {
        if (server == null || questKey == null || questKey.isBlank()) return;

        String normalized = normalize(questKey);
        List<UUID> toCancel = new ArrayList<>();

        for (Map.Entry<UUID, ActiveRobbery> entry : ACTIVE.entrySet()) {
            ActiveRobbery active = entry.getValue();
            if (active == null || !normalize(active.questKey).equals(normalized)) continue;
            toCancel.add(entry.getKey());
        }

        for (UUID uuid : toCancel) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) cancel(player, restoreWorldState);
            else {
                ACTIVE.remove(uuid);
                ROBBERY_NO_PHYSICS.remove(uuid);
            }
        }
    }

    /**
     * At the end of each server player tick, collision is switched off while the player touches
     * the area around any collected position and switched back on otherwise.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

        ActiveRobbery active = ACTIVE.get(player.m_20148_());
        if (active == null || active.collected.isEmpty()) {
            setRobberyNoPhysics(player, false);
            return;
        }

        boolean shouldPass = shouldIgnoreRobberyCollision(player, active);
        setRobberyNoPhysics(player, shouldPass);
    }

    private static boolean shouldIgnoreRobberyCollision(ServerPlayer player, ActiveRobbery active) {
        if (player == null || active == null || active.collected.isEmpty()) return false;

        AABB playerBox = player.m_20191_().m_82377_(0.08D, 0.05D, 0.08D);
        for (BlockPos pos : active.collected) {
            if (pos == null) continue;

            // Example: a collected block at x 10 spans 10 to 11, so this box reaches 9.25 to 11.75
            // in x and z and 0.2 beyond the block in y; the player's box was already widened by
            // 0.08 sideways and 0.05 vertically.
            AABB softPassBox = new AABB(pos).m_82377_(0.75D, 0.20D, 0.75D);
            if (softPassBox.m_82381_(playerBox)) return true;
        }

        return false;
    }

    private static void setRobberyNoPhysics(ServerPlayer player, boolean enabled) {
        if (player == null) return;

        UUID uuid = player.m_20148_();
        if (enabled) {
            ROBBERY_NO_PHYSICS.add(uuid);

            player.f_19794_ = true;
        } else if (ROBBERY_NO_PHYSICS.remove(uuid)) {
            player.f_19794_ = false;
        }
    }

    /**
     * Only server-side clicks on a registered position of the clicker's own robbery are handled;
     * the event is cancelled even for positions already collected, so this click never mines the
     * real block there.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getLevel().m_5776_()) return;

        ActiveRobbery active = ACTIVE.get(player.m_20148_());
        if (active == null) return;

        BlockPos clickedPos = event.getPos();
        QuestRobberyBlockData data = active.blocks.get(clickedPos);
        if (data == null) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (active.collected.contains(clickedPos)) return;

        ItemStack stack = toStack(data);
        if (!stack.m_41619_()) {
            // A copy is handed to the inventory; if the inventory does not take it, the copy is
            // dropped at the player instead.
            ItemStack loot = stack.m_41777_();
            if (!player.m_150109_().m_36054_(loot)) {
                player.m_36176_(loot, false);
            }
        }

        active.collected.add(clickedPos);

        // guardsActivated makes the first collected block the only one that sets guards on the
        // player.
        if (!active.guardsActivated) {
            active.guardsActivated = true;
            activateRobberyGuards(player, active);
        }

        // Collision goes off at once; the next tick rechecks it against the pass boxes.
        setRobberyNoPhysics(player, true);

        // The client is shown air at the position and then told the collected and total counts.
        player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(clickedPos, Blocks.f_50016_.m_49966_()));
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new RobberyBlockCollectedPacket(clickedPos, active.collected.size(), active.blocks.size()));
    }

    // Shows the block to this player only; the server world stays unchanged.
    private static void sendFakeBlock(ServerPlayer player, QuestRobberyBlockData data) {
        // Ids that resolve to air send nothing, so the client keeps what it currently shows there.
        Block block = blockFromId(data.blockId);
        if (block == Blocks.f_50016_) return;

        player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(data.toBlockPos(), block.m_49966_()));
    }

    /**
     * Gives the empty stack for a missing, blank or unparsable id, otherwise a stack of at least
     * one item.
     */
    private static ItemStack toStack(QuestRobberyBlockData data) {
        if (data == null || data.itemId == null || data.itemId.isBlank()) return ItemStack.f_41583_;

        ResourceLocation id = ResourceLocation.m_135820_(data.itemId);
        if (id == null) return ItemStack.f_41583_;

        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) return ItemStack.f_41583_;

        return new ItemStack(item, Math.max(1, data.count));
    }

    /**
     * Falls back to air, which every caller here treats as a signal to skip the entry.
     */
    private static Block blockFromId(String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw == null ? "" : raw);
        if (id == null) return Blocks.f_50016_;

        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        return block == null ? Blocks.f_50016_ : block;
    }

    /**
     * Walks slots in order, shrinking matching stacks until count is taken; with count 5 and
     * stacks of 3 then 4 it takes 3, then 2. Any shortfall is ignored.
     */
    private static void removeItems(ServerPlayer player, String itemId, int count) {
        if (player == null || itemId == null || itemId.isBlank() || count <= 0) return;

        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) return;

        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) return;

        Inventory inv = player.m_150109_();
        int remaining = count;

        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_() || !stack.m_150930_(item)) continue;

            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            inv.m_6596_();
        }
    }

    /**
     * Only guards found near the player now go into preparedGuardIds, which limits what restore
     * touches; each is healed to full health, loses its target and last attacker, stops moving and
     * is synced.
     */
    private static void prepareRobberyGuards(ServerPlayer player, ActiveRobbery active) {
        if (player == null || active == null || active.guardNpcIds == null || active.guardNpcIds.isBlank()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        for (int id : StartRescueQuestPacket.parseNpcIds(active.guardNpcIds)) {
            SteveNPC guard = findNpc(level, player, id);
            if (guard == null) continue;

            active.preparedGuardIds.add(id);
            guard.setVisibleOnlyWhenQuestActive(true);
            guard.m_21153_(guard.m_21233_());
            guard.m_6710_(null);
            guard.m_6703_(null);
            guard.m_21573_().m_26573_();
            syncNpc(guard);
        }
    }

    /**
     * Runs on every cancel of an active robbery, whether or not the guards were ever activated.
     */
    private static void restoreRobberyGuards(ServerPlayer player, ActiveRobbery active) {
        if (player == null || active == null) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        for (int id : active.preparedGuardIds) {
            SteveNPC guard = findNpc(level, player, id);
            if (guard == null) continue;

            guard.finishQuestRescueGuard(true);
            syncNpc(guard);
        }
    }

    /**
     * Reparses the id string instead of using preparedGuardIds, so a guard not found at start but
     * in range now is also set on the player.
     */
    private static void activateRobberyGuards(ServerPlayer player, ActiveRobbery active) {
        if (player == null || active == null || active.guardNpcIds == null || active.guardNpcIds.isBlank()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        for (int id : StartRescueQuestPacket.parseNpcIds(active.guardNpcIds)) {
            SteveNPC guard = findNpc(level, player, id);
            if (guard == null) continue;

            guard.startQuestRescueGuard(player, active.questKey);
            syncNpc(guard);
        }
    }

    /**
     * Ids of zero or below never match. With a player, the search covers 512 blocks around their
     * box; without one, it covers the full horizontal world bounds over the whole build height.
     * The first NPC with the id is returned.
     */
    private static SteveNPC findNpc(ServerLevel level, ServerPlayer player, int id) {
        if (level == null || id <= 0) return null;

        AABB box = player == null
                ? new AABB(-30_000_000, level.m_141937_(), -30_000_000, 30_000_000, level.m_151558_(), 30_000_000)
                : player.m_20191_().m_82400_(512.0D);

        for (SteveNPC npc : level.m_45976_(SteveNPC.class, box)) {
            if (npc.getMattupolisNpcId() == id) return npc;
        }

        return null;
    }

    /**
     * Both the extra settings and the NPC data go to every client tracking the NPC.
     */
    private static void syncNpc(SteveNPC npc) {
        if (npc == null) return;

        PacketHandler.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                SyncNpcExtraSettingsPacket.fromNpc(npc)
        );

        PacketHandler.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                SyncNPCDataPacket.fromNpc(npc)
        );
    }

    /**
     * Removes every space, so Bank Job and BankJob compare equal; a null key compares like the
     * empty key.
     */
    private static String normalize(String key) {
        return key == null ? "" : key.replace(" ", "").trim();
    }

    /**
     * Per-player robbery state; blocks are keyed by position, so a duplicated position keeps the
     * later entry.
     */
    private static final class ActiveRobbery {
        final String questKey;
        final Map<BlockPos, QuestRobberyBlockData> blocks = new LinkedHashMap<>();
        final Set<BlockPos> collected = new HashSet<>();
        final String guardNpcIds;
        final Set<Integer> preparedGuardIds = new HashSet<>();
        boolean guardsActivated = false;

        ActiveRobbery(String questKey, List<QuestRobberyBlockData> list, String guardNpcIds) {
            this.questKey = questKey == null ? "" : questKey;
            this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
            if (list != null) {
                for (QuestRobberyBlockData data : list) {
                    if (data != null) blocks.put(data.toBlockPos(), data);
                }
            }
        }

        /**
         * False when there are no blocks, so an empty robbery never counts as done.
         */
        boolean allCollected() {
            return !blocks.isEmpty() && collected.containsAll(blocks.keySet());
        }
    }
}
