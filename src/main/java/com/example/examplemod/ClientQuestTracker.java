/*
 * Tracks the one quest the local client is running, held in static fields, and drives it one
 * objective at a time. A quest starts through start or startFromTeam, which reset state and run
 * the quest-level objective. Each finish then walks activeQuest.steps in order until none remain,
 * and complete records the result. tick, interaction hooks such as tryDeliverItemsTo, and server
 * sync calls such as syncThreat move objectives forward or fail them, sending packets through
 * PacketHandler. Completion and reward counts outlive the quest, and render draws the objective
 * panel plus a cancel box whose bounds mouseClicked reads.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ClientQuestTracker {
    /**
     * Null when no quest runs. Nearly every query and hook returns early on null, so clear()
     * setting it to null is what ends a quest for all of them.
     */
    private static NpcQuest activeQuest;
    /**
     * -1 while the quest-level objective runs. nextStep raises it before each step, so 0 is the
     * first entry of activeQuest.steps. finalFollowPoint and StartFollowQuestPacket both read it.
     */
    private static int activeStepIndex = -1;
    /**
     * Trimmed type string of the current objective, such as "kill" or "rescue". A null or blank
     * type becomes "finish" through safeObjectiveType, and most hooks compare against this before
     * acting.
     */
    private static String activeObjectiveType = "";
    private static int activeTargetNpcId = 0;
    /**
     * Set once the kill target has been seen alive. tick finishes a kill only after this is true,
     * so a target that was never seen nearby can't finish the objective.
     */
    private static boolean activeTargetSeenAlive = false;
    private static String activeEndText = "";
    /**
     * Key shared with the server packets, normally "<npc id>.<quest id>" (npc 12 and quest 5 give
     * "12.5"), or just the quest id when there is no NPC. activeQuestOwnerNpcId reads the owner
     * back from the part before the dot.
     */
    private static String activeQuestKey = "";
    /**
     * Entity id, from m_19879_, of the NPC that gave the quest; 0 when started without one.
     * Packets carry it, and isQuestOwnerNpc matches it first.
     */
    private static int activeQuestNpcEntityId = 0;
    private static int activeFollowTargetNpcId = 0;
    /**
     * False until the player first gets within 3.0 of the follow target. tickFollowQuest sends
     * StartFollowQuestPacket once, on that change.
     */
    private static boolean activeFollowStarted = false;
    private static final List<QuestRobberyBlockData> activeRobberyBlocks = new ArrayList<>();
    private static final Set<BlockPos> activeRobberyCollected = new HashSet<>();
    /**
     * Highest block total seen, from the start list size or from the server's collected callbacks.
     * The status line and the return icon read it, and the status line falls back to the block
     * list size when it is 0.
     */
    private static int activeRobberyTotal = 0;
    private static final Set<BlockPos> activeFirePositions = new HashSet<>();
    private static int activeRescueTargetNpcId = 0;
    private static boolean activeRescueStarted = false;
    private static BlockPos activeRescueStartPos = null;
    private static BlockPos activeRescueDeliverPos = null;
    private static String activeRescueNpcName = "";
    /**
     * Guard ids kept as a raw string and read through StartRescueQuestPacket.parseNpcIds. The same
     * raw string is sent back in FinishRescueQuestPacket.
     */
    private static String activeRescueGuardNpcIds = "";
    /**
     * Ticks left before the next left-behind message. It counts down only while the rescued NPC is
     * more than 5.0 away, and at 0 the next such tick shows the message.
     */
    private static int rescueWaitMessageCooldown = 0;
    /**
     * Threat progress from 0 to 100, clamped in syncThreat and shown in the status line.
     */
    private static int activeThreatPercent = 0;
    private static int activeThreatTargetNpcId = 0;
    private static String activeThreatGuardNpcIds = "";
    /**
     * Threat guards count as guards for icons and relevance only after syncThreat reports them
     * spawned.
     */
    private static boolean activeThreatGuardsSpawned = false;
    private static boolean activeThreatFleeing = false;
    private static int activeKidnapTargetNpcId = 0;
    private static String activeKidnapGuardNpcIds = "";
    /**
     * Chooses the kidnap status target: the start position before the server reports the NPC
     * handcuffed, and the delivery position after.
     */
    private static boolean activeKidnapHandcuffed = false;
    private static BlockPos activeKidnapStartPos = null;
    private static BlockPos activeKidnapDeliverPos = null;
    private static int activeLocateTargetNpcId = 0;
    private static int activeTalkTargetNpcId = 0;
    private static int activeDeliverTargetNpcId = 0;
    private static final List<RewardStackData> activeDeliveryItems = new ArrayList<>();
    private static int activeBringBackPickupNpcId = 0;
    private static int activeBringBackDeliverNpcId = 0;
    /**
     * Bring-back runs in two phases. This is false while the player must visit the pickup NPC, and
     * true after markBringBackItemsTaken, when the delivery NPC takes over.
     */
    private static boolean activeBringBackPickedUp = false;
    /**
     * When true, the pickup NPC opens BringBackExchangeScreen, where activeBringBackExchangeItems
     * are paid for activeBringBackItems, instead of sending TakeBringBackItemsPacket.
     */
    private static boolean activeBringBackExchange = false;
    private static final List<RewardStackData> activeBringBackItems = new ArrayList<>();
    private static final List<RewardStackData> activeBringBackExchangeItems = new ArrayList<>();
    private static int followWaitMessageCooldown = 0;
    /**
     * The flash pairs keep the panel on screen after a quest ends. complete sets 60 ticks and
     * failActiveQuest sets 70, tick counts them down, and hasActiveQuest stays true while either
     * flag is set.
     */
    private static boolean completedFlash = false;
    private static int completedFlashTicks = 0;
    private static boolean failedFlash = false;
    private static int failedFlashTicks = 0;
    /**
     * Normalized keys of every finished quest, holding both the NPC-scoped key and the bare quest
     * id. These collections persist across quests; this class only ever adds to them.
     */
    private static final Set<String> COMPLETED_QUESTS = new HashSet<>();
    /**
     * Number of times each key was completed. CLAIMED_REWARD_COUNTS holds the completion count at
     * the last claim, and a reward is claimable while the first count is larger.
     */
    private static final Map<String, Integer> COMPLETED_QUEST_COUNTS = new HashMap<>();
    private static final Map<String, Integer> CLAIMED_REWARD_COUNTS = new HashMap<>();
    /**
     * Leader of a team quest, or null for a solo quest. Only startFromTeam sets it, after start
     * has reset it to null.
     */
    private static UUID activeTeamLeaderUuid = null;

    /**
     * Screen bounds of the cancel box, written by each render and read by mouseClicked. They stay
     * 0 until the first render.
     */
    private static int cancelX1;
    private static int cancelY1;
    private static int cancelX2;
    private static int cancelY2;

    private ClientQuestTracker() {
    }

    /**
     * Starts with no NPC, so the key is the bare quest id and no NPC safety packet is sent.
     */
    public static void start(NpcQuest quest) {
        start(quest, null);
    }

    public static void startFromTeam(NpcQuest quest, SteveNPC npc, String questKey) {
        startFromTeam(quest, npc, questKey, null);
    }

    /**
     * Calls start first, which resets activeQuestKey and activeTeamLeaderUuid, and then overrides
     * both; reversing the order would lose them. Packets sent inside start still carry the locally
     * built key. A null or blank questKey keeps the built key. Spaces are removed, so " 12 .5"
     * becomes "12.5".
     */
    public static void startFromTeam(NpcQuest quest, SteveNPC npc, String questKey, UUID leaderUuid) {
        start(quest, npc);
        if (questKey != null && !questKey.replace(" ", "").trim().isEmpty()) {
            activeQuestKey = questKey.replace(" ", "").trim();
        }
        activeTeamLeaderUuid = leaderUuid;
    }

    /**
     * Resets every per-quest field before any packet or toast, because the packets read
     * activeQuestKey and activeQuestNpcEntityId. quest must be non-null, since its name and flags
     * are read directly. beginObjective runs last and may end the quest at once when the
     * quest-level type is "finish" or "finish_teleport".
     */
    public static void start(NpcQuest quest, SteveNPC npc) {
        activeQuest = quest;
        activeQuestKey = buildQuestKey(npc, quest);
        activeQuestNpcEntityId = npc == null ? 0 : npc.m_19879_();
        activeTeamLeaderUuid = null;
        activeStepIndex = -1;
        activeObjectiveType = "";
        activeTargetNpcId = 0;
        activeTargetSeenAlive = false;
        activeEndText = "";
        activeFollowTargetNpcId = 0;
        activeFollowStarted = false;
        clearSimpleObjectiveState();
        clearRescueState(false);
        clearThreatState(false);
        clearKidnapState(false);
        followWaitMessageCooldown = 0;
        clearRobberyState(false);
        completedFlash = false;
        failedFlash = false;
        failedFlashTicks = 0;
        QuestToastOverlay.show(quest.name, displayQuestDescription(quest));
        if (activeQuestNpcEntityId > 0) {
            PacketHandler.INSTANCE.sendToServer(new EnsureQuestNpcSafetyPacket(activeQuestNpcEntityId, quest.id));
        }
        // Quest items are claimed once, here at start. The deliver_items branch of beginObjective
        // skips its own claim when hasQuestItems is set. The packet is sent even with entity id 0.
        if (quest.hasQuestItems) {
            PacketHandler.INSTANCE.sendToServer(new ClaimQuestItemsPacket(activeQuestNpcEntityId, quest.id, activeQuestKey));
        }
        beginObjective(quest);
    }

    /**
     * Matches only the current kill target. activeTargetNpcId is set only by the kill branch and
     * is 0 otherwise, so this is false for every other objective.
     */
    public static boolean isTarget(SteveNPC npc) {
        return npc != null && activeTargetNpcId > 0 && npc.getMattupolisNpcId() == activeTargetNpcId;
    }

    /**
     * Uses the follow id chosen by beginObjective, which may be the plain target id when no
     * separate follow id was given.
     */
    public static boolean isFollowQuestTarget(SteveNPC npc) {
        return npc != null && activeQuest != null && activeFollowTargetNpcId > 0 && npc.getMattupolisNpcId() == activeFollowTargetNpcId;
    }

    /**
     * Order matters here. The kill target finishes the objective first, then kidnap guards are
     * exempt, and only after that can a defeat fail the quest. Ids of 0 or below are ignored.
     */
    public static void onNpcDefeated(int npcId) {
        if (npcId <= 0 || activeQuest == null) {
            return;
        }

        if (activeTargetNpcId == npcId && "kill".equals(activeObjectiveType)) {
            activeTargetSeenAlive = true;
            finishCurrentObjective();
            return;
        }

        if ("kidnap".equals(activeObjectiveType) && isActiveKidnapGuardNpcId(npcId)) {
            return;
        }

        // Any NPC from collectFailureSensitiveNpcIds, such as the quest owner or the target of a
        // later step, fails the whole quest with a server reset.
        if (isFailureNpcForActiveQuest(npcId)) {
            failActiveQuest();
        }
    }

    /**
     * NPCs not flagged as visible only during quests always show. Flagged ones show only while
     * they are relevant to the running quest, and a null NPC counts as visible.
     */
    public static boolean shouldShowQuestVisibleNpc(SteveNPC npc) {
        if (npc == null || !npc.isVisibleOnlyWhenQuestActive()) {
            return true;
        }

        return isNpcRelevantToActiveQuest(npc);
    }

    public static boolean isNpcRelevantToActiveQuest(SteveNPC npc) {
        if (npc == null) {
            return false;
        }

        return isNpcIdRelevantToActiveQuest(npc.getMattupolisNpcId());
    }

    /**
     * Checks, in turn, every id the current objective uses, the quest-level ids, active guard ids,
     * configured guard lists on the quest and its steps, the owner prefix of the key, and each
     * step's target, teleport and delivery NPC. An NPC needed by any later step therefore counts
     * too.
     */
    public static boolean isNpcIdRelevantToActiveQuest(int npcId) {
        if (activeQuest == null || npcId <= 0) {
            return false;
        }

        if (activeTargetNpcId == npcId
                || activeFollowTargetNpcId == npcId
                || activeRescueTargetNpcId == npcId
                || activeThreatTargetNpcId == npcId
                || activeKidnapTargetNpcId == npcId
                || activeLocateTargetNpcId == npcId
                || activeTalkTargetNpcId == npcId
                || activeDeliverTargetNpcId == npcId
                || activeBringBackPickupNpcId == npcId
                || activeBringBackDeliverNpcId == npcId
                || activeQuest.targetNpcId == npcId
                || activeQuest.followTargetNpcId == npcId
                || activeQuest.teleportNpcId == npcId
                || activeQuest.bringBackDeliverNpcId == npcId) {
            return true;
        }

        if (isActiveRescueGuardNpcId(npcId) || isActiveThreatGuardNpcId(npcId) || isActiveKidnapGuardNpcId(npcId)) {
            return true;
        }

        if (activeQuest != null) {
            if (containsConfiguredGuardId(activeQuest.rescueGuardNpcIds, npcId)) {
                return true;
            }

            if (activeQuest.steps != null) {
                for (NpcQuestStep step : activeQuest.steps) {
                    if (step != null && containsConfiguredGuardId(step.rescueGuardNpcIds, npcId)) {
                        return true;
                    }
                }
            }
        }

        // The dot keeps ids from matching by prefix alone: with key "12.5", npc 12 matches "12."
        // but npc 1 does not.
        if (normalizeQuestKey(activeQuestKey).startsWith(npcId + ".")) {
            return true;
        }

        if (activeQuest.steps != null) {
            for (NpcQuestStep step : activeQuest.steps) {
                if (step != null && (step.targetNpcId == npcId || step.teleportNpcId == npcId || step.bringBackDeliverNpcId == npcId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isActiveRescueGuard(SteveNPC npc) {
        return npc != null && isActiveRescueGuardNpcId(npc.getMattupolisNpcId());
    }

    public static boolean isActiveThreatGuard(SteveNPC npc) {
        return npc != null && isActiveThreatGuardNpcId(npc.getMattupolisNpcId());
    }

    public static boolean isActiveKidnapGuard(SteveNPC npc) {
        return npc != null && isActiveKidnapGuardNpcId(npc.getMattupolisNpcId());
    }

    /**
     * The three guard checks gate differently. Rescue also needs a target id above 0, threat needs
     * the guards reported spawned, and kidnap needs only the objective type. All three parse their
     * id string again on each call.
     */
    private static boolean isActiveRescueGuardNpcId(int npcId) {
        if (activeQuest == null || npcId <= 0 || activeRescueTargetNpcId <= 0 || !"rescue".equals(activeObjectiveType)) {
            return false;
        }

        for (int id : StartRescueQuestPacket.parseNpcIds(activeRescueGuardNpcIds)) {
            if (id == npcId) {
                return true;
            }
        }

        return false;
    }

    private static boolean isActiveThreatGuardNpcId(int npcId) {
        if (activeQuest == null || npcId <= 0 || !"threat".equals(activeObjectiveType) || !activeThreatGuardsSpawned) {
            return false;
        }

        for (int id : StartRescueQuestPacket.parseNpcIds(activeThreatGuardNpcIds)) {
            if (id == npcId) {
                return true;
            }
        }

        return false;
    }

    private static boolean isActiveKidnapGuardNpcId(int npcId) {
        if (activeQuest == null || npcId <= 0 || !"kidnap".equals(activeObjectiveType)) {
            return false;
        }

        for (int id : StartRescueQuestPacket.parseNpcIds(activeKidnapGuardNpcIds)) {
            if (id == npcId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once per client tick. Flashes count down first, so they expire even with no quest
     * running. Objective ticks can finish the current objective and begin the next within this
     * same call, so a later gate here may already see the new objective's state.
     */
    public static void tick() {
        if (completedFlashTicks > 0) {
            completedFlashTicks--;
            if (completedFlashTicks == 0) {
                completedFlash = false;
            }
        }

        if (failedFlashTicks > 0) {
            failedFlashTicks--;
            if (failedFlashTicks == 0) {
                failedFlash = false;
            }
        }

        Minecraft mc = Minecraft.m_91087_();
        // Player death fails only fire, rescue, threat and kidnap objectives, and it does so with
        // a server reset, so the cleanup packets for those objectives are sent.
        if (activeQuest != null
                && ("extinguish_fire".equals(activeObjectiveType)
                || "rescue".equals(activeObjectiveType)
                || "threat".equals(activeObjectiveType)
                || "kidnap".equals(activeObjectiveType))
                && mc.f_91074_ != null
                && !mc.f_91074_.m_6084_()) {
            failActiveQuest(true);
            return;
        }

        if (activeLocateTargetNpcId > 0) {
            tickLocateQuest();
        }

        if (activeFollowTargetNpcId > 0) {
            tickFollowQuest();
        }

        if (activeRescueTargetNpcId > 0) {
            tickRescueQuest();
        }

        // The kill check needs a kill objective with a target, plus a loaded world and player.
        if (activeTargetNpcId <= 0 || !"kill".equals(activeObjectiveType) || Minecraft.m_91087_().f_91073_ == null || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }

        boolean foundAlive = false;
        boolean foundRespawnPending = false;
        // Looks only at SteveNPCs inside the player's box grown through m_82400_(256.0). It stops
        // at the first one with the target id that is either respawn-pending or alive; a matching
        // NPC that is neither is passed over.
        for (SteveNPC npc : Minecraft.m_91087_().f_91073_.m_45976_(SteveNPC.class, Minecraft.m_91087_().f_91074_.m_20191_().m_82400_(256.0D))) {
            if (npc.getMattupolisNpcId() != activeTargetNpcId) {
                continue;
            }

            if (npc.isInRespawnPendingState()) {
                foundRespawnPending = true;
                break;
            }

            if (npc.m_6084_()) {
                foundAlive = true;
                break;
            }
        }

        // A respawn-pending target seen alive earlier, or no live target after one was seen alive,
        // finishes the objective; a live target only marks it seen. Example: alive in range on one
        // tick and absent from the 256 box on the next also finishes, because absence and death
        // look the same here.
        if (foundRespawnPending && activeTargetSeenAlive) {
            finishCurrentObjective();
        } else if (foundAlive) {
            activeTargetSeenAlive = true;
        } else if (activeTargetSeenAlive) {
            finishCurrentObjective();
        }
    }

    /**
     * Quest-level form: it forwards the quest's own fields, including its separate
     * followTargetNpcId. Rescue coordinates are doubles cast to int, which truncates toward zero,
     * so -3.7 becomes -3.
     */
    private static void beginObjective(NpcQuest quest) {
        if (quest == null) {
            return;
        }

        beginObjective(
                quest.questType,
                quest.targetNpcId,
                quest.followTargetNpcId,
                quest.textForQuest,
                quest.teleportNpcId,
                quest.teleportX,
                quest.teleportY,
                quest.teleportZ,
                quest.robberyBlocksConfigured,
                quest.robberyBlocks,
                quest.threatSnapshotConfigured,
                quest.threatBlocks,
                quest.trackingAreaConfigured,
                new BlockPos(quest.areaX1, quest.areaY1, quest.areaZ1),
                new BlockPos(quest.areaX2, quest.areaY2, quest.areaZ2),
            quest.rescueGuardNpcIds,
            quest.rescueCoordsConfigured,
            new BlockPos((int) quest.rescueStartX, (int) quest.rescueStartY, (int) quest.rescueStartZ),
            new BlockPos((int) quest.rescueDeliverX, (int) quest.rescueDeliverY, (int) quest.rescueDeliverZ),
                quest.kidnapReinforcementCount,
                quest.hasDeliveryItems,
                quest.deliveryItems,
                quest.deliveryItemsProvided,
            quest.bringBackDeliverNpcId,
            quest.bringBackExchange,
            quest.bringBackItems,
            quest.bringBackExchangeItems
        );
    }

    /**
     * Step form: it passes step.targetNpcId as both the target and the follow target, since the
     * step's follow id is its target. The rescue casts truncate exactly as in the quest form.
     */
    private static void beginObjective(NpcQuestStep step) {
        if (step == null) {
            return;
        }

        beginObjective(
                step.type,
                step.targetNpcId,
                step.targetNpcId,
                step.text,
                step.teleportNpcId,
                step.teleportX,
                step.teleportY,
                step.teleportZ,
                step.robberyBlocksConfigured,
                step.robberyBlocks,
                step.threatSnapshotConfigured,
                step.threatBlocks,
                step.trackingAreaConfigured,
                new BlockPos(step.areaX1, step.areaY1, step.areaZ1),
                new BlockPos(step.areaX2, step.areaY2, step.areaZ2),
            step.rescueGuardNpcIds,
            step.rescueCoordsConfigured,
            new BlockPos((int) step.rescueStartX, (int) step.rescueStartY, (int) step.rescueStartZ),
            new BlockPos((int) step.rescueDeliverX, (int) step.rescueDeliverY, (int) step.rescueDeliverZ),
                step.kidnapReinforcementCount,
                step.hasDeliveryItems,
                step.deliveryItems,
                step.deliveryItemsProvided,
            step.bringBackDeliverNpcId,
            step.bringBackExchange,
            step.bringBackItems,
            step.bringBackExchangeItems
        );
    }

    /**
     * Clears every per-objective field, then sets up the one objective named by the type. Each
     * branch returns. A type that matches none only shows the end text and waits for
     * finishTeamObjectiveFromServer or completeCurrentObjectiveFromExternalSystem. Nothing happens
     * without an active quest.
     */
    private static void beginObjective(String rawType, int targetNpcId, int followTargetNpcId, String text, int teleportNpcId, double teleportX, double teleportY, double teleportZ, boolean robberyConfigured, List<QuestRobberyBlockData> robberyBlocks, boolean threatSnapshotConfigured, List<QuestThreatBlockData> threatBlocks, boolean areaConfigured, BlockPos areaFirst, BlockPos areaSecond, String rescueGuardNpcIds, boolean rescueCoordsConfigured, BlockPos rescueStart, BlockPos rescueDeliver, int kidnapReinforcementCount, boolean hasDeliveryItems, List<RewardStackData> deliveryItems, boolean deliveryItemsProvided, int bringBackDeliverNpcId, boolean bringBackExchange, List<RewardStackData> bringBackItems, List<RewardStackData> bringBackExchangeItems) {
        if (activeQuest == null) {
            return;
        }

        // Null or blank types become "finish", so a step with no type completes the quest at once.
        activeObjectiveType = safeObjectiveType(rawType);
        activeTargetNpcId = 0;
        activeTargetSeenAlive = false;
        activeFollowTargetNpcId = 0;
        activeFollowStarted = false;
        clearSimpleObjectiveState();
        clearRescueState(false);
        clearThreatState(false);
        clearKidnapState(false);
        followWaitMessageCooldown = 0;
        clearRobberyState(false);
        clearFireState(false);
        activeEndText = text == null ? "" : text;

        // finish and finish_teleport end the whole quest here, not just this step, so any steps
        // after them never run. Their end text toast is shown with the extra true flag.
        if ("finish".equals(activeObjectiveType)) {
            if (!activeEndText.isBlank()) {
                QuestToastOverlay.show(activeQuest.name, activeEndText, true);
            }
            complete();
            return;
        }

        if ("finish_teleport".equals(activeObjectiveType)) {
            if (!activeEndText.isBlank()) {
                QuestToastOverlay.show(activeQuest.name, activeEndText, true);
            }
            // The teleport packet goes out before complete(), which releases the NPC locks and
            // clears all state.
            PacketHandler.INSTANCE.sendToServer(new QuestTeleportNpcPacket(teleportNpcId, teleportX, teleportY, teleportZ));
            complete();
            return;
        }

        if ("locate".equals(activeObjectiveType)) {
            activeLocateTargetNpcId = targetNpcId;
            QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.locate_start"));
            return;
        }

        if ("talk_to".equals(activeObjectiveType)) {
            activeTalkTargetNpcId = targetNpcId;
            QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.talk_start"));
            return;
        }

        // Uses the step's own item list when it is flagged and non-null, and otherwise falls back
        // to the quest-level deliveryItems. The entries are copied into activeDeliveryItems, so
        // later changes to the source list don't alter it.
        if ("deliver_items".equals(activeObjectiveType)) {
            activeDeliverTargetNpcId = targetNpcId;
            activeDeliveryItems.clear();
            if (hasDeliveryItems && deliveryItems != null) {
                activeDeliveryItems.addAll(deliveryItems);
            } else if (activeQuest != null && activeQuest.deliveryItems != null) {
                activeDeliveryItems.addAll(activeQuest.deliveryItems);
            }
            // Items handed to the player for delivery are claimed through the same packet used for
            // quest items at start; with quest items, that claim has already handed them out.
            if (deliveryItemsProvided && activeQuest != null && !activeQuest.hasQuestItems) {
                PacketHandler.INSTANCE.sendToServer(new ClaimQuestItemsPacket(activeQuestNpcEntityId, activeQuest.id, activeQuestKey));
            }
            QuestToastOverlay.show(activeQuest.name, tr(deliveryItemsProvided ? "gui.examplemod.objective.deliver_provided_start" : "gui.examplemod.objective.deliver_start"));
            return;
        }

        // The pickup NPC is the objective's target, and the delivery NPC comes from
        // bringBackDeliverNpcId. Both item lists are copied, with null treated as empty.
        if ("bring_back".equals(activeObjectiveType)) {
            activeBringBackPickupNpcId = targetNpcId;
            activeBringBackDeliverNpcId = bringBackDeliverNpcId;
            activeBringBackPickedUp = false;
            activeBringBackExchange = bringBackExchange;
            activeBringBackItems.clear();
            activeBringBackExchangeItems.clear();
            if (bringBackItems != null) {
                activeBringBackItems.addAll(bringBackItems);
            }
            if (bringBackExchangeItems != null) {
                activeBringBackExchangeItems.addAll(bringBackExchangeItems);
            }
            QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.bring_back_start"));
            return;
        }

        // A follow id of 0 or less falls back to the plain target id. Nothing is sent here,
        // because tickFollowQuest starts the escort when the player gets close.
        if ("follow".equals(activeObjectiveType)) {
            activeFollowTargetNpcId = followTargetNpcId > 0 ? followTargetNpcId : targetNpcId;
            return;
        }

        // Kill objectives wait in tick for the target to be seen alive and then gone. No start
        // packet or toast is sent.
        if ("kill".equals(activeObjectiveType)) {
            activeTargetNpcId = targetNpcId;
            activeTargetSeenAlive = false;
            return;
        }

        // Robbery needs a configured, non-empty block list. Otherwise only the no-blocks toast
        // shows, and the objective stays robbery with no blocks, so tryDeliverRobberyTo returns
        // false for it. The guard id string also travels in the start packet.
        if ("robbery".equals(activeObjectiveType)) {
            if (robberyConfigured && robberyBlocks != null && !robberyBlocks.isEmpty()) {
                activeRobberyBlocks.clear();
                activeRobberyBlocks.addAll(robberyBlocks);
                activeRobberyCollected.clear();
                activeRobberyTotal = activeRobberyBlocks.size();
                PacketHandler.INSTANCE.sendToServer(new StartRobberyQuestPacket(activeQuestKey, activeRobberyBlocks, rescueGuardNpcIds));
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.robbery_start"));
            } else {
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.robbery.no_blocks"));
            }
            return;
        }

        // Fire positions start empty and are filled only by syncExtinguishFire.
        if ("extinguish_fire".equals(activeObjectiveType)) {
            if (areaConfigured && areaFirst != null && areaSecond != null) {
                activeFirePositions.clear();
                PacketHandler.INSTANCE.sendToServer(new StartExtinguishFireQuestPacket(activeQuestKey, areaFirst, areaSecond));
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.fire_start"));
            } else {
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.fire_no_area"));
            }
            return;
        }

        // The display name starts as "NPC <id>", and tickRescueQuest replaces it with the NPC's
        // own name once the NPC is loaded. The positions stay null unless rescueCoordsConfigured
        // is set, and the area corners are sent only when an area is configured.
        if ("rescue".equals(activeObjectiveType)) {
            activeRescueTargetNpcId = targetNpcId;
            activeRescueStarted = false;
            rescueWaitMessageCooldown = 0;
            activeRescueStartPos = rescueCoordsConfigured ? rescueStart : null;
            activeRescueDeliverPos = rescueCoordsConfigured ? rescueDeliver : null;
            activeRescueGuardNpcIds = rescueGuardNpcIds == null ? "" : rescueGuardNpcIds;
            activeRescueNpcName = "NPC " + targetNpcId;
            PacketHandler.INSTANCE.sendToServer(new StartRescueQuestPacket(
                    activeQuestKey,
                    targetNpcId,
                    activeRescueGuardNpcIds,
                    activeRescueStartPos,
                    activeRescueDeliverPos,
                    areaConfigured ? areaFirst : null,
                    areaConfigured ? areaSecond : null
            ));
            QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.objective.rescue_find"));
            return;
        }

        // The server is told to start only when the target id is above 0 and both rescue positions
        // are set. Otherwise a no-config toast shows and nothing is sent, though the ids and
        // positions are still stored.
        if ("kidnap".equals(activeObjectiveType)) {
            activeKidnapTargetNpcId = targetNpcId;
            activeKidnapGuardNpcIds = rescueGuardNpcIds == null ? "" : rescueGuardNpcIds;
            activeKidnapHandcuffed = false;
            activeKidnapStartPos = rescueCoordsConfigured ? rescueStart : null;
            activeKidnapDeliverPos = rescueCoordsConfigured ? rescueDeliver : null;
            if (targetNpcId > 0 && rescueCoordsConfigured && rescueStart != null && rescueDeliver != null) {
                PacketHandler.INSTANCE.sendToServer(new StartKidnapQuestPacket(
                        activeQuestKey,
                        targetNpcId,
                        activeKidnapGuardNpcIds,
                        rescueStart,
                        rescueDeliver,
                        areaConfigured,
                        areaFirst,
                        areaSecond,
                        kidnapReinforcementCount
                ));
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.kidnap.start"));
            } else {
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.kidnap.no_config"));
            }
            return;
        }

        // Without a target id, the threat falls on the quest owner taken from the key, for example
        // 12 from "12.5". The block snapshot is sent only when it is configured; otherwise an
        // empty list is sent.
        if ("threat".equals(activeObjectiveType)) {
            if (areaConfigured && areaFirst != null && areaSecond != null) {
                activeThreatTargetNpcId = targetNpcId > 0 ? targetNpcId : activeQuestOwnerNpcId();
                activeThreatGuardNpcIds = rescueGuardNpcIds == null ? "" : rescueGuardNpcIds;
                activeThreatPercent = 0;
                activeThreatGuardsSpawned = false;
                activeThreatFleeing = false;
                PacketHandler.INSTANCE.sendToServer(new StartThreatQuestPacket(
                        activeQuestKey,
                        activeThreatTargetNpcId,
                        activeThreatGuardNpcIds,
                        areaFirst,
                        areaSecond,
                        threatSnapshotConfigured && threatBlocks != null ? threatBlocks : new ArrayList<>()
                ));
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.threat.start"));
            } else {
                QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.threat.no_area"));
            }
            return;
        }

        if (!activeEndText.isBlank()) {
            QuestToastOverlay.show(activeQuest.name, activeEndText);
        }
    }

    /**
     * Server-driven finish for team objectives. Keys are compared with spaces removed, and a key
     * that doesn't match the active one is ignored.
     */
    public static void finishTeamObjectiveFromServer(String questKey) {
        if (activeQuest == null) {
            return;
        }

        if (!normalizeQuestKey(activeQuestKey).equals(normalizeQuestKey(questKey))) {
            return;
        }

        finishCurrentObjective();
    }

    /**
     * Kill and follow are refused here, because they finish only through their own checks in tick,
     * onNpcDefeated and tickFollowQuest.
     */
    public static void completeCurrentObjectiveFromExternalSystem() {
        if (activeQuest == null || "kill".equals(activeObjectiveType) || "follow".equals(activeObjectiveType)) {
            return;
        }

        finishCurrentObjective();
    }

    /**
     * Shows the end text only for kill and follow; locate, talk_to, rescue, fire, threat and
     * kidnap show theirs where they finish. It then clears all objective state without server
     * notices, and starts the next step or completes the quest when no step remains.
     */
    private static void finishCurrentObjective() {
        if (activeQuest == null) {
            return;
        }

        if (("kill".equals(activeObjectiveType) || "follow".equals(activeObjectiveType)) && activeEndText != null && !activeEndText.isBlank()) {
            QuestToastOverlay.show(activeQuest.name, activeEndText);
        }

        activeTargetNpcId = 0;
        activeTargetSeenAlive = false;
        activeFollowTargetNpcId = 0;
        activeFollowStarted = false;
        clearSimpleObjectiveState();
        clearRescueState(false);
        clearThreatState(false);
        clearKidnapState(false);
        followWaitMessageCooldown = 0;
        clearRobberyState(false);
        clearFireState(false);
        advanceToNextStep();
    }

    /**
     * Example with two steps: the quest-level objective runs at index -1, its finish moves to step
     * 0, then to step 1, and the next call finds index 2 past the end and completes the quest.
     */
    private static void advanceToNextStep() {
        NpcQuestStep next = nextStep();
        if (next == null) {
            complete();
            return;
        }

        beginObjective(next);
    }

    /**
     * Resets the locate, talk, deliver and bring-back fields. Every objective change and every
     * clear calls it.
     */
    private static void clearSimpleObjectiveState() {
        activeLocateTargetNpcId = 0;
        activeTalkTargetNpcId = 0;
        activeDeliverTargetNpcId = 0;
        activeDeliveryItems.clear();
        activeBringBackPickupNpcId = 0;
        activeBringBackDeliverNpcId = 0;
        activeBringBackPickedUp = false;
        activeBringBackExchange = false;
        activeBringBackItems.clear();
        activeBringBackExchangeItems.clear();
    }

    /**
     * Finishes the locate objective once the target, searched within the 512 box, is at most 4.0
     * away by m_20270_.
     */
    private static void tickLocateQuest() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || activeQuest == null || !"locate".equals(activeObjectiveType)) {
            return;
        }

        SteveNPC target = findNpcByMattupolisId(activeLocateTargetNpcId);
        if (target == null || mc.f_91074_.m_20270_(target) > 4.0D) {
            return;
        }

        if (activeEndText != null && !activeEndText.isBlank()) {
            QuestToastOverlay.show(activeQuest.name, activeEndText);
        }
        finishCurrentObjective();
    }

    /**
     * Returns true only for the talk target, which lets the caller treat the interaction as
     * handled. The talk screen opens before finishCurrentObjective, and the objective then moves
     * on at once.
     */
    public static boolean tryCompleteTalkToWith(SteveNPC npc) {
        if (npc == null || activeQuest == null || !"talk_to".equals(activeObjectiveType) || activeTalkTargetNpcId <= 0) {
            return false;
        }

        if (npc.getMattupolisNpcId() != activeTalkTargetNpcId) {
            return false;
        }

        if (activeEndText != null && !activeEndText.isBlank()) {
            QuestToastOverlay.show(activeQuest.name, activeEndText);
        }
        ClientScreenOpener.openNpcTalkScreen(npc);
        finishCurrentObjective();
        return true;
    }

    /**
     * Returns true for the target NPC even when items are missing, showing the missing message
     * instead, so the caller treats the interaction as used. With the items, it only sends
     * CompleteDeliverItemsQuestPacket; this method does not advance the objective itself.
     */
    public static boolean tryDeliverItemsTo(SteveNPC npc) {
        if (npc == null || activeQuest == null || !"deliver_items".equals(activeObjectiveType) || activeDeliverTargetNpcId <= 0) {
            return false;
        }

        if (npc.getMattupolisNpcId() != activeDeliverTargetNpcId) {
            return false;
        }

        if (!hasRequiredDeliveryItemsClient()) {
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("gui.examplemod.delivery_items.missing"), true);
            }
            return true;
        }

        PacketHandler.INSTANCE.sendToServer(new CompleteDeliverItemsQuestPacket(activeQuestKey));
        return true;
    }

    /**
     * Two-phase handler. Before pickup, the pickup NPC either opens the exchange screen with
     * copies of both lists or requests the items. After markBringBackItemsTaken, the delivery NPC
     * checks the inventory and sends the completion packet. Any other NPC or phase returns false.
     */
    public static boolean tryBringBackWith(SteveNPC npc) {
        if (npc == null || activeQuest == null || !"bring_back".equals(activeObjectiveType)) {
            return false;
        }

        int npcId = npc.getMattupolisNpcId();
        if (!activeBringBackPickedUp && npcId == activeBringBackPickupNpcId) {
            if (activeBringBackExchange) {
                Minecraft.m_91087_().m_91152_(new BringBackExchangeScreen(
                        Minecraft.m_91087_().f_91080_,
                        activeQuestKey,
                        new ArrayList<>(activeBringBackExchangeItems),
                        new ArrayList<>(activeBringBackItems)
                ));
            } else {
                PacketHandler.INSTANCE.sendToServer(new TakeBringBackItemsPacket(activeQuestKey));
            }
            return true;
        }

        if (activeBringBackPickedUp && npcId == activeBringBackDeliverNpcId) {
            if (!hasRequiredBringBackItemsClient()) {
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("gui.examplemod.bring_back.return_missing"), true);
                }
                return true;
            }
            PacketHandler.INSTANCE.sendToServer(new CompleteBringBackQuestPacket(activeQuestKey));
            return true;
        }

        return false;
    }

    /**
     * Called with the server's key. It switches to the delivery phase only for a bring_back
     * objective whose key matches.
     */
    public static void markBringBackItemsTaken(String questKey) {
        if (activeQuest == null || !"bring_back".equals(activeObjectiveType)) {
            return;
        }

        if (!normalizeQuestKey(activeQuestKey).equals(normalizeQuestKey(questKey))) {
            return;
        }

        activeBringBackPickedUp = true;
        QuestToastOverlay.show(activeQuest.name, tr("gui.examplemod.bring_back.taken"));
    }

    /**
     * For each required entry, sums m_41613_ over every matching slot (matched by m_150942_)
     * across all m_6643_ slots, and fails on the first entry below its own m_41613_. Example: a
     * needed value of 5 against matching stacks of 3 and 1 sums to 4 and returns false. Empty
     * entries are skipped, and a missing player or empty list counts as satisfied. Each entry is
     * checked on its own against the whole inventory.
     */
    private static boolean hasRequiredBringBackItemsClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || activeBringBackItems.isEmpty()) {
            return true;
        }

        for (RewardStackData data : activeBringBackItems) {
            ItemStack needed = QuestRewards.toStack(data);
            if (needed.m_41619_()) {
                continue;
            }

            int count = 0;
            for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
                ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, needed)) {
                    count += stack.m_41613_();
                }
            }
            if (count < needed.m_41613_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as hasRequiredBringBackItemsClient, run over activeDeliveryItems.
     */
    private static boolean hasRequiredDeliveryItemsClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || activeDeliveryItems.isEmpty()) {
            return true;
        }

        for (RewardStackData data : activeDeliveryItems) {
            ItemStack needed = QuestRewards.toStack(data);
            if (needed.m_41619_()) {
                continue;
            }

            int count = 0;
            for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
                ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, needed)) {
                    count += stack.m_41613_();
                }
            }
            if (count < needed.m_41613_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Distance bands, applied once the target is found within the 512 box. Before the escort
     * starts, getting within 3.0 sends StartFollowQuestPacket once. Afterwards, more than 20.0
     * fails the quest, more than 10.0 only shows the waiting message, and within 3.0 while the NPC
     * is at the route's end finishes it. A target that isn't loaded nearby leaves everything
     * unchanged.
     */
    private static void tickFollowQuest() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || activeQuest == null) {
            return;
        }

        SteveNPC targetNpc = null;
        for (SteveNPC npc : mc.f_91073_.m_45976_(SteveNPC.class, mc.f_91074_.m_20191_().m_82400_(512.0D))) {
            if (npc.getMattupolisNpcId() == activeFollowTargetNpcId) {
                targetNpc = npc;
                break;
            }
        }

        if (targetNpc == null) {
            return;
        }

        double distance = questFollowDistanceToPlayer(targetNpc);

        if (!activeFollowStarted) {
            if (distance <= 3.0D) {
                activeFollowStarted = true;
                PacketHandler.INSTANCE.sendToServer(new StartFollowQuestPacket(activeQuestNpcEntityId, activeQuest.id, activeQuestKey, activeFollowTargetNpcId, activeStepIndex));
            }
            return;
        }

        // The finish packet with false goes out first; failActiveQuest(false) then skips its own
        // follow reset.
        if (distance > 20.0D) {
            PacketHandler.INSTANCE.sendToServer(new FinishFollowQuestPacket(activeQuestNpcEntityId, activeQuest.id, activeFollowTargetNpcId, false, activeQuestKey));
            failActiveQuest(false);
            return;
        }

        if (distance > 10.0D) {
            // Post-decrement: the first tick in this band shows the message, and it then repeats
            // every 41st tick while the player stays over 10.0 away, because checks see 40 down to
            // 1 before one sees 0.
            if (followWaitMessageCooldown-- <= 0) {
                mc.f_91074_.m_5661_(Component.m_237113_(targetNpc.getNpcName() + " seni bekliyor"), true);
                followWaitMessageCooldown = 40;
            }
            return;
        }

        // With no route point, any position counts as the end. Otherwise the NPC's m_20183_ must
        // give an m_123331_ value of at most 9.0 against the last route point.
        BlockPos finalPoint = finalFollowPoint(activeQuest, activeStepIndex);
        boolean atFinal = finalPoint == null || targetNpc.m_20183_().m_123331_(finalPoint) <= 9.0D;
        if (atFinal && distance <= 3.0D) {
            PacketHandler.INSTANCE.sendToServer(new FinishFollowQuestPacket(activeQuestNpcEntityId, activeQuest.id, activeFollowTargetNpcId, true, activeQuestKey));
            finishCurrentObjective();
        }
    }

    /**
     * Refreshes the displayed name whenever the NPC is loaded, even before the escort starts,
     * falling back to "NPC <id>" for a blank name. After tryStartRescueWith, the NPC must stay
     * within 5.0, or the left-behind message repeats on the same 40-tick cooldown as follow.
     */
    private static void tickRescueQuest() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || activeQuest == null || !"rescue".equals(activeObjectiveType)) {
            return;
        }

        SteveNPC targetNpc = findNpcByMattupolisId(activeRescueTargetNpcId);
        if (targetNpc != null) {
            activeRescueNpcName = targetNpc.getNpcName() == null || targetNpc.getNpcName().isBlank() ? "NPC " + activeRescueTargetNpcId : targetNpc.getNpcName();
        }

        if (!activeRescueStarted) {
            return;
        }

        if (targetNpc == null) {
            return;
        }

        double distanceToNpc = mc.f_91074_.m_20270_(targetNpc);
        if (distanceToNpc > 5.0D) {
            if (rescueWaitMessageCooldown-- <= 0) {
                mc.f_91074_.m_5661_(Component.m_237110_("gui.examplemod.objective.rescue_left_behind", activeRescueNpcName), true);
                rescueWaitMessageCooldown = 40;
            }
            return;
        }

        // Delivery needs an m_123331_ value of at most 9.0 from the player to the delivery
        // position and the NPC within 2.5. With no delivery position this branch never runs, and
        // the rescue can only be finished by an outside call.
        if (activeRescueDeliverPos != null && mc.f_91074_.m_20183_().m_123331_(activeRescueDeliverPos) <= 9.0D && distanceToNpc <= 2.5D) {
            PacketHandler.INSTANCE.sendToServer(new FinishRescueQuestPacket(activeQuestKey, activeRescueTargetNpcId, activeRescueGuardNpcIds, true));
            if (activeEndText != null && !activeEndText.isBlank()) {
                QuestToastOverlay.show(activeQuest.name, activeEndText);
            }
            finishCurrentObjective();
        }
    }

    /**
     * Returns the first SteveNPC with the id inside the player's box grown by 512.0. It returns
     * null with no world, no player, an id of 0 or below, or no match in range.
     */
    private static SteveNPC findNpcByMattupolisId(int npcId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || npcId <= 0) {
            return null;
        }

        for (SteveNPC npc : mc.f_91073_.m_45976_(SteveNPC.class, mc.f_91074_.m_20191_().m_82400_(512.0D))) {
            if (npc.getMattupolisNpcId() == npcId) {
                return npc;
            }
        }

        return null;
    }

    /**
     * Starts the escort only at the rescue target. The toast uses the NPC's own name, or "NPC
     * <id>" when that is blank.
     */
    public static boolean tryStartRescueWith(SteveNPC npc) {
        if (npc == null || activeQuest == null || !"rescue".equals(activeObjectiveType) || activeRescueTargetNpcId <= 0) {
            return false;
        }

        if (npc.getMattupolisNpcId() != activeRescueTargetNpcId) {
            return false;
        }

        activeRescueStarted = true;
        activeRescueNpcName = npc.getNpcName() == null || npc.getNpcName().isBlank() ? "NPC " + activeRescueTargetNpcId : npc.getNpcName();
        PacketHandler.INSTANCE.sendToServer(new StartRescueEscortPacket(activeQuestKey, activeRescueTargetNpcId));
        QuestToastOverlay.show(activeQuest.name, activeRescueNpcName + " seni takip ediyor.");
        return true;
    }

    /**
     * Before the escort starts, the arrow points to the rescue start position and is labelled with
     * the NPC name; afterwards it points to the delivery position. The line is empty when the
     * position it needs isn't configured.
     */
    private static String activeRescueDirectionLine() {
        if (activeQuest == null || !"rescue".equals(activeObjectiveType)) {
            return "";
        }

        BlockPos target = activeRescueStarted ? activeRescueDeliverPos : activeRescueStartPos;
        if (target == null) {
            return "";
        }

        String label = activeRescueStarted ? tr("gui.examplemod.objective.rescue_delivery") : activeRescueNpcName;
        return label + "  " + arrowTo(target);
    }

    private static String arrowTo(BlockPos target) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || target == null) {
            return "\u2192";
        }

        double dx = target.m_123341_() + 0.5D - mc.f_91074_.m_20185_();
        double dz = target.m_123343_() + 0.5D - mc.f_91074_.m_20189_();
        if (Math.abs(dx) < 1.0D && Math.abs(dz) < 1.0D) {
            return "\u25C6";
        }

        Vec3 look = mc.f_91074_.m_20154_();
        double forwardX = look.f_82479_;
        double forwardZ = look.f_82481_;
        double forwardLen = Math.sqrt(forwardX * forwardX + forwardZ * forwardZ);
        double targetLen = Math.sqrt(dx * dx + dz * dz);
        if (forwardLen < 0.0001D || targetLen < 0.0001D) {
            return "\u25C6";
        }

        forwardX /= forwardLen;
        forwardZ /= forwardLen;
        double targetX = dx / targetLen;
        double targetZ = dz / targetLen;
        double dot = forwardX * targetX + forwardZ * targetZ;
        double cross = forwardX * targetZ - forwardZ * targetX;

        if (dot > 0.75D) {
            return "\u2191";
        }
        if (dot < -0.75D) {
            return "\u2193";
        }
        return cross > 0.0D ? "\u2192" : "\u2190";
    }

    private static double wrapDegrees(double value) {
        value %= 360.0D;
        if (value >= 180.0D) {
            value -= 360.0D;
        }
        if (value < -180.0D) {
            value += 360.0D;
        }
        return value;
    }

    /**
     * Server callback for each collected block. It stores the m_7949_ form of the position and
     * keeps activeRobberyTotal as the larger of the old and the reported totals, so a smaller
     * report never lowers it.
     */
    public static void onRobberyBlockCollected(BlockPos pos, int collected, int total) {
        if (pos != null) {
            activeRobberyCollected.add(pos.m_7949_());
        }
        activeRobberyTotal = Math.max(activeRobberyTotal, total);
    }

    /**
     * True only for a configured block of the running robbery that is not yet in the collected
     * set.
     */
    public static boolean isActiveRobberyBlock(BlockPos pos) {
        if (pos == null || activeQuest == null || !"robbery".equals(activeObjectiveType)) {
            return false;
        }

        for (QuestRobberyBlockData block : activeRobberyBlocks) {
            if (block != null && block.toBlockPos().equals(pos) && !activeRobberyCollected.contains(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fresh list of the uncollected robbery positions, empty outside a robbery objective; callers
     * may change it freely.
     */
    public static List<BlockPos> activeRobberyBlockPositions() {
        List<BlockPos> positions = new ArrayList<>();
        if (activeQuest == null || !"robbery".equals(activeObjectiveType)) {
            return positions;
        }

        for (QuestRobberyBlockData block : activeRobberyBlocks) {
            if (block == null) {
                continue;
            }
            BlockPos pos = block.toBlockPos();
            if (!activeRobberyCollected.contains(pos)) {
                positions.add(pos);
            }
        }
        return positions;
    }

    /**
     * Replaces the fire set with the server's positions on each call, dropping nulls. failed is
     * checked before completed, so a message carrying both fails the quest. Completion counts only
     * while the objective is extinguish_fire.
     */
    public static void syncExtinguishFire(boolean active, boolean completed, boolean failed, List<BlockPos> positions) {
        activeFirePositions.clear();
        if (positions != null) {
            for (BlockPos pos : positions) {
                if (pos != null) {
                    activeFirePositions.add(pos.m_7949_());
                }
            }
        }

        if (failed) {
            failActiveQuest(false);
            return;
        }

        if (completed && activeQuest != null && "extinguish_fire".equals(activeObjectiveType)) {
            QuestToastOverlay.show(activeQuest.name, activeEndText == null || activeEndText.isBlank() ? tr("gui.examplemod.objective.fire_completed") : activeEndText);
            finishCurrentObjective();
        }
    }

    /**
     * Clamps the percent to 0..100 (130 becomes 100, -5 becomes 0) and stores the guard and
     * fleeing flags before acting on failed or completed. A non-blank message is shown through
     * m_5661_ with true.
     */
    public static void syncThreat(boolean serverActive, boolean completed, boolean failed, int percent, boolean guardsSpawned, boolean fleeing, String message) {
        activeThreatPercent = Math.max(0, Math.min(100, percent));
        activeThreatGuardsSpawned = guardsSpawned;
        activeThreatFleeing = fleeing;
        if (message != null && !message.isBlank() && Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(message), true);
        }

        if (failed) {
            failActiveQuest(false);
            return;
        }

        if (completed && activeQuest != null && "threat".equals(activeObjectiveType)) {
            QuestToastOverlay.show(activeQuest.name, activeEndText == null || activeEndText.isBlank() ? tr("gui.examplemod.threat.completed") : activeEndText);
            finishCurrentObjective();
        }
    }

    /**
     * Overwrites the kidnap target and guard ids with the server's values, which the guard checks
     * and icons use from then on. As in syncThreat, failed wins over completed.
     */
    public static void syncKidnap(boolean serverActive, boolean completed, boolean failed, int targetNpcId, String guardIds, boolean handcuffed, String message) {
        activeKidnapTargetNpcId = targetNpcId;
        activeKidnapGuardNpcIds = guardIds == null ? "" : guardIds;
        activeKidnapHandcuffed = handcuffed;
        if (message != null && !message.isBlank() && Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(message), true);
        }

        if (failed) {
            failActiveQuest(false);
            return;
        }

        if (completed && activeQuest != null && "kidnap".equals(activeObjectiveType)) {
            QuestToastOverlay.show(activeQuest.name, activeEndText == null || activeEndText.isBlank() ? tr("gui.examplemod.kidnap.completed") : activeEndText);
            finishCurrentObjective();
        }
    }

    /**
     * Returns a copy of the fire set, so callers can't change tracked state through it.
     */
    public static List<BlockPos> activeExtinguishFirePositions() {
        return new ArrayList<>(activeFirePositions);
    }

    public static boolean isActiveFireBlock(BlockPos pos) {
        return pos != null && activeQuest != null && "extinguish_fire".equals(activeObjectiveType) && activeFirePositions.contains(pos);
    }

    /**
     * Only the quest owner NPC accepts the delivery, and only when the robbery has blocks. The
     * completion packet is then always sent. When blocks are still uncollected locally, a check
     * message shows as well. The local objective is not finished here.
     */
    public static boolean tryDeliverRobberyTo(SteveNPC npc) {
        if (npc == null || activeQuest == null || !"robbery".equals(activeObjectiveType)) {
            return false;
        }

        if (!isQuestOwnerNpc(npc)) {
            return false;
        }

        if (activeRobberyBlocks.isEmpty()) {
            return false;
        }

        PacketHandler.INSTANCE.sendToServer(new CompleteRobberyQuestPacket(activeQuestKey));
        if (Minecraft.m_91087_().f_91074_ != null && activeRobberyCollected.size() < activeRobberyBlocks.size()) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("message.examplemod.team.delivery_check"), true);
        }
        return true;
    }

    /**
     * Matches the giving NPC by entity id first, then by comparing the NPC id with the owner id
     * parsed from the key.
     */
    private static boolean isQuestOwnerNpc(SteveNPC npc) {
        if (npc == null) {
            return false;
        }
        if (activeQuestNpcEntityId > 0 && npc.m_19879_() == activeQuestNpcEntityId) {
            return true;
        }

        int ownerId = activeQuestOwnerNpcId();
        return ownerId > 0 && npc.getMattupolisNpcId() == ownerId;
    }

    /**
     * When the NPC is escorting another player, the distance runs from the local player to the
     * NPC's stored follow origin instead of to the NPC, as the square root of dx² + dy² + dz²;
     * offsets 3, 0 and 4 give 5.0. A missing target or player gives Double.MAX_VALUE.
     */
    private static double questFollowDistanceToPlayer(SteveNPC targetNpc) {
        Minecraft mc = Minecraft.m_91087_();
        if (targetNpc == null || mc.f_91074_ == null) {
            return Double.MAX_VALUE;
        }

        UUID owner = targetNpc.getQuestFollowPlayerUuidForRender();
        if (targetNpc.isQuestFollowActiveForRender() && owner != null && !owner.equals(mc.f_91074_.m_20148_())) {
            double dx = mc.f_91074_.m_20185_() - targetNpc.getQuestFollowOriginXForRender();
            double dy = mc.f_91074_.m_20186_() - targetNpc.getQuestFollowOriginYForRender();
            double dz = mc.f_91074_.m_20189_() - targetNpc.getQuestFollowOriginZForRender();
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        return mc.f_91074_.m_20270_(targetNpc);
    }

    /**
     * Uses the last route point of the current step when that step has points, and otherwise the
     * last point of the quest-level route. It returns null when neither has points or the chosen
     * point is null. At index -1 only the quest route is consulted.
     */
    private static BlockPos finalFollowPoint(NpcQuest quest, int stepIndex) {
        if (quest == null) {
            return null;
        }

        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            if (step != null && step.followRoutePoints != null && !step.followRoutePoints.isEmpty()) {
                QuestRoutePointData point = step.followRoutePoints.get(step.followRoutePoints.size() - 1);
                return point == null ? null : point.toBlockPos();
            }
        }

        if (quest.followRoutePoints != null && !quest.followRoutePoints.isEmpty()) {
            QuestRoutePointData point = quest.followRoutePoints.get(quest.followRoutePoints.size() - 1);
            return point == null ? null : point.toBlockPos();
        }

        return null;
    }

    private static void failActiveQuest() {
        failActiveQuest(true);
    }

    /**
     * Sends the lock release, shows the failure toast and starts the 70-tick flash, then clears.
     * The per-type clears must run before clear(), since they read activeQuest and
     * activeObjectiveType to decide which cancel packet to send. Robbery always notifies the
     * server, while the others follow notifyServerReset. With no quest, only the local clearing
     * happens.
     */
    private static void failActiveQuest(boolean notifyServerReset) {
        if (activeQuest != null) {
            PacketHandler.INSTANCE.sendToServer(new ReleaseQuestNpcLocksPacket(activeQuestKey));
            QuestToastOverlay.showFailure(activeQuest.name, tr("gui.examplemod.quest.failed"));
            failedFlash = true;
            failedFlashTicks = 70;
            if (notifyServerReset) sendFollowReset();
            NPCTalkScreen.onQuestFailed(activeQuestKey);
        }
        clearRobberyState(true);
        clearFireState(notifyServerReset);
        clearRescueState(notifyServerReset);
        clearThreatState(notifyServerReset);
        clearKidnapState(notifyServerReset);
        clear();
    }

    /**
     * Sends the follow guide home, as a failed or cancelled quest does; only when a quest NPC entity
     * and a follow target are both known.
     */
    private static void sendFollowReset() {
        if (activeQuestNpcEntityId > 0 && activeFollowTargetNpcId > 0) {
            PacketHandler.INSTANCE.sendToServer(new FinishFollowQuestPacket(activeQuestNpcEntityId, activeQuest.id, activeFollowTargetNpcId, false, activeQuestKey));
        }
    }

    private static boolean isFailureNpcForActiveQuest(int npcId) {
        if (activeQuest == null || npcId <= 0) {
            return false;
        }

        return collectFailureSensitiveNpcIds(activeQuest).contains(npcId);
    }

    /**
     * Collects the owner id and every configured target, follow and teleport id of the quest and
     * its steps, skipping ids whose type is finish or finish_teleport. It then removes the current
     * kill target, so defeating that target never counts as failure. The set is built again on
     * each defeat.
     */
    private static Set<Integer> collectFailureSensitiveNpcIds(NpcQuest quest) {
        Set<Integer> ids = new LinkedHashSet<>();
        int ownerId = activeQuestOwnerNpcId();
        if (ownerId > 0) {
            ids.add(ownerId);
        }

        if (quest != null) {
            addSensitiveNpcId(ids, quest.questType, quest.targetNpcId);
            addSensitiveNpcId(ids, quest.questType, quest.followTargetNpcId);
            addSensitiveNpcId(ids, quest.questType, quest.teleportNpcId);

            if (quest.steps != null) {
                for (NpcQuestStep step : quest.steps) {
                    if (step == null) {
                        continue;
                    }
                    addSensitiveNpcId(ids, step.type, step.targetNpcId);
                    addSensitiveNpcId(ids, step.type, step.teleportNpcId);
                }
            }
        }

        if ("kill".equals(activeObjectiveType) && activeTargetNpcId > 0) {
            ids.remove(activeTargetNpcId);
        }

        return ids;
    }

    /**
     * Ids of 0 or below are skipped. The type is normalized first, so an id paired with a null
     * type is treated as finish and skipped too.
     */
    private static void addSensitiveNpcId(Set<Integer> ids, String type, int npcId) {
        if (npcId <= 0) {
            return;
        }

        String normalizedType = safeObjectiveType(type);
        if ("finish".equals(normalizedType) || "finish_teleport".equals(normalizedType)) {
            return;
        }

        ids.add(npcId);
    }

    /**
     * Parses the digits before the first dot: "12.5" gives 12, while "5" (no dot) and ".5" (dot at
     * index 0) give 0, and so does a non-numeric prefix.
     */
    private static int activeQuestOwnerNpcId() {
        String key = normalizeQuestKey(activeQuestKey);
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
     * Advances the index even when it runs past the end, leaving it one beyond the last step until
     * clear() resets it. activeQuest must be non-null.
     */
    private static NpcQuestStep nextStep() {
        activeStepIndex++;
        if (activeQuest.steps != null && activeStepIndex < activeQuest.steps.size()) {
            return activeQuest.steps.get(activeStepIndex);
        }
        return null;
    }

    /**
     * With notifyServer, a running rescue sends FinishRescueQuestPacket with true before its
     * fields are reset.
     */
    private static void clearRescueState(boolean notifyServer) {
        if (notifyServer && activeQuest != null && "rescue".equals(activeObjectiveType) && activeRescueTargetNpcId > 0) {
            PacketHandler.INSTANCE.sendToServer(new FinishRescueQuestPacket(activeQuestKey, activeRescueTargetNpcId, activeRescueGuardNpcIds, true));
        }
        activeRescueTargetNpcId = 0;
        activeRescueStarted = false;
        activeRescueStartPos = null;
        activeRescueDeliverPos = null;
        activeRescueGuardNpcIds = "";
        activeRescueNpcName = "";
        rescueWaitMessageCooldown = 0;
    }

    /**
     * Each clear*State sends its cancel packet only when asked to, with a quest active and the
     * matching objective type. Callers can therefore run every one of them whatever the type, and
     * only the matching one sends.
     */
    private static void clearThreatState(boolean notifyServer) {
        if (notifyServer && activeQuest != null && "threat".equals(activeObjectiveType)) {
            PacketHandler.INSTANCE.sendToServer(new CancelThreatQuestPacket());
        }
        activeThreatPercent = 0;
        activeThreatTargetNpcId = 0;
        activeThreatGuardNpcIds = "";
        activeThreatGuardsSpawned = false;
        activeThreatFleeing = false;
    }

    private static void clearKidnapState(boolean notifyServer) {
        if (notifyServer && activeQuest != null && "kidnap".equals(activeObjectiveType)) {
            PacketHandler.INSTANCE.sendToServer(new CancelKidnapQuestPacket());
        }
        activeKidnapTargetNpcId = 0;
        activeKidnapGuardNpcIds = "";
        activeKidnapHandcuffed = false;
        activeKidnapStartPos = null;
        activeKidnapDeliverPos = null;
    }

    private static void clearRobberyState(boolean notifyServer) {
        if (notifyServer && activeQuest != null && "robbery".equals(activeObjectiveType)) {
            PacketHandler.INSTANCE.sendToServer(new CancelRobberyQuestPacket());
        }
        activeRobberyBlocks.clear();
        activeRobberyCollected.clear();
        activeRobberyTotal = 0;
    }

    private static void clearFireState(boolean notifyServer) {
        if (notifyServer && activeQuest != null && "extinguish_fire".equals(activeObjectiveType)) {
            PacketHandler.INSTANCE.sendToServer(new CancelExtinguishFireQuestPacket());
        }
        activeFirePositions.clear();
    }

    /**
     * Resets every quest field but neither the flash flags nor the completion records. complete
     * and failActiveQuest set their flash before calling it, and the cancel paths reset the
     * flashes afterwards.
     */
    private static void clear() {
        activeQuest = null;
        activeQuestKey = "";
        activeQuestNpcEntityId = 0;
        activeTeamLeaderUuid = null;
        activeStepIndex = -1;
        activeObjectiveType = "";
        activeTargetNpcId = 0;
        activeTargetSeenAlive = false;
        activeEndText = "";
        activeFollowTargetNpcId = 0;
        activeFollowStarted = false;
        clearSimpleObjectiveState();
        clearRescueState(false);
        clearThreatState(false);
        clearKidnapState(false);
        followWaitMessageCooldown = 0;
        clearRobberyState(false);
        clearFireState(false);
        clearRescueState(false);
    }

    /**
     * Records the quest under both its scoped key and its bare id, so isCompleted(5) holds after
     * finishing "12.5". A reward not held for return is claimed now: the packet goes out, both
     * keys are marked claimed, and DirectRewardReceivedScreen opens. The 60-tick flash is set
     * before clear().
     */
    private static void complete() {
        if (activeQuest != null) {
            PacketHandler.INSTANCE.sendToServer(new ReleaseQuestNpcLocksPacket(activeQuestKey));
            NPCTalkScreen.onQuestCompleted(activeQuestKey);
            addCompletedQuestKey(activeQuestKey);
            addCompletedQuestKey(String.valueOf(activeQuest.id));
            if (activeQuest.hasReward && !activeQuest.rewardOnReturn) {
                PacketHandler.INSTANCE.sendToServer(new ClaimQuestRewardPacket(activeQuestNpcEntityId, activeQuest.id, activeQuestKey));
                markRewardClaimed(activeQuestKey);
                markRewardClaimed(String.valueOf(activeQuest.id));
                Minecraft.m_91087_().m_91152_(new DirectRewardReceivedScreen(activeQuest));
            }
            completedFlash = true;
            completedFlashTicks = 60;
        }
        clear();
    }

    /**
     * Keys that are empty after normalizing are skipped. Each call adds one to the count.
     */
    private static void addCompletedQuestKey(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return;
        }
        COMPLETED_QUESTS.add(normalized);
        COMPLETED_QUEST_COUNTS.merge(normalized, 1, Integer::sum);
    }
    public static boolean isCompleted(int questId) {
        return isCompleted(String.valueOf(questId));
    }

    public static boolean isCompleted(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return false;
        }

        return COMPLETED_QUESTS.contains(normalized);
    }

    /**
     * Falls back to 1 for a key in the set without a count entry, and to 0 otherwise.
     */
    public static int completedCount(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return 0;
        }
        return COMPLETED_QUEST_COUNTS.getOrDefault(normalized, COMPLETED_QUESTS.contains(normalized) ? 1 : 0);
    }

    public static int rewardClaimedCount(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return 0;
        }
        return CLAIMED_REWARD_COUNTS.getOrDefault(normalized, 0);
    }

    /**
     * Sets the claimed count to the current completion count instead of adding one. Example:
     * completed 2 and claimed 1 becomes claimed 2, and hasClaimableReward stays false until a
     * third completion.
     */
    public static void markRewardClaimed(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return;
        }
        CLAIMED_REWARD_COUNTS.put(normalized, completedCount(normalized));
    }

    public static boolean hasClaimableReward(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return false;
        }
        return completedCount(normalized) > rewardClaimedCount(normalized);
    }

    /**
     * Compares normalized keys; an empty key never matches.
     */
    public static boolean isActive(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) {
            return false;
        }
        return activeQuest != null && normalized.equals(normalizeQuestKey(activeQuestKey));
    }

    /**
     * Splits on runs of commas, semicolons and spaces, so "3, 7;9" gives 3, 7 and 9. Parts that
     * aren't integers are skipped through the catch.
     */
    private static boolean containsConfiguredGuardId(String rawIds, int npcId) {
        if (rawIds == null || rawIds.isBlank() || npcId <= 0) {
            return false;
        }

        for (String part : rawIds.split("[,; ]+")) {
            try {
                if (!part.isBlank() && Integer.parseInt(part.trim()) == npcId) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static String normalizeQuestKey(String questKey) {
        if (questKey == null) {
            return "";
        }
        return questKey.replace(" ", "").trim();
    }

    /**
     * Builds the scoped key "<npc id>.<quest id>" when the NPC has a positive id, and otherwise
     * the bare quest id. A null quest gives an empty key.
     */
    private static String buildQuestKey(SteveNPC npc, NpcQuest quest) {
        if (quest == null) {
            return "";
        }
        if (npc != null && npc.getMattupolisNpcId() > 0) {
            return npc.getMattupolisNpcId() + "." + quest.id;
        }
        return String.valueOf(quest.id);
    }

    private static String safeObjectiveType(String type) {
        if (type == null || type.isBlank()) {
            return "finish";
        }
        return type.trim();
    }

    /**
     * Priority: an enemy guard comes first, then the icon for the NPC's role in the current
     * objective, then the owner icon. Bring-back returns "" for the pickup NPC after pickup and
     * for the delivery NPC before it, which also hides the owner icon for them.
     */
    public static String questIconForNpc(SteveNPC npc) {
        if (npc == null) {
            return "";
        }

        int npcId = npc.getMattupolisNpcId();
        if (isActiveRescueGuard(npc) || isActiveThreatGuard(npc) || isActiveKidnapGuard(npc)) {
            return "guard_enemy";
        }
        if (npcId > 0 && activeQuest != null) {
            if ("kill".equals(activeObjectiveType) && npcId == activeTargetNpcId) {
                return "target_kill";
            }
            if ("follow".equals(activeObjectiveType) && npcId == activeFollowTargetNpcId) {
                return "target_follow";
            }
            if ("locate".equals(activeObjectiveType) && npcId == activeLocateTargetNpcId) {
                return "target_follow";
            }
            if ("talk_to".equals(activeObjectiveType) && npcId == activeTalkTargetNpcId) {
                return "quest_available";
            }
            if ("deliver_items".equals(activeObjectiveType) && npcId == activeDeliverTargetNpcId) {
                return "quest_complete";
            }
            if ("bring_back".equals(activeObjectiveType) && npcId == activeBringBackPickupNpcId) {
                return activeBringBackPickedUp ? "" : "quest_available";
            }
            if ("bring_back".equals(activeObjectiveType) && npcId == activeBringBackDeliverNpcId) {
                return activeBringBackPickedUp ? "quest_complete" : "";
            }
            if ("rescue".equals(activeObjectiveType) && npcId == activeRescueTargetNpcId) {
                return "target_rescue";
            }
            if ("threat".equals(activeObjectiveType) && npcId == activeThreatTargetNpcId) {
                return "target_threat";
            }
            if ("kidnap".equals(activeObjectiveType) && npcId == activeKidnapTargetNpcId) {
                return "target_kidnap";
            }
        }

        String ownerIcon = questOwnerIconForNpc(npc);
        return ownerIcon == null ? "" : ownerIcon;
    }

    /**
     * Parses the NPC's quest JSON with Gson on every call, and bad JSON gives "". A first pass
     * looks for a claimable reward held for return, or for this owner's active quest ready to hand
     * in. Only if neither is found does a second pass return "quest_complete" for the first quest
     * that is not active and is unlocked.
     */
    private static String questOwnerIconForNpc(SteveNPC npc) {
        String questData = npc == null ? "" : npc.getQuestData();
        if (questData == null || questData.isBlank()) {
            return "";
        }

        List<NpcQuest> quests;
        try {
            quests = new Gson().fromJson(questData, new TypeToken<ArrayList<NpcQuest>>() {}.getType());
        } catch (Exception ignored) {
            return "";
        }
        if (quests == null || quests.isEmpty()) {
            return "";
        }

        for (NpcQuest quest : quests) {
            if (quest == null) {
                continue;
            }
            String key = buildQuestKey(npc, quest);
            if (quest.hasReward && quest.rewardOnReturn && hasClaimableReward(key)) {
                return "quest_available";
            }
            if (isActive(key) && isQuestOwnerNpc(npc) && shouldShowReturnIconForActiveQuest()) {
                return "quest_available";
            }
        }

        for (NpcQuest quest : quests) {
            if (quest == null) {
                continue;
            }
            String key = buildQuestKey(npc, quest);
            if (isActive(key) || !isQuestUnlockedForIcon(npc, quest)) {
                continue;
            }
            return "quest_complete";
        }

        return "";
    }

    /**
     * For robbery, true when no total is known, or when the collected set reaches either the total
     * or the block list size; a total of 5 with 3 collected gives false. Other objectives depend
     * only on the reward flags.
     */
    private static boolean shouldShowReturnIconForActiveQuest() {
        if (activeQuest == null) {
            return false;
        }

        if ("robbery".equals(activeObjectiveType)) {
            return activeRobberyTotal <= 0
                    || activeRobberyCollected.size() >= activeRobberyTotal
                    || activeRobberyCollected.size() >= activeRobberyBlocks.size();
        }

        return activeQuest.hasReward && activeQuest.rewardOnReturn;
    }

    /**
     * Locked only when the quest's dialogue node is a reward dialogue, or is an after-quest node
     * whose afterQuestId (spaces removed) is blank or not yet completed. No dialogue id, no data,
     * no matching node or unreadable JSON all count as unlocked. The first node with the matching
     * id decides.
     */
    private static boolean isQuestUnlockedForIcon(SteveNPC npc, NpcQuest quest) {
        if (npc == null || quest == null || quest.dialogueId <= 0) {
            return true;
        }

        String dialogueData = npc.getDialogueData();
        if (dialogueData == null || dialogueData.isBlank()) {
            return true;
        }

        try {
            List<DialogNode> nodes = new Gson().fromJson(dialogueData, new TypeToken<ArrayList<DialogNode>>() {}.getType());
            if (nodes == null) {
                return true;
            }
            for (DialogNode node : nodes) {
                if (node == null || node.id != quest.dialogueId) {
                    continue;
                }
                if (node.rewardDialogue) {
                    return false;
                }
                if (node.afterQuest) {
                    String after = node.afterQuestId == null ? "" : node.afterQuestId.replace(" ", "").trim();
                    return !after.isEmpty() && completedCount(after) > 0;
                }
            }
        } catch (Exception ignored) {
            return true;
        }

        return true;
    }

    /**
     * One status line per objective type, each a translated label plus an arrow from arrowTo. An
     * unknown or finish type gives "". For follow, the arrow points to the NPC until the escort
     * starts and to the route's end after that.
     */
    public static String activeObjectiveStatusLine() {
        if (activeQuest == null) {
            return "";
        }

        if ("kill".equals(activeObjectiveType)) {
            return tr("gui.examplemod.objective.kill_target") + "  " + arrowToNpc(activeTargetNpcId);
        }

        if ("follow".equals(activeObjectiveType)) {
            BlockPos target = activeFollowStarted ? finalFollowPoint(activeQuest, activeStepIndex) : npcBlockPos(activeFollowTargetNpcId);
            String label = activeFollowStarted ? tr("gui.examplemod.objective.follow_route") : tr("gui.examplemod.objective.follow_find");
            return label + "  " + arrowTo(target);
        }

        if ("locate".equals(activeObjectiveType)) {
            return tr("gui.examplemod.objective.locate_target") + "  " + arrowToNpc(activeLocateTargetNpcId);
        }

        if ("talk_to".equals(activeObjectiveType)) {
            return tr("gui.examplemod.objective.talk_target") + "  " + arrowToNpc(activeTalkTargetNpcId);
        }

        if ("deliver_items".equals(activeObjectiveType)) {
            return tr("gui.examplemod.objective.deliver_target") + "  " + arrowToNpc(activeDeliverTargetNpcId);
        }

        if ("bring_back".equals(activeObjectiveType)) {
            int npcId = activeBringBackPickedUp ? activeBringBackDeliverNpcId : activeBringBackPickupNpcId;
            String label = activeBringBackPickedUp ? tr("gui.examplemod.objective.bring_back_return") : tr("gui.examplemod.objective.bring_back_take");
            return label + "  " + arrowToNpc(npcId);
        }

        if ("extinguish_fire".equals(activeObjectiveType)) {
            int remaining = activeFirePositions.size();
            return tr("gui.examplemod.objective.remaining_fire", remaining) + "  " + arrowTo(nearestBlock(activeFirePositions));
        }

        // Remaining is the total minus the collected count, floored at 0: a total of 5 with 2
        // collected gives 3 of 5.
        if ("robbery".equals(activeObjectiveType)) {
            int total = activeRobberyTotal > 0 ? activeRobberyTotal : activeRobberyBlocks.size();
            int remaining = Math.max(0, total - activeRobberyCollected.size());
            return tr("gui.examplemod.objective.remaining_blocks", remaining, total) + "  " + arrowTo(nearestRobberyBlock());
        }

        if ("rescue".equals(activeObjectiveType)) {
            return activeRescueDirectionLine();
        }

        // Fleeing takes precedence over spawned guards in the label, and all three labels carry
        // the percent.
        if ("threat".equals(activeObjectiveType)) {
            String arrow = "  " + arrowToNpc(activeThreatTargetNpcId);
            if (activeThreatFleeing) {
                return tr("gui.examplemod.threat.status_fleeing", activeThreatPercent) + arrow;
            }
            if (activeThreatGuardsSpawned) {
                return tr("gui.examplemod.threat.status_guards", activeThreatPercent) + arrow;
            }
            return tr("gui.examplemod.threat.status", activeThreatPercent) + arrow;
        }

        if ("kidnap".equals(activeObjectiveType)) {
            // A kidnap with no position configured shows the label without an arrow.
            BlockPos target = activeKidnapHandcuffed ? activeKidnapDeliverPos : activeKidnapStartPos;
            String label = activeKidnapHandcuffed ? tr("gui.examplemod.kidnap.deliver") : tr("gui.examplemod.kidnap.find");
            return target == null ? label : label + "  " + arrowTo(target);
        }

        return "";
    }

    private static String arrowToNpc(int npcId) {
        return arrowTo(npcBlockPos(npcId));
    }

    private static BlockPos npcBlockPos(int npcId) {
        SteveNPC npc = findNpcByMattupolisId(npcId);
        return npc == null ? null : npc.m_20183_();
    }

    private static BlockPos nearestBlock(Set<BlockPos> positions) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || positions == null || positions.isEmpty()) {
            return null;
        }

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : positions) {
            if (pos == null) {
                continue;
            }
            double dist = mc.f_91074_.m_20183_().m_123331_(pos);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        return best;
    }

    /**
     * Same search as nearestBlock, run over robbery blocks not yet collected.
     */
    private static BlockPos nearestRobberyBlock() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || activeRobberyBlocks.isEmpty()) {
            return null;
        }

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (QuestRobberyBlockData block : activeRobberyBlocks) {
            if (block == null) {
                continue;
            }
            BlockPos pos = block.toBlockPos();
            if (activeRobberyCollected.contains(pos)) {
                continue;
            }
            double dist = mc.f_91074_.m_20183_().m_123331_(pos);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        return best;
    }

    private static String deliveryProgressText() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || activeDeliveryItems.isEmpty()) {
            return "";
        }

        List<String> parts = new ArrayList<>();
        for (RewardStackData data : activeDeliveryItems) {
            ItemStack needed = QuestRewards.toStack(data);
            if (needed.m_41619_()) {
                continue;
            }
            int count = 0;
            for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
                ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, needed)) {
                    count += stack.m_41613_();
                }
            }
            parts.add(needed.m_41786_().getString() + " " + Math.min(count, needed.m_41613_()) + "/" + needed.m_41613_());
            if (parts.size() >= 2) {
                break;
            }
        }

        return parts.isEmpty() ? "" : "  |  " + String.join(", ", parts);
    }

    /**
     * Falls back to a translation under "gui.examplemod.quests.default_desc." plus the trimmed
     * type, using finish when the type is null or blank.
     */
    public static String displayQuestDescription(NpcQuest quest) {
        if (quest == null) {
            return "";
        }
        if (quest.description != null && !quest.description.isBlank()) {
            return quest.description;
        }

        String type = quest.questType == null ? "finish" : quest.questType.trim();
        if (type.isBlank()) {
            type = "finish";
        }
        return Component.m_237115_("gui.examplemod.quests.default_desc." + type).getString();
    }

    /**
     * Only deliver_items and bring_back get a hint, and render makes the panel taller when one is
     * present.
     */
    public static String activeObjectiveHintLine() {
        if (activeQuest == null) {
            return "";
        }

        if ("deliver_items".equals(activeObjectiveType) || "bring_back".equals(activeObjectiveType)) {
            return tr("gui.examplemod.objective.press_n_items");
        }

        return "";
    }

    /**
     * Sums the counts of matching stacks across all slots. It returns 0 with no player or an empty
     * needed stack.
     */
    private static int countInPlayerInventory(ItemStack needed) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || needed == null || needed.m_41619_()) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
            ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, needed)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Before pickup in exchange mode, it lists cost and result side by side by index, padding the
     * shorter list with "-" and stopping at 8 lines including the header, so at most 7 pairs.
     * Otherwise it shows a phase header for bring-back and one line per needed item, capping the
     * held count at the needed amount, so 7 held of 5 shows 5/5.
     */
    public static List<String> activeObjectiveItemLines() {
        List<String> lines = new ArrayList<>();
        if (activeQuest == null) {
            return lines;
        }

        List<RewardStackData> items = new ArrayList<>();
        if ("deliver_items".equals(activeObjectiveType)) {
            items.addAll(activeDeliveryItems);
        } else if ("bring_back".equals(activeObjectiveType)) {
            if (!activeBringBackPickedUp && activeBringBackExchange && !activeBringBackExchangeItems.isEmpty()) {
                lines.add(tr("gui.examplemod.bring_back.exchange_required"));
                Minecraft mc = Minecraft.m_91087_();
                for (int i = 0; i < Math.max(activeBringBackExchangeItems.size(), activeBringBackItems.size()); i++) {
                    ItemStack cost = i < activeBringBackExchangeItems.size() ? QuestRewards.toStack(activeBringBackExchangeItems.get(i)) : ItemStack.f_41583_;
                    ItemStack result = i < activeBringBackItems.size() ? QuestRewards.toStack(activeBringBackItems.get(i)) : ItemStack.f_41583_;
                    String left = cost.m_41619_() ? "-" : cost.m_41786_().getString() + " " + (mc.f_91074_ == null ? 0 : countInPlayerInventory(cost)) + "/" + cost.m_41613_();
                    String right = result.m_41619_() ? "-" : result.m_41786_().getString() + " x" + result.m_41613_();
                    lines.add(left + "  \u2192  " + right);
                    if (lines.size() >= 8) {
                        break;
                    }
                }
                return lines;
            }
            lines.add(activeBringBackPickedUp ? tr("gui.examplemod.bring_back.return_items") : tr("gui.examplemod.bring_back.take_items"));
            items.addAll(activeBringBackItems);
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || items.isEmpty()) {
            return lines;
        }

        for (RewardStackData data : items) {
            ItemStack needed = QuestRewards.toStack(data);
            if (needed.m_41619_()) {
                continue;
            }
            int count = countInPlayerInventory(needed);
            lines.add(needed.m_41786_().getString() + " " + Math.min(count, needed.m_41613_()) + "/" + needed.m_41613_());
        }
        return lines;
    }

    private static String tr(String key, Object... args) {
        return I18n.m_118938_(key, args);
    }

    /**
     * Stays true during a completion or failure flash, so render keeps the panel for a while after
     * the quest ends.
     */
    public static boolean hasActiveQuest() {
        return activeQuest != null || completedFlash || failedFlash;
    }

    public static NpcQuest activeQuest() {
        return activeQuest;
    }

    public static boolean isFailureFlashActive() {
        return failedFlash;
    }

    public static String activeQuestName() {
        if (activeQuest != null) {
            return activeQuest.name;
        }
        if (completedFlash) {
            return Component.m_237115_("gui.examplemod.quests.completed").getString();
        }
        if (failedFlash) {
            return tr("gui.examplemod.quest.failed");
        }
        return "";
    }

    public static boolean isTeamQuestActive() {
        return activeQuest != null && activeTeamLeaderUuid != null;
    }

    /**
     * True for solo quests, which have no leader, as well as for the leader of a team quest.
     */
    public static boolean isActiveTeamQuestLeader() {
        Minecraft mc = Minecraft.m_91087_();
        return activeTeamLeaderUuid == null
                || mc.f_91074_ != null && activeTeamLeaderUuid.equals(mc.f_91074_.m_20148_());
    }

    public static boolean canCancelActiveQuest() {
        return activeQuest != null && (!isTeamQuestActive() || isActiveTeamQuestLeader());
    }

    public static String activeQuestKey() {
        return activeQuestKey;
    }

    /**
     * An empty key from the server cancels any active quest. A non-matching key is ignored. Only
     * follow, robbery, fire and rescue send cleanup here, while threat and kidnap are cleared
     * locally only.
     */
    public static void cancelFromServer(String questKey) {
        if (activeQuest == null) {
            return;
        }

        String normalized = normalizeQuestKey(questKey);
        if (!normalized.isEmpty() && !normalized.equals(normalizeQuestKey(activeQuestKey))) {
            return;
        }

        if (!activeQuestKey.isBlank()) {
            NPCTalkScreen.onQuestFailed(activeQuestKey);
        }
        // sendFollowReset reads activeQuest.id, so it must run before clear().
        sendFollowReset();
        clearRobberyState(true);
        clearFireState(true);
        clearRescueState(true);
        clearThreatState(false);
        clearKidnapState(false);
        clear();
        // Unlike a failure, a server cancel also drops any flash, so the panel disappears at once.
        completedFlash = false;
        completedFlashTicks = 0;
        failedFlash = false;
        failedFlashTicks = 0;
    }

    /**
     * A team member who isn't the leader only gets a message. The leader sends
     * RequestTeamQuestCancelPacket and leaves local state unchanged here. A solo cancel releases
     * locks, resets the follow guide and clears everything with server notices. With no quest,
     * this still clears the flashes, so the cancel box also dismisses a flash panel.
     */
    public static void cancelActive() {
        if (activeQuest != null) {
            if (isTeamQuestActive()) {
                if (!isActiveTeamQuestLeader()) {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91074_ != null) {
                        mc.f_91074_.m_5661_(Component.m_237115_("message.examplemod.team.cancel_leader_only")
                                .m_130940_(ChatFormatting.RED), true);
                    }
                    return;
                }
                PacketHandler.INSTANCE.sendToServer(new RequestTeamQuestCancelPacket(activeQuestKey));
                return;
            }
            PacketHandler.INSTANCE.sendToServer(new ReleaseQuestNpcLocksPacket(activeQuestKey));
            sendFollowReset();
            NPCTalkScreen.onQuestFailed(activeQuestKey);
        }
        clearRobberyState(true);
        clearFireState(true);
        clearRescueState(true);
        clearThreatState(true);
        clearKidnapState(true);
        clear();
        completedFlash = false;
        completedFlashTicks = 0;
        failedFlash = false;
        failedFlashTicks = 0;
    }

    /**
     * Draws nothing when no quest or flash is showing, or when f_92062_ of f_91066_ is set. The
     * panel sits 8 pixels from the left edge and 45 above the vertical middle, and is 150 wide.
     * Its height is 72 without a status line, 88 with one and 104 with a hint too; a screen height
     * of 240 gives y = 75.
     */
    public static void render(GuiGraphics g, int width, int height) {
        if (!hasActiveQuest()) {
            return;
        }

        if (Minecraft.m_91087_().f_91066_.f_92062_) {
            return;
        }

        int x = 8;
        int y = height / 2 - 45;
        int panelWidth = 150;
        String statusLine = activeObjectiveStatusLine();
        String hintLine = activeObjectiveHintLine();
        int panelHeight = statusLine.isBlank() ? 72 : hintLine.isBlank() ? 88 : 104;

        GuiTheme.drawPanel(g, x, y, panelWidth, panelHeight);
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("gui.examplemod.quests.active"), x + 8, y + 8, 0xD9F7FF, false);

        // With no quest the title shows the failed or completed label, and failedFlash wins over
        // completion for both text and colour.
        String name = activeQuest == null ? (failedFlash ? tr("gui.examplemod.quest.failed") : Component.m_237115_("gui.examplemod.quests.completed").getString()) : activeQuest.name;
        int color = failedFlash ? 0xFF5555 : activeQuest != null && !completedFlash ? 0xF2FDFF : 0x55FF66;
        // The title is cut to 18 characters and the status to 22; the hint is drawn uncut.
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(trim(name, 18)), x + 8, y + 28, color, false);

        if (!statusLine.isBlank()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(trim(statusLine, 22)), x + 8, y + 45, 0xFFE8A6, false);
        }

        if (!hintLine.isBlank()) {
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_(hintLine), x + 8, y + 61, 0xA9E9F6, false);
        }

        // The cancel box is 16 by 16 near the top right corner: with x 8 and width 150 it spans x
        // 134 to 150 and y+8 to y+24. Its bounds are stored even when cancelling isn't allowed,
        // and the box is then drawn in the second, dimmer colour set.
        cancelX1 = x + panelWidth - 24;
        cancelY1 = y + 8;
        cancelX2 = x + panelWidth - 8;
        cancelY2 = y + 24;
        if (canCancelActiveQuest()) {
            g.m_280509_(cancelX1, cancelY1, cancelX2, cancelY2, 0xAA571B1B);
            g.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237113_("X"), (cancelX1 + cancelX2) / 2, cancelY1 + 4, 0xFFFF7070);
        } else {
            g.m_280509_(cancelX1, cancelY1, cancelX2, cancelY2, 0x66555555);
            g.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237113_("X"), (cancelX1 + cancelX2) / 2, cancelY1 + 4, 0xFF888888);
        }
    }

    /**
     * Bounds are inclusive. This doesn't check canCancelActiveQuest; for a team member who isn't
     * the leader, cancelActive shows the leader-only message instead.
     */
    public static boolean mouseClicked(double mouseX, double mouseY) {
        if (!hasActiveQuest()) {
            return false;
        }

        if (mouseX < cancelX1 || mouseX > cancelX2 || mouseY < cancelY1 || mouseY > cancelY2) {
            return false;
        }

        cancelActive();
        return true;
    }

    /**
     * Longer text keeps max - 1 characters and adds a dot, so the result is exactly max long: a
     * 25-character name with max 18 becomes 17 characters plus ".".
     */
    private static String trim(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() <= max ? text : text.substring(0, max - 1) + ".";
    }
}
