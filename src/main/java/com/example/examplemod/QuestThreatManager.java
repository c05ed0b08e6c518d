/*
 * Runs a per-player threat quest inside a fixed box of blocks. The player raises a threat
 * percentage by breaking blocks, killing creatures or defeating NPCs inside the box, and at 100
 * percent the listed guard NPCs are sent in. start records the area's block snapshot, places the
 * target NPC at a home spot inside the box and hides the guards, then stores an ActiveThreat in a
 * static map keyed by the player's UUID, which every event handler reads. Defeating all guards
 * makes the target flee, and the tick check completes the quest once the target is gone or outside
 * the box; hurting or defeating the target fails it. Each state change is sent to the player's
 * client as a threat packet, and NPC changes go to nearby clients.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "easynpcs")
public final class QuestThreatManager {
    /**
     * Holds one threat per player UUID, and a second start for the same player first cancels the
     * old one. Insertion order is kept, which only affects the order in which cancelQuest walks
     * the entries.
     */
    private static final Map<UUID, ActiveThreat> ACTIVE = new LinkedHashMap<>();

    /**
     * Dialogue pools used by thresholdLine. Each tier has a Turkish and an English array, and
     * randomLine picks from the one that matches the client language.
     */
    private static final String[] LOW_LINES_TR = new String[]{
            "Bu raconlar bize s\u00F6kmez, ba\u015Fka kap\u0131ya!",
            "Di\u015Flerini g\u00F6sterme bana, \u0131s\u0131racaksan \u0131s\u0131r yoksa \u00E7ekil yolumdan.",
            "Azdan az, \u00E7oktan \u00E7ok gider.",
            "Kurt k\u0131\u015F\u0131n yedi\u011Fi ayaz\u0131 unutmazm\u0131\u015F, ben de seni unutmam."
    };
    private static final String[] LOW_LINES_EN = new String[]{
            "You\u2019re barking up the wrong tree, kid.",
            "I was doing this while you were still in diapers.",
            "Check the local history, son. My name is written in red.",
            "Look at you, playing the big tough guy.",
            "Careful, you might pull a muscle acting that tough.",
            "Who do you think you are, Al Capone?"
    };

    private static final String[] MID_LINES_TR = new String[]{
            "Bak gel otural\u0131m, konu\u015Farak halledilmeyecek \u015Fey yok.",
            "\u00C7oluk \u00E7ocu\u011Fumun r\u0131zk\u0131 i\u00E7in u\u011Fra\u015F\u0131yorum ben, yapma g\u00F6z\u00FCn\u00FC seveyim.",
            "Senin derdin benimle de\u011Fil biliyorum, seni kim doldurduysa yanl\u0131\u015F anlatm\u0131\u015F."
    };
    private static final String[] MID_LINES_EN = new String[]{
            "I have money! Just tell me how much and I'll get it to you.",
            "Please, I\u2019m just doing what I\u2019m told. I don\u2019t want any trouble.",
            "I have a family... people who depend on me. Please.",
            "Look, we don't have to do this. We're all reasonable people here."
    };

    private static final String[] HIGH_LINES_TR = new String[]{
            "Tamam, ne dersen o! A\u011Fz\u0131m\u0131 a\u00E7arsam namerdim, yeter ki b\u0131rak gideyim.",
            "Sen zalim biri de\u011Filsin, g\u00F6zlerinden belli... Nolur b\u0131rak beni.",
            "Al, her \u015Fey senin olsun! Araba, para, anahtarlar... Hepsi senin, yeter ki can\u0131m\u0131 ba\u011F\u0131\u015Fla!",
            "Polis! Kimse yok mu? \u00D6ld\u00FCr\u00FCyorlar beni! \u0130mdat!",
            "Sesimi duyan yok mu?"
    };
    private static final String[] HIGH_LINES_EN = new String[]{
            "Take it all! My watch, my wallet, my car... it's all yours! Just let me live!",
            "Help! Somebody help me! Police!",
            "I\u2019ll do anything! You want names? Information? I\u2019ll tell you everything!",
            "Have a heart, man. My family... they can't lose me."
    };

    private static final String[] PANIC_LINES_TR = new String[]{
            "Biri polisi aras\u0131n art\u0131k!",
            "Abi \u00FCst\u00FCmde ne var ne yok al, b\u0131rak beni art\u0131k!"
    };
    private static final String[] PANIC_LINES_EN = new String[]{
            "Someone call the police already!",
            "Take everything I have on me, just let me go!"
    };

    /**
     * Sent by beginFlee when the last guard falls and the target starts to leave the area.
     */
    private static final String FINAL_LINE_TR = "Tamam yeter, ne istiyorsan\u0131z yap\u0131n; ama unutma, bunun hesab\u0131n\u0131 er ya da ge\u00E7 vereceksiniz!";
    private static final String FINAL_LINE_EN = "Enough! Do what you have to do, but your day of reckoning is coming!";

    private QuestThreatManager() {
    }

    /**
     * Starts a threat quest for the player in the box spanned by pos1 and pos2, which may be given
     * in either corner order. The snapshot is what the area is reset to; a null or empty snapshot
     * makes the current blocks the baseline. The method returns without effect when the player is
     * missing or not in a server level, or when a corner is null.
     */
    public static void start(ServerPlayer player, String questKey, int targetNpcId, String guardNpcIds, BlockPos pos1, BlockPos pos2, List<QuestThreatBlockData> snapshot) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || pos1 == null || pos2 == null) {
            return;
        }

        // Ends any threat this player already has and restores its area, so the map never holds
        // two threats for one player and the old target and guards are released first.
        cancel(player, true, false, false);

        // Falls back to the number before the first dot in the quest key, so "12.bank" targets NPC
        // 12. A key without a leading number gives 0, which findNpcByMattupolisId treats as no
        // NPC.
        int resolvedTargetNpcId = targetNpcId > 0 ? targetNpcId : ownerNpcIdFromQuestKey(questKey);
        ActiveThreat active = new ActiveThreat(questKey, resolvedTargetNpcId, guardNpcIds, pos1, pos2, snapshot);
        if (active.snapshot.isEmpty()) {
            active.snapshot.addAll(captureSnapshot(level, active.minPos(), active.maxPos()));
        }

        // Restore the area to its snapshot before the threat begins.
        restoreSnapshot(level, active.snapshot);

        // The target's home must lie inside the box. If it does not, the target's current position
        // is used when that is inside; otherwise the bottom centre of the box is used.
        SteveNPC target = findNpcByMattupolisId(level, player, active.targetNpcId);
        if (target != null) {
            target.ensureQuestThreatHome();
            double homeX = target.questThreatHomeX();
            double homeY = target.questThreatHomeY();
            double homeZ = target.questThreatHomeZ();

            BlockPos home = BlockPos.m_274561_(homeX, homeY, homeZ);
            if (!active.contains(home)) {
                BlockPos current = target.m_20183_();
                if (active.contains(current)) {
                    homeX = target.m_20185_();
                    homeY = target.m_20186_();
                    homeZ = target.m_20189_();
                } else {
                    // This is the centre of the block span. With minX 10 and maxX 13 the blocks
                    // cover x 10 up to 14, so (10 + 13 + 1) / 2.0 = 12.0. Y is the box floor.
                    homeX = (active.minX + active.maxX + 1) / 2.0D;
                    homeY = active.minY;
                    homeZ = (active.minZ + active.maxZ + 1) / 2.0D;
                }
                target.rememberQuestThreatHome(homeX, homeY, homeZ);
            }

            // Stored so finishTarget can send the target back here even after it has moved away
            // during the flee.
            active.hasTargetHome = true;
            active.targetHomeX = homeX;
            active.targetHomeY = homeY;
            active.targetHomeZ = homeZ;

            target.startQuestThreatTarget(homeX, homeY, homeZ);
            syncNpc(target);
        }
        // Guards exist from the start but stay hidden and idle until the threat reaches 100.
        prepareGuardsForHiddenThreatStart(level, player, active);

        // The threat is put into the map only after setup, so event handlers see no threat while
        // start is still running.
        ACTIVE.put(player.m_20148_(), active);
        sync(player, active, true, false, false, "");
    }

    /**
     * Ends the player's threat, if there is one. restoreWorld resets blocks to the snapshot,
     * successful chooses between a completed and a failed report, and notifyClient decides whether
     * the client is told at all. The entry is removed from ACTIVE first, so a repeated call does
     * nothing.
     */
    public static void cancel(ServerPlayer player, boolean restoreWorld, boolean successful, boolean notifyClient) {
        if (player == null) {
            return;
        }
        ActiveThreat active = ACTIVE.remove(player.m_20148_());
        if (active == null) {
            return;
        }

        // If the player is not in a server level, the blocks, target and guards are left as they
        // are and only the map entry is dropped.
        if (player.m_9236_() instanceof ServerLevel level) {
            if (restoreWorld) {
                restoreSnapshot(level, active.snapshot);
            }
            finishTarget(level, player, active);
            finishGuards(level, player, active);
        }

        if (notifyClient) {
            // A failure carries a localized failure message; a success sends an empty message.
            sync(player, active, false, successful, !successful, successful ? "" : text(player, "G\u00F6rev ba\u015far\u0131s\u0131z", "Quest failed"));
        }
    }

    /**
     * Ends every threat whose quest key matches, comparing keys with spaces removed. No client
     * report is sent and no success is counted.
     */
    public static void cancelQuest(MinecraftServer server, String questKey, boolean restoreWorld) {
        if (server == null || questKey == null || questKey.isBlank()) {
            return;
        }
        String wanted = normalize(questKey);
        // UUIDs are collected first because cancel removes entries from ACTIVE, which would break
        // iteration over that same map.
        List<UUID> found = new ArrayList<>();
        for (Map.Entry<UUID, ActiveThreat> entry : ACTIVE.entrySet()) {
            ActiveThreat active = entry.getValue();
            if (active == null) {
                continue;
            }
            if (normalize(active.questKey).equals(wanted)) {
                found.add(entry.getKey());
            }
        }
        for (UUID uuid : found) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) {
                cancel(player, restoreWorld, false, false);
            } else {
                // An offline player has no level to restore through, so the entry is only dropped
                // and the area keeps its current blocks.
                ACTIVE.remove(uuid);
            }
        }
    }

    /**
     * Records the block id at every position of the inclusive box, so a 3 by 2 by 4 box gives 24
     * entries. Only ids are kept, so block state such as facing is lost. Null arguments give an
     * empty list.
     */
    public static List<QuestThreatBlockData> captureSnapshot(ServerLevel level, BlockPos pos1, BlockPos pos2) {
        List<QuestThreatBlockData> result = new ArrayList<>();
        if (level == null || pos1 == null || pos2 == null) {
            return result;
        }
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            // The position is copied because BlockPos iteration reuses one mutable position
            // object.
            result.add(new QuestThreatBlockData(pos.m_7949_(), id == null ? "minecraft:air" : id.toString()));
        }
        return result;
    }

    /**
     * Writes each recorded block back into the level. Null entries are skipped, and unknown or
     * unparsable ids become air through blockFromId.
     */
    public static void restoreSnapshot(ServerLevel level, List<QuestThreatBlockData> snapshot) {
        if (level == null || snapshot == null || snapshot.isEmpty()) {
            return;
        }
        for (QuestThreatBlockData data : snapshot) {
            if (data == null) {
                continue;
            }
            Block block = blockFromId(data.blockId);
            BlockPos pos = data.toBlockPos();
            // A position that still holds the same block keeps its current state. Otherwise only
            // the block's default state is placed, because the snapshot keeps just the block id.
            // Flag 3 notifies neighbours and sends the change to clients.
            if (level.m_8055_(pos).m_60713_(block)) {
                continue;
            }
            level.m_7731_(pos, block.m_49966_(), 3);
        }
    }

    /**
     * Called when the player defeats a SteveNPC. Defeating the target fails the quest and restores
     * the area. After guards arrive, each defeated listed guard is counted down and the last one
     * starts the flee. Before guards arrive, defeating any other numbered NPC standing in the box
     * adds 20 threat. NPCs without a positive id are ignored.
     */
    public static void onNpcDefeatedByPlayer(SteveNPC npc, ServerPlayer player) {
        if (npc == null || player == null) {
            return;
        }
        ActiveThreat active = ACTIVE.get(player.m_20148_());
        if (active == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        int npcId = npc.getMattupolisNpcId();
        if (npcId <= 0) {
            return;
        }
        if (npcId == active.targetNpcId) {
            cancel(player, true, false, true);
            return;
        }
        // remove returns false for a non-guard or for a guard already counted, so each guard
        // counts once.
        if (active.guardsSpawned && active.remainingGuardIds.remove(npcId)) {
            if (active.remainingGuardIds.isEmpty()) {
                beginFlee(player, level, active);
            } else {
                sync(player, active, true, false, false, text(player, "Kalan koruma: ", "Remaining guards: ") + active.remainingGuardIds.size());
            }
            return;
        }
        // After guards spawn, other NPCs in the box add nothing.
        if (!active.guardsSpawned && active.contains(npc.m_20183_())) {
            addThreat(player, active, 20, "");
        }
    }

    /**
     * Handles a break by the threatened player inside the box. The normal break is cancelled and
     * the block is set to air directly, so nothing drops. Breaks outside the box, by other
     * players, or with no active threat go through unchanged.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ActiveThreat active = ACTIVE.get(player.m_20148_());
        if (active == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!active.contains(pos)) {
            return;
        }

        event.setCanceled(true);
        BlockState state = level.m_8055_(pos);
        // Air adds no threat.
        if (state.m_60795_()) {
            return;
        }

        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        // countedBlocks makes each position count once. A block placed and broken again at the
        // same spot still becomes air but adds nothing.
        if (active.countedBlocks.add(pos.m_7949_())) {
            addThreat(player, active, threatForBlock(active, pos, state), "");
        }
    }

    /**
     * When the threatened player hurts the target, the damage is cancelled and the quest fails at
     * once with the area restored. Damage from non-players or to other NPCs is left alone.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity source = event.getSource().m_7639_() instanceof ServerPlayer player ? player : null;
        if (source == null) {
            return;
        }
        if (event.getEntity() instanceof SteveNPC npc) {
            ActiveThreat active = ACTIVE.get(source.m_20148_());
            if (active == null) {
                return;
            }
            if (npc.getMattupolisNpcId() == active.targetNpcId) {
                event.setCanceled(true);
                cancel((ServerPlayer) source, true, false, true);
            }
        }
    }

    /**
     * Killing a creature inside the box that is neither a player nor a SteveNPC adds 10 threat.
     * SteveNPC defeats are handled by onNpcDefeatedByPlayer instead.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        ActiveThreat active = ACTIVE.get(player.m_20148_());
        if (active == null) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player || entity instanceof SteveNPC) {
            return;
        }
        if (active.contains(entity.m_20183_())) {
            addThreat(player, active, 10, "");
        }
    }

    /**
     * While the target flees, this runs at the end phase on every tenth tick of the player. The
     * quest completes, with the area restored, once the target can't be found or has left the box;
     * otherwise its move order is renewed.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ActiveThreat active = ACTIVE.get(player.m_20148_());
        if (active == null || !active.fleeing || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (player.f_19797_ % 10 != 0) {
            return;
        }
        SteveNPC target = findNpcByMattupolisId(level, player, active.targetNpcId);
        if (target == null) {
            cancel(player, true, true, true);
            return;
        }
        if (!active.contains(target.m_20183_())) {
            cancel(player, true, true, true);
            return;
        }
        moveTargetOutOfArea(player, active, target);
    }

    /**
     * Adds threat, capped at 100, and reports it. Once the threat is at 100 with guards present,
     * more threat is ignored. An empty forcedMessage lets thresholdLine choose a dialogue line.
     * Reaching 100 for the first time spawns the guards, and if none of them can be found the
     * target flees at once instead.
     */
    private static void addThreat(ServerPlayer player, ActiveThreat active, int amount, String forcedMessage) {
        if (player == null || active == null || amount <= 0) {
            return;
        }
        if (active.percent >= 100 && active.guardsSpawned) {
            return;
        }

        int before = active.percent;
        // With 90 percent and a 15-point block the result is 100, not 105.
        active.percent = Math.min(100, active.percent + amount);

        String message = forcedMessage == null ? "" : forcedMessage;
        if (message.isBlank()) {
            message = thresholdLine(player, active, before, active.percent);
        }

        if (active.percent >= 100 && !active.guardsSpawned) {
            spawnGuards(player, active);
            if (active.remainingGuardIds.isEmpty()) {
                beginFlee(player, (ServerLevel) player.m_9236_(), active);
            } else {
                // Replaces any threshold line produced by this same step.
                message = text(player, "Korumalar geldi!", "The guards are here!");
            }
        }

        sync(player, active, true, false, false, message);
    }

    /**
     * Returns at most one line per call: the lowest tier that is still unshown, that after has
     * reached, and that before had not yet passed. From 35 to 55 the 20 tier fires because 35 is
     * below 40, and the 40 tier stays available for a later rise that starts below 60. A tier
     * whose upper bound before has already passed is skipped for good.
     */
    private static String thresholdLine(ServerPlayer player, ActiveThreat active, int before, int after) {
        if (!active.line20Shown && after >= 20 && before < 40) {
            active.line20Shown = true;
            return randomLine(player, LOW_LINES_TR, LOW_LINES_EN);
        }
        if (!active.line40Shown && after >= 40 && before < 60) {
            active.line40Shown = true;
            return randomLine(player, MID_LINES_TR, MID_LINES_EN);
        }
        if (!active.line60Shown && after >= 60 && before < 80) {
            active.line60Shown = true;
            return randomLine(player, HIGH_LINES_TR, HIGH_LINES_EN);
        }
        if (!active.line80Shown && after >= 80 && before < 100) {
            active.line80Shown = true;
            return randomLine(player, PANIC_LINES_TR, PANIC_LINES_EN);
        }
        return "";
    }

    /**
     * Picks uniformly from the array for the player's language; an empty array gives an empty
     * message.
     */
    private static String randomLine(ServerPlayer player, String[] trLines, String[] enLines) {
        String[] lines = prefersTurkish(player) ? trLines : enLines;
        if (lines == null || lines.length == 0) {
            return "";
        }
        return lines[ThreadLocalRandom.current().nextInt(lines.length)];
    }

    private static String text(ServerPlayer player, String tr, String en) {
        return prefersTurkish(player) ? tr : en;
    }

    /**
     * Any language code starting with "tr", such as "tr_tr", selects Turkish. Everything else,
     * including lookup failures, selects English.
     */
    private static boolean prefersTurkish(ServerPlayer player) {
        String language = clientLanguage(player).toLowerCase(java.util.Locale.ROOT);
        return language.startsWith("tr");
    }

    /**
     * Reads the client language through reflection. It tries clientInformation().language() first,
     * then getLanguage(), and falls back to "en_us" when the player is null or neither call yields
     * a value.
     */
    private static String clientLanguage(ServerPlayer player) {
        if (player == null) {
            return "en_us";
        }
        try {
            Object info = player.getClass().getMethod("clientInformation").invoke(player);
            if (info != null) {
                Object language = info.getClass().getMethod("language").invoke(info);
                if (language != null) {
                    return String.valueOf(language);
                }
            }
        } catch (Exception ignored) {
            // Fall back to getLanguage() when clientInformation() is unavailable.
        }
        try {
            Object language = player.getClass().getMethod("getLanguage").invoke(player);
            return language == null ? "en_us" : String.valueOf(language);
        } catch (Exception ignored) {
            return "en_us";
        }
    }

    /**
     * Threat for one broken block: 15 for ids containing "glass" or "pane", 10 to 15 for the
     * listed precious blocks, 7 to 10 for blocks above the box floor, and 5 on the floor itself.
     * The checks run in that order, so a glass block on the floor still scores 15.
     */
    private static int threatForBlock(ActiveThreat active, BlockPos pos, BlockState state) {
        String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
        if (isFragileBlock(id)) {
            return 15;
        }
        if (isValuableBlock(id)) {
            return randomBetween(10, 15);
        }
        if (pos.m_123342_() > active.minY) {
            return randomBetween(7, 10);
        }
        return 5;
    }

    private static boolean isFragileBlock(String id) {
        String safe = id == null ? "" : id.toLowerCase(Locale.ROOT);
        return safe.contains("glass") || safe.contains("pane");
    }

    private static boolean isValuableBlock(String id) {
        String safe = id == null ? "" : id.toLowerCase(Locale.ROOT);
        return safe.contains("diamond_block")
                || safe.contains("gold_block")
                || safe.contains("emerald_block")
                || safe.contains("netherite_block")
                || safe.contains("raw_gold_block");
    }

    /**
     * Both bounds are inclusive, so randomBetween(7, 10) can return 7, 8, 9 or 10.
     */
    private static int randomBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * For each guard that can be found, marks it visible only while a quest is active, clears its
     * targets, stops its navigation and syncs it. Guards that can't be found are skipped.
     */
    private static void prepareGuardsForHiddenThreatStart(ServerLevel level, ServerPlayer player, ActiveThreat active) {
        if (level == null || player == null || active == null) {
            return;
        }
        for (int npcId : active.guardIds) {
            SteveNPC guard = findNpcByMattupolisId(level, player, npcId);
            if (guard == null) {
                continue;
            }
            guard.setVisibleOnlyWhenQuestActive(true);
            guard.m_6710_(null);
            guard.m_6703_(null);
            guard.m_21573_().m_26573_();
            syncNpc(guard);
        }
    }

    /**
     * Rebuilds remainingGuardIds from only the guards that can be found, so only those count
     * toward the flee. The edge index grows only for found guards, so missing guards leave no gaps
     * in the spawn pattern.
     */
    private static void spawnGuards(ServerPlayer player, ActiveThreat active) {
        if (player == null || active == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Set even when no guard is found, which lets addThreat start the flee right away and
        // prevents a second spawn.
        active.guardsSpawned = true;
        active.remainingGuardIds.clear();
        int index = 0;
        for (int npcId : active.guardIds) {
            SteveNPC guard = findNpcByMattupolisId(level, player, npcId);
            if (guard == null) {
                continue;
            }
            active.remainingGuardIds.add(npcId);
            guard.startQuestRescueGuard(player, active.questKey, edgeSpawn(active, index++));
            syncNpc(guard);
        }
    }

    /**
     * Sets the fleeing flag that onPlayerTick checks, calms the target and sends it out of the
     * box. The final line is sent even if the target can't be found, and the next tick check then
     * completes the quest.
     */
    private static void beginFlee(ServerPlayer player, ServerLevel level, ActiveThreat active) {
        if (player == null || level == null || active == null) {
            return;
        }
        active.fleeing = true;
        String message = text(player, FINAL_LINE_TR, FINAL_LINE_EN);
        SteveNPC target = findNpcByMattupolisId(level, player, active.targetNpcId);
        if (target != null) {
            target.m_6710_(null);
            target.m_6703_(null);
            target.m_21573_().m_26573_();
            moveTargetOutOfArea(player, active, target);
        }
        sync(player, active, true, false, false, message);
    }

    /**
     * Sends the target 3.5 blocks past the box edge on the side away from the player, along the
     * axis where the player is farther from the centre; ties pick the X axis. A player at dx ≤ 0
     * sends it to maxX + 4.5, and a player at dx > 0 sends it to minX - 3.5. The other coordinate
     * is clamped to the box span so the target leaves straight out.
     */
    private static void moveTargetOutOfArea(ServerPlayer player, ActiveThreat active, SteveNPC target) {
        if (target == null || active == null || player == null) {
            return;
        }
        double centerX = (active.minX + active.maxX + 1) / 2.0D;
        double centerZ = (active.minZ + active.maxZ + 1) / 2.0D;
        double dx = player.m_20185_() - centerX;
        double dz = player.m_20189_() - centerZ;
        double targetX = target.m_20185_();
        double targetZ = target.m_20189_();

        if (Math.abs(dx) >= Math.abs(dz)) {
            targetX = dx <= 0.0D ? active.maxX + 4.5D : active.minX - 3.5D;
            targetZ = clamp(target.m_20189_(), active.minZ + 0.5D, active.maxZ + 0.5D);
        } else {
            targetZ = dz <= 0.0D ? active.maxZ + 4.5D : active.minZ - 3.5D;
            targetX = clamp(target.m_20185_(), active.minX + 0.5D, active.maxX + 0.5D);
        }
        target.m_21573_().m_26519_(targetX, target.m_20186_(), targetZ, 1.20D);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Spreads guard spawn points around the box at floor height. index mod 4 picks the minZ, maxX,
     * maxZ or minX side, index mod 2 puts the point 1 or 2 blocks outside, and index * 7 mod the
     * side length slides it along the side. With index 1 and depth 5: side 1, offset 2, so x =
     * maxX + 2 and z = minZ + 2.
     */
    private static BlockPos edgeSpawn(ActiveThreat active, int index) {
        int width = Math.max(1, active.maxX - active.minX + 1);
        int depth = Math.max(1, active.maxZ - active.minZ + 1);
        int offset = 1 + Math.floorMod(index, 2);
        int side = Math.floorMod(index, 4);
        int x;
        int z;
        if (side == 0) {
            x = active.minX + Math.floorMod(index * 7, width);
            z = active.minZ - offset;
        } else if (side == 1) {
            x = active.maxX + offset;
            z = active.minZ + Math.floorMod(index * 7, depth);
        } else if (side == 2) {
            x = active.maxX - Math.floorMod(index * 7, width);
            z = active.maxZ + offset;
        } else {
            x = active.minX - offset;
            z = active.maxZ - Math.floorMod(index * 7, depth);
        }
        return new BlockPos(x, active.minY, z);
    }

    /**
     * Sends the target to the remembered home, or finishes it where it stands when start found no
     * target to place.
     */
    private static void finishTarget(ServerLevel level, ServerPlayer player, ActiveThreat active) {
        SteveNPC target = findNpcByMattupolisId(level, player, active.targetNpcId);
        if (target == null) {
            return;
        }
        if (active.hasTargetHome) {
            target.finishQuestThreatTarget(active.targetHomeX, active.targetHomeY, active.targetHomeZ, true);
        } else {
            target.finishQuestThreatTarget(target.m_20185_(), target.m_20186_(), target.m_20189_(), true);
        }
        syncNpc(target);
    }

    /**
     * Releases every guard that can be found, whether or not guards were spawned.
     */
    private static void finishGuards(ServerLevel level, ServerPlayer player, ActiveThreat active) {
        for (int npcId : active.guardIds) {
            SteveNPC guard = findNpcByMattupolisId(level, player, npcId);
            if (guard == null) {
                continue;
            }
            guard.finishQuestRescueGuard(true);
            syncNpc(guard);
        }
    }

    /**
     * Sends the current state to this player only: active flag, completion or failure, percent,
     * guard and flee flags, and a message that is empty when there is no new line to show.
     */
    private static void sync(ServerPlayer player, ActiveThreat active, boolean activeFlag, boolean completed, boolean failed, String message) {
        if (player == null || active == null) {
            return;
        }
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncThreatQuestPacket(activeFlag, completed, failed, active.percent, active.guardsSpawned, active.fleeing, message));
    }

    /**
     * Sends two packets, extra settings and NPC data, to the NPC itself and to every client
     * tracking it.
     */
    private static void syncNpc(SteveNPC npc) {
        if (npc == null) {
            return;
        }
        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                SyncNpcExtraSettingsPacket.fromNpc(npc));
        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                SyncNPCDataPacket.fromNpc(npc));
    }

    /**
     * Looks the NPC up through QuestRewards first. If that fails and a player is given, it scans
     * SteveNPCs within 2048 blocks of the player's bounding box and returns the first match. Ids
     * of zero or less give null.
     */
    private static SteveNPC findNpcByMattupolisId(ServerLevel level, ServerPlayer player, int npcId) {
        if (level == null || npcId <= 0) {
            return null;
        }
        SteveNPC direct = QuestRewards.findNpcByMattupolisId(level, npcId);
        if (direct != null) {
            return direct;
        }
        if (player == null) {
            return null;
        }
        AABB box = player.m_20191_().m_82400_(2048.0D);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, box)) {
            if (npc.getMattupolisNpcId() == npcId) {
                return npc;
            }
        }
        return null;
    }

    /**
     * An unparsable id, or one that resolves to no block, gives air.
     */
    private static Block blockFromId(String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw == null ? "" : raw);
        if (id == null) {
            return Blocks.f_50016_;
        }
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        return block == null ? Blocks.f_50016_ : block;
    }

    /**
     * Parses the digits before the first dot. "12.bank" gives 12, while ".bank", "bank" and
     * "x.bank" give 0.
     */
    private static int ownerNpcIdFromQuestKey(String questKey) {
        String key = normalize(questKey);
        int dot = key.indexOf('.');
        if (dot <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(key.substring(0, dot));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Removes every space, not only the outer ones, so "12. bank" and "12.bank" compare equal.
     */
    private static String normalize(String questKey) {
        return questKey == null ? "" : questKey.replace(" ", "").trim();
    }

    /**
     * Builds the corner component by component. For (5, 2, 9) and (1, 7, 3), min gives (1, 2, 3)
     * and max gives (5, 7, 9).
     */
    private static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()));
    }

    private static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    /**
     * State of one player's threat. Bounds are inclusive block coordinates, and percent only
     * rises, capped at 100.
     */
    private static final class ActiveThreat {
        final String questKey;
        final int targetNpcId;
        final int minX;
        final int minY;
        final int minZ;
        final int maxX;
        final int maxY;
        final int maxZ;
        final List<QuestThreatBlockData> snapshot = new ArrayList<>();
        /**
         * Positions already scored by onBlockBreak.
         */
        final Set<BlockPos> countedBlocks = new HashSet<>();
        final List<Integer> guardIds;
        /**
         * Guards still to be defeated; filled only by spawnGuards.
         */
        final Set<Integer> remainingGuardIds = new HashSet<>();
        int percent = 0;
        /**
         * Flags that let each dialogue tier appear at most once per threat.
         */
        boolean line20Shown = false;
        boolean line40Shown = false;
        boolean line60Shown = false;
        boolean line80Shown = false;
        boolean guardsSpawned = false;
        boolean fleeing = false;
        boolean hasTargetHome = false;
        double targetHomeX;
        double targetHomeY;
        double targetHomeZ;

        ActiveThreat(String questKey, int targetNpcId, String guardNpcIds, BlockPos pos1, BlockPos pos2, List<QuestThreatBlockData> snapshot) {
            this.questKey = questKey == null ? "" : questKey;
            this.targetNpcId = targetNpcId;
            this.minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
            this.minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
            this.minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
            this.maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
            this.maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
            this.maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
            // Entries are rebuilt as new objects, so later changes to the caller's list don't
            // reach this threat.
            if (snapshot != null) {
                for (QuestThreatBlockData data : snapshot) {
                    if (data != null) {
                        this.snapshot.add(new QuestThreatBlockData(data.toBlockPos(), data.blockId));
                    }
                }
            }
            this.guardIds = StartRescueQuestPacket.parseNpcIds(guardNpcIds);
        }

        /**
         * Bounds are inclusive on all sides. A box from (0, 0, 0) to (2, 1, 2) contains x = 2 but
         * not x = 3.
         */
        boolean contains(BlockPos pos) {
            if (pos == null) {
                return false;
            }
            return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                    && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                    && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
        }

        BlockPos minPos() {
            return new BlockPos(minX, minY, minZ);
        }

        BlockPos maxPos() {
            return new BlockPos(maxX, maxY, maxZ);
        }
    }
}
