/*
 * Shows a conversation screen for one NPC, built from dialogue nodes and quests parsed from that
 * NPC's JSON data. Opening the screen picks an entry node by reading a stored cursor and asking
 * getEntryState whether each candidate is open, blocked or skipped. The answer comes from client
 * quest completion counts compared against stored baselines. Buttons then let the player follow
 * options, accept or reject a quest, or claim a reward, and some of these send packets to the
 * server. Static maps keyed by a per-NPC progress key hold the cursors and baselines between
 * openings. The static hooks onQuestCompleted, onQuestFailed and resetDialogueFlowForNpc change
 * those maps from outside the screen.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class NPCTalkScreen extends Screen {
    /**
     * Maps a progress key to an index into getEntryNodes(). Because the map is static, the index
     * outlives any one screen. With repeat off, the value can equal the entry count, meaning every
     * entry has been passed.
     */
    private static final Map<String, Integer> DIALOGUE_CURSORS = new HashMap<>();
    /**
     * Keyed by afterQuestNodeKey. Holds the quest's completion count at the moment the after-quest
     * node was last consumed, so the same completion does not reopen it.
     */
    private static final Map<String, Integer> SHOWN_AFTER_QUEST_COUNTS = new HashMap<>();
    
    /**
     * Keyed by repeatOffBaselineKey. Holds the completion count seen the first time a repeat-off
     * flow looked at a quest. Only completions above it count as done for that flow.
     */
    private static final Map<String, Integer> REPEAT_OFF_COMPLETION_BASELINES = new HashMap<>();
    /**
     * Filled only by registerAfterQuestBaselinesForNpc. Completions at or below the stored count
     * never open the after-quest node.
     */
    private static final Map<String, Integer> AFTER_QUEST_UNLOCK_BASELINES = new HashMap<>();
    /**
     * Keyed by normalized quest key, so starting the same quest again overwrites the older record.
     */
    private static final Map<String, PendingQuestEntry> PENDING_QUEST_ENTRIES = new HashMap<>();
    private final SteveNPC npc;

    private static class PendingQuestEntry {
        final String progressKey;
        final int entryIndex;
        PendingQuestEntry(String progressKey, int entryIndex) {
            this.progressKey = progressKey;
            this.entryIndex = entryIndex;
        }
    }
    /**
     * OPEN shows the node. BLOCKED stops the walk at the node, keeps the cursor there and shows a
     * fallback line. SKIP moves the cursor past the node.
     */
    private enum EntryState { OPEN, BLOCKED, SKIP }
    private List<DialogNode> nodes = new ArrayList<>();
    private List<NpcQuest> quests = new ArrayList<>();
    private DialogNode currentNode;
    private int optionScroll = 0;
    /**
     * Drawn when currentNode is null; a blank value draws the translated empty text instead.
     */
    private String fallbackLine = "";
    /**
     * Fixed once at construction. Changing the repeat flag or the data while the screen is open
     * does not change which cursor this screen reads or writes.
     */
    private final String dialogueProgressKey;
    /**
     * Index within getEntryNodes() of the entry being shown, or -1 when the node is not an entry
     * or the entry was already consumed.
     */
    private int currentEntryIndex = -1;
    /**
     * When set, closing the screen advances the cursor past the current entry.
     */
    private boolean consumeCurrentEntryOnClose = false;

    public NPCTalkScreen(SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.talk.title"));
        this.npc = npc;
        try {
            // Malformed or missing JSON throws or yields null, which leaves the empty default
            // list.
            List<DialogNode> parsed = new Gson().fromJson(npc.getDialogueData(), new TypeToken<ArrayList<DialogNode>>() {}.getType());
            if (parsed != null && !parsed.isEmpty()) this.nodes = parsed;
        } catch (Exception ignored) {}
        try {
            List<NpcQuest> parsedQuests = new Gson().fromJson(npc.getQuestData(), new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            if (parsedQuests != null) this.quests = parsedQuests;
        } catch (Exception ignored) {}

        // Must be built before chooseStartingNode, which reads and writes DIALOGUE_CURSORS under
        // this key.
        this.dialogueProgressKey = buildDialogueProgressKey();

        // A successful delivery replaces the whole conversation with the delivered line and leaves
        // the cursor untouched.
        if (ClientQuestTracker.tryDeliverRobberyTo(npc)) {
            fallbackLine = Component.m_237115_("gui.examplemod.talk.delivered").getString();
            this.currentNode = null;
            return;
        }
        this.currentNode = chooseStartingNode();
    }
    /**
     * Repeat-on wraps the cursor and scans at most one full lap. Worked example: 3 entries and a
     * stored cursor of 5 give 5 % 3 = 2. If entry 2 is SKIP, the cursor moves to 0, and an OPEN
     * entry 0 is returned with currentEntryIndex 0. Repeat-off walks forward only and never wraps.
     */
    private DialogNode chooseStartingNode() {
        currentEntryIndex = -1;
        consumeCurrentEntryOnClose = false;

        List<DialogNode> entries = getEntryNodes();
        if (entries.isEmpty()) {
            fallbackLine = randomFallbackLine();
            return null;
        }

        boolean repeat = npc.isDialogueRepeatEnabled();

        // Records a baseline for every quest of this NPC up front, so a quest first reached later
        // still compares against the count at this opening.
        if (!repeat) ensureRepeatOffBaselines(entries);

        int cursor = DIALOGUE_CURSORS.getOrDefault(dialogueProgressKey, 0);
        // With repeat off the cursor is not wrapped, so a cursor at or past the end skips the walk
        // below and falls through to the fallback line.
        cursor = repeat ? Math.max(0, cursor) % entries.size() : Math.max(0, cursor);

        if (!repeat) {
            // Worked example: cursor 3, and entry 1 is now BLOCKED because its quest became
            // active. The cursor is moved back to 1 and a fallback line is shown.
            int blockedBeforeCursor = firstBlockedIndexBeforeCursor(entries, cursor);
            if (blockedBeforeCursor >= 0) {
                DIALOGUE_CURSORS.put(dialogueProgressKey, blockedBeforeCursor);
                fallbackLine = randomFallbackLine();
                return null;
            }
        }

        if (repeat) {
            // Bounding the loop by the entry count ends it even when every entry is SKIP. After a
            // full lap the cursor is back where it started.
            for (int attempts = 0; attempts < entries.size(); attempts++) {
                DialogNode node = entries.get(cursor);
                EntryState state = getEntryState(node);
                if (state == EntryState.SKIP) {
                    cursor = (cursor + 1) % entries.size();
                    DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
                    continue;
                }
                if (state == EntryState.BLOCKED) {
                    DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
                    fallbackLine = randomFallbackLine();
                    return null;
                }
                currentEntryIndex = cursor;
                DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
                return node;
            }
            DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
            fallbackLine = randomFallbackLine();
            return null;
        }

        // Repeat-off walk: skipped entries advance the stored cursor one by one, and the first
        // BLOCKED entry holds it.
        while (cursor < entries.size()) {
            DialogNode node = entries.get(cursor);
            EntryState state = getEntryState(node);
            if (state == EntryState.SKIP) {
                cursor++;
                DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
                continue;
            }
            if (state == EntryState.BLOCKED) {
                DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
                fallbackLine = randomFallbackLine();
                return null;
            }

            currentEntryIndex = cursor;
            DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
            return node;
        }

        // Cursor equals the entry count here. It stays there until a reset or a failed quest moves
        // it back.
        DIALOGUE_CURSORS.put(dialogueProgressKey, cursor);
        fallbackLine = randomFallbackLine();
        return null;
    }

    private EntryState getEntryState(DialogNode node) {
        if (node == null) return EntryState.BLOCKED;

        if (node.rewardDialogue) {
            return getRewardEntryState(node);
        }

        // Worked example with repeat off: unlock baseline 1, shown 0 and completed 2 give handled
        // 1, and 2 > 1 is OPEN. After the node is consumed, shown becomes 2, so completed 2 is not
        // above handled but is above the baseline and equal to shown, giving SKIP. Completed 1
        // gives BLOCKED.
        if (node.afterQuest) {
            if (isBlank(node.afterQuestId)) return EntryState.BLOCKED;
            // A run of the awaited quest that is still in progress holds the node back.
            if (ClientQuestTracker.isActive(node.afterQuestId)) return EntryState.BLOCKED;

            int completedCount = ClientQuestTracker.completedCount(node.afterQuestId);
            int shownCount = shownAfterQuestCount(node);
            int unlockBaselineCount = afterQuestUnlockBaselineCount(node);

            if (!npc.isDialogueRepeatEnabled()) {
                int handledCount = Math.max(unlockBaselineCount, shownCount);

                if (completedCount > handledCount) return EntryState.OPEN;
                if (completedCount > unlockBaselineCount && completedCount == shownCount) return EntryState.SKIP;
                return EntryState.BLOCKED;
            }

            int repeatHandledCount = Math.max(shownCount, unlockBaselineCount);
            if (completedCount > repeatHandledCount) return EntryState.OPEN;
            if (completedCount > unlockBaselineCount && completedCount == shownCount) return EntryState.SKIP;
            return EntryState.BLOCKED;
        }

        // Looks for a quest bound to the node, to any of its links, or to any link of a linked
        // node.
        NpcQuest quest = findQuestForEntry(node);
        if (quest != null) {
            // A quest whose NPCs are locked by another player is skipped in repeat mode, where the
            // cursor wraps back to it. Repeat-off waits on it unless the flow already finished it.
            if (isQuestBlockedByOtherPlayer(quest)) {
                if (!npc.isDialogueRepeatEnabled() && !isQuestCompletedForThisRepeatOffFlow(quest)) {
                    return EntryState.BLOCKED;
                }
                return EntryState.SKIP;
            }

            // The quest is already running for this NPC, so the flow waits at this entry.
            if (isQuestActiveForThisNpc(quest)) return EntryState.BLOCKED;

            // Repeat-off moves past an entry whose quest completed above its baseline.
            if (!npc.isDialogueRepeatEnabled() && isQuestCompletedForThisRepeatOffFlow(quest)) {
                return EntryState.SKIP;
            }
        }

        // Nodes with no related quest, and quests that are free and not done, are shown.
        return EntryState.OPEN;
    }
    /**
     * Entry nodes are NPC nodes that can start a conversation, kept in the order of the nodes
     * list. Cursor indices therefore follow the JSON order and stay stable only while the data and
     * quests are unchanged.
     */
    private List<DialogNode> getEntryNodes() {
        List<DialogNode> entries = new ArrayList<>();
        Set<Integer> npcNodesLinkedFromPlayer = new HashSet<>();
        Set<Integer> npcNodesLinkedAsContinuation = new HashSet<>();

        for (DialogNode node : nodes) {
            if (node == null) continue;

            if (!node.isNpc) {
                // First pass: collects NPC nodes reached from a player option, and NPC nodes that
                // continue an after-quest or reward node.
                for (int linkId : node.links) {
                    DialogNode linked = getNodeById(linkId);
                    if (linked != null && linked.isNpc) {
                        npcNodesLinkedFromPlayer.add(linkId);
                    }
                }
                continue;
            }

            if (node.afterQuest || node.rewardDialogue) {
                for (int linkId : node.links) {
                    DialogNode linked = getNodeById(linkId);
                    if (linked != null && linked.isNpc) {
                        npcNodesLinkedAsContinuation.add(linkId);
                    }
                }
            }
        }

        for (DialogNode node : nodes) {
            if (node == null || !node.isNpc) continue;

            boolean linkedFromPlayer = npcNodesLinkedFromPlayer.contains(node.id);
            boolean linkedAsContinuation = npcNodesLinkedAsContinuation.contains(node.id);

            // Worked example: NPC node 5 is reached from player node 3, links only to NPC nodes
            // and has no quest, so it is left out. If node 5 linked to a player node, it would be
            // a decision node and would stay.
            if (!node.afterQuest
                    && !node.rewardDialogue
                    && !isDecisionEntryNode(node)
                    && (linkedFromPlayer || linkedAsContinuation)) {
                continue;
            }

            entries.add(node);
        }

        // If every NPC node was filtered out, all NPC nodes become entries, so an NPC with
        // dialogue always has some.
        if (entries.isEmpty()) {
            for (DialogNode node : nodes) {
                if (node != null && node.isNpc) {
                    entries.add(node);
                }
            }
        }

        return entries;
    }

    /**
     * True for NPC nodes that start a quest or a reward, carry a quest binding, or offer at least
     * one player option.
     */
    private boolean isDecisionEntryNode(DialogNode node) {
        if (node == null || !node.isNpc) return false;
        if (node.isQuest || node.rewardDialogue || node.afterQuest) return true;
        if (hasQuestForDialog(node.id)) return true;

        for (int linkId : node.links) {
            DialogNode linked = getNodeById(linkId);
            if (linked != null && !linked.isNpc) return true;
        }
        return false;
    }

    /**
     * Matches by id and returns the first match, so duplicate ids resolve to the earliest entry.
     */
    private int entryIndexOfNode(DialogNode node) {
        if (node == null) return -1;
        List<DialogNode> entries = getEntryNodes();
        for (int i = 0; i < entries.size(); i++) {
            DialogNode entry = entries.get(i);
            if (entry != null && entry.id == node.id) return i;
        }
        return -1;
    }

    /**
     * An NPC node that is itself a decision entry moves the stored cursor to its index, so the
     * conversation resumes there next time. Any other node clears the entry index, so closing does
     * not advance the cursor.
     */
    private void openNodeAsCurrent(DialogNode node) {
        if (node == null) {
            fallbackLine = randomFallbackLine();
            currentNode = null;
            this.m_7856_();
            return;
        }

        int entryIndex = entryIndexOfNode(node);
        if (entryIndex >= 0 && isDecisionEntryNode(node)) {
            currentEntryIndex = entryIndex;
            DIALOGUE_CURSORS.put(dialogueProgressKey, entryIndex);
        } else {
            currentEntryIndex = -1;
            consumeCurrentEntryOnClose = false;
        }

        currentNode = node;
        optionScroll = 0;
        this.m_7856_();
    }
    /**
     * Clamps the cursor into [0, size] before scanning, so a cursor past the end checks every
     * entry.
     */
    private int firstBlockedIndexBeforeCursor(List<DialogNode> entries, int cursor) {
        int upper = Math.min(Math.max(cursor, 0), entries.size());
        for (int i = 0; i < upper; i++) {
            EntryState state = getEntryState(entries.get(i));
            if (state == EntryState.BLOCKED) return i;
        }
        return -1;
    }

    private int shownAfterQuestCount(DialogNode node) {
        return SHOWN_AFTER_QUEST_COUNTS.getOrDefault(afterQuestNodeKey(node), 0);
    }

    /**
     * A completion count of zero records nothing, which leaves the shown count at its default of
     * 0.
     */
    private void markAfterQuestNodeShown(DialogNode node) {
        if (node == null || !node.afterQuest || isBlank(node.afterQuestId)) return;

        int completedCount = ClientQuestTracker.completedCount(node.afterQuestId);
        if (completedCount > 0) {
            SHOWN_AFTER_QUEST_COUNTS.put(afterQuestNodeKey(node), completedCount);
        }
    }

    /**
     * Starts with dialogueProgressKey so that resetDialogueFlowForNpc removes it by NPC prefix.
     */
    private String afterQuestNodeKey(DialogNode node) {
        String afterQuestId = node == null ? "" : String.valueOf(node.afterQuestId).replace(" ", "").trim();
        int nodeId = node == null ? 0 : node.id;
        return dialogueProgressKey + ":after:" + nodeId + ":" + afterQuestId;
    }

    private boolean isBlank(String value) {
        // Removes plain spaces first and then trims, so any mix of spaces and other whitespace
        // counts as blank.
        return value == null || value.replace(" ", "").trim().isEmpty();
    }
    /**
     * Gate for player options and mid-conversation NPC replies. After-quest and reward nodes reuse
     * the entry rules and show only when OPEN.
     */
    private boolean canShowNode(DialogNode node) {
        if (node == null) return false;

        if (node.afterQuest || node.rewardDialogue) {
            return getEntryState(node) == EntryState.OPEN;
        }

        NpcQuest directQuest = findQuestForDialog(node.id);
        if (directQuest != null) {
            if (isQuestBlockedByOtherPlayer(directQuest)) return false;
            if (isQuestActiveForThisNpc(directQuest)) return false;
            if (!npc.isDialogueRepeatEnabled() && isQuestCompletedForThisRepeatOffFlow(directQuest)) return false;
        }

        // Repeat-off hides player options whose route, up to two link levels deep, leads to a
        // quest already completed in this flow.
        if (!npc.isDialogueRepeatEnabled() && !node.isNpc && hasCompletedQuestRouteForCurrentRepeatPolicy(node)) {
            return false;
        }

        return true;
    }

    private String buildDialogueProgressKey() {
        return buildDialogueProgressKey(npc, npc != null && npc.isDialogueRepeatEnabled());
    }

    private static String buildDialogueProgressKey(SteveNPC npc, boolean repeat) {
        String dialogueData = npc == null ? "" : String.valueOf(npc.getDialogueData());
        String questData = npc == null ? "" : String.valueOf(npc.getQuestData());
        return buildDialogueProgressKey(npc, repeat, dialogueData, questData);
    }

    private static String buildDialogueProgressKey(SteveNPC npc, boolean repeat, String dialogueData, String questData) {
        int npcKey = npcKey(npc);
        String safeDialogueData = dialogueData == null ? "" : dialogueData;
        String safeQuestData = questData == null ? "" : questData;
        // Format is npcKey:repeat:dialogueHash:questHash, for example 12:true:<hash>:<hash>. Any
        // edit to either JSON string gives a new key, so earlier progress is no longer found.
        return npcKey + ":" + repeat + ":" + safeDialogueData.hashCode() + ":" + safeQuestData.hashCode();
    }

    public static void resetDialogueFlowForNpc(SteveNPC npc) {
        String dialogueData = npc == null ? "" : String.valueOf(npc.getDialogueData());
        String questData = npc == null ? "" : String.valueOf(npc.getQuestData());
        resetDialogueFlowForNpc(npc, dialogueData, questData);
    }

    /**
     * Clears every map entry whose key starts with this NPC's prefix, except
     * PENDING_QUEST_ENTRIES, which is keyed by quest key. It then re-registers after-quest
     * baselines. The colon in the prefix keeps NPC 12 from matching NPC 123.
     */
    public static void resetDialogueFlowForNpc(SteveNPC npc, String dialogueData, String questData) {
        int npcKey = npcKey(npc);
        // A null NPC, or one with no positive key, has nothing to reset.
        if (npcKey <= 0) return;

        String prefix = npcKey + ":";
        DIALOGUE_CURSORS.keySet().removeIf(key -> key.startsWith(prefix));
        SHOWN_AFTER_QUEST_COUNTS.keySet().removeIf(key -> key.startsWith(prefix));
        REPEAT_OFF_COMPLETION_BASELINES.keySet().removeIf(key -> key.startsWith(prefix));
        AFTER_QUEST_UNLOCK_BASELINES.keySet().removeIf(key -> key.startsWith(prefix));

        registerAfterQuestBaselinesForNpc(npc, dialogueData, questData);
    }

    /**
     * Builds keys from the passed strings, not from the NPC's current data. Stores the current
     * completion count under both the repeat-on and the repeat-off key, so either mode ignores
     * completions that happened before this call.
     */
    private static void registerAfterQuestBaselinesForNpc(SteveNPC npc, String dialogueData, String questData) {
        if (npc == null) return;

        List<DialogNode> parsedNodes = new ArrayList<>();
        try {
            List<DialogNode> parsed = new Gson().fromJson(dialogueData, new TypeToken<ArrayList<DialogNode>>() {}.getType());
            if (parsed != null) parsedNodes = parsed;
        } catch (Exception ignored) {}

        if (parsedNodes.isEmpty()) return;

        String repeatOnKey = buildDialogueProgressKey(npc, true, dialogueData, questData);
        String repeatOffKey = buildDialogueProgressKey(npc, false, dialogueData, questData);

        for (DialogNode node : parsedNodes) {
            if (node == null || !node.afterQuest || node.afterQuestId == null || node.afterQuestId.replace(" ", "").trim().isEmpty()) {
                continue;
            }

            String normalizedQuestKey = node.afterQuestId.replace(" ", "").trim();
            int completedNow = ClientQuestTracker.completedCount(normalizedQuestKey);

            AFTER_QUEST_UNLOCK_BASELINES.put(afterQuestUnlockBaselineKey(repeatOnKey, node), completedNow);
            AFTER_QUEST_UNLOCK_BASELINES.put(afterQuestUnlockBaselineKey(repeatOffKey, node), completedNow);
        }
    }

    /**
     * Prefers a positive getMattupolisNpcId value and otherwise uses the entity's m_19879_ value.
     */
    private static int npcKey(SteveNPC npc) {
        if (npc == null) return 0;
        return npc.getMattupolisNpcId() > 0 ? npc.getMattupolisNpcId() : npc.m_19879_();
    }
    private void ensureRepeatOffBaselines(List<DialogNode> entries) {
        if (npc == null || npc.isDialogueRepeatEnabled()) return;

        for (NpcQuest quest : quests) {
            if (quest == null) continue;
            ensureRepeatOffBaseline(questKeyForThisNpc(quest));
        }
    }

    /**
     * computeIfAbsent fixes the baseline on the first call; later calls keep the stored count.
     */
    private void ensureRepeatOffBaseline(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) return;

        String key = repeatOffBaselineKey(normalized);
        REPEAT_OFF_COMPLETION_BASELINES.computeIfAbsent(key, ignored ->
                ClientQuestTracker.completedCount(normalized));
    }

    /**
     * Creates the baseline lazily if ensureRepeatOffBaselines has not yet recorded one.
     */
    private int repeatOffBaselineCount(String questKey) {
        String normalized = normalizeQuestKey(questKey);
        if (normalized.isEmpty()) return 0;

        String key = repeatOffBaselineKey(normalized);
        return REPEAT_OFF_COMPLETION_BASELINES.computeIfAbsent(key, ignored ->
                ClientQuestTracker.completedCount(normalized));
    }

    /**
     * Without a registered baseline this returns 0, so any completion can open the node.
     */
    private int afterQuestUnlockBaselineCount(DialogNode node) {
        if (node == null || isBlank(node.afterQuestId)) return 0;
        return AFTER_QUEST_UNLOCK_BASELINES.getOrDefault(afterQuestUnlockBaselineKey(dialogueProgressKey, node), 0);
    }

    private static String afterQuestUnlockBaselineKey(String progressKey, DialogNode node) {
        String afterQuestId = node == null ? "" : String.valueOf(node.afterQuestId).replace(" ", "").trim();
        int nodeId = node == null ? 0 : node.id;
        return progressKey + ":after-unlock:" + nodeId + ":" + afterQuestId;
    }

    private String repeatOffBaselineKey(String questKey) {
        return dialogueProgressKey + ":baseline:" + normalizeQuestKey(questKey);
    }

    private String normalizeQuestKey(String questKey) {
        if (questKey == null) return "";
        return questKey.replace(" ", "").trim();
    }

    /**
     * Needs a valid currentEntryIndex, so it must run before consumeCurrentEntry resets the index
     * to -1.
     */
    private void rememberPendingQuestEntry(NpcQuest quest) {
        if (quest == null || currentEntryIndex < 0) return;
        String key = normalizeQuestKey(questKeyForThisNpc(quest));
        if (key.isEmpty()) return;
        PENDING_QUEST_ENTRIES.put(key, new PendingQuestEntry(dialogueProgressKey, currentEntryIndex));
    }

    /**
     * Dropping the pending record means a later failure of the same quest key does not move the
     * cursor.
     */
    public static void onQuestCompleted(String questKey) {
        String normalized = normalizeQuestKeyStatic(questKey);
        if (normalized.isEmpty()) return;

        // Completion leaves DIALOGUE_CURSORS unchanged.
        PENDING_QUEST_ENTRIES.remove(normalized);
    }

    public static void onQuestFailed(String questKey) {
        String normalized = normalizeQuestKeyStatic(questKey);
        if (normalized.isEmpty()) return;

        // Move the cursor back to the entry that started the quest.
        PendingQuestEntry entry = PENDING_QUEST_ENTRIES.remove(normalized);
        // Worked example: a quest started from entry 2 advanced the cursor to 3. On failure, the
        // cursor returns to 2, so the entry is offered again.
        if (entry != null && entry.progressKey != null && entry.entryIndex >= 0) {
            DIALOGUE_CURSORS.put(entry.progressKey, entry.entryIndex);
        }
    }

    private static String normalizeQuestKeyStatic(String questKey) {
        if (questKey == null) return "";
        return questKey.replace(" ", "").trim();
    }

    /**
     * Linear search returning the first node with the id, or null when none has it.
     */
    private DialogNode getNodeById(int id) { return nodes.stream().filter(n -> n.id == id).findFirst().orElse(null); }
    /**
     * Acts only on player nodes flagged for aggro. It consumes the entry before sending the packet
     * and closing, so the cursor moves on.
     */
    private boolean triggerAggroAndCloseIfNeeded(DialogNode node) {
        if (node == null || node.isNpc || !node.aggroNpcOnSelect) return false;
        consumeCurrentEntry();
        PacketHandler.INSTANCE.sendToServer(new DialogueAggroPacket(npc.m_19879_()));
        this.m_7379_();
        return true;
    }
    /**
     * Checks the quest's own target, follow, teleport and rescue-guard NPCs, then the same ids on
     * each step.
     */
    private boolean isQuestBlockedByOtherPlayer(NpcQuest quest) {
        if (quest == null) return false;
        if (isLockedByOther(quest.targetNpcId) || isLockedByOther(quest.followTargetNpcId) || isLockedByOther(quest.teleportNpcId) || anyLockedByOther(quest.rescueGuardNpcIds)) {
            return true;
        }
        if (quest.steps != null) {
            for (NpcQuestStep step : quest.steps) {
                if (step == null) continue;
                if (isLockedByOther(step.targetNpcId) || isLockedByOther(step.teleportNpcId) || anyLockedByOther(step.rescueGuardNpcIds)) return true;
            }
        }
        return false;
    }

    /**
     * Ids of 0 or less mean no NPC, and are never locked.
     */
    private boolean isLockedByOther(int npcId) {
        return npcId > 0 && ClientQuestNpcLockCache.isLockedByOther(npcId);
    }

    /**
     * Ids are separated by commas, semicolons or spaces, as the quest tracker reads them. Parts
     * that fail to parse are ignored.
     */
    private boolean anyLockedByOther(String ids) {
        if (ids == null || ids.isBlank()) return false;
        for (String part : ids.split("[,; ]+")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (isLockedByOther(id)) return true;
            } catch (Exception ignored) {}
        }
        return false;
    }
    /**
     * True means the click was fully handled, either by closing or by showing a fallback line.
     */
    private boolean showQuestForDialogIfNeeded(int dialogueId, boolean consumeEntryOnStart) {
        return startQuestIfAllowed(findQuestForDialog(dialogueId), consumeEntryOnStart);
    }

    /**
     * Returns false only when there is no quest, or when a repeat-off quest is already completed.
     * Callers then continue their normal flow. The blocked and active branches do not consume the
     * entry, so the same entry is tried again next time.
     */
    private boolean startQuestIfAllowed(NpcQuest quest, boolean consumeEntryOnStart) {
        if (quest == null) return false;

        if (isQuestBlockedByOtherPlayer(quest)) {
            fallbackLine = randomFallbackLine();
            currentNode = null;
            this.m_7856_();
            return true;
        }

        if (isQuestActiveForThisNpc(quest)) {
            // Quest is already running for this NPC; show a fallback line instead.
            fallbackLine = randomFallbackLine();
            currentNode = null;
            this.m_7856_();
            return true;
        }

        // Repeat-off NPCs do not restart a quest completed beyond its baseline.
        if (!npc.isDialogueRepeatEnabled() && isQuestCompletedForThisRepeatOffFlow(quest)) {
            return false;
        }

        if (consumeEntryOnStart) {
            // Order matters: the pending record reads currentEntryIndex, which consumeCurrentEntry
            // then clears.
            rememberPendingQuestEntry(quest);
            consumeCurrentEntry();
        }
        // The server receives the entity id, the quest id and the per-NPC quest key, and the
        // client screen is then cleared.
        PacketHandler.INSTANCE.sendToServer(new RequestTeamQuestStartPacket(npc.m_19879_(), quest.id, questKeyForThisNpc(quest)));
        Minecraft.m_91087_().m_91152_(null);
        return true;
    }
    /**
     * Rebuilds the buttons for currentNode. A 300-wide column is centred horizontally, starting 20
     * pixels below the middle. The layout is a single leave button, a reward button, an
     * accept/reject pair, or a scrolling list of player options.
     */
    protected void m_7856_() {
        this.m_169413_();
        if (currentNode == null) {
            int left = (f_96543_ - 300) / 2;
            int y = f_96544_ / 2 + 20;
            this.m_142416_(ThemedButton.of(left, y, 300, 20, Component.m_237115_("gui.examplemod.common.leave"), b -> this.m_7379_()));
            return;
        }
        // If currentNode is a player node flagged for aggro, the screen closes before any buttons
        // are built.
        if (triggerAggroAndCloseIfNeeded(currentNode)) return;
        int left = (f_96543_ - 300) / 2;
        int y = f_96544_ / 2 + 20;
        if (currentNode.rewardDialogue) {
            this.m_142416_(ThemedButton.of(left, y, 300, 20,
                    Component.m_237115_("gui.examplemod.talk.claim_reward").m_130940_(ChatFormatting.GOLD),
                    b -> claimRewardAndContinue()));
            return;
        }
        if (currentNode.isQuest) {
            // The first link is the accept target and the second the reject target. A missing link
            // gives null, and handleQuestChoice closes on null.
            DialogNode acceptNode = currentNode.links.isEmpty() ? null : getNodeById(currentNode.links.get(0));
            DialogNode rejectNode = currentNode.links.size() > 1 ? getNodeById(currentNode.links.get(1)) : null;
            this.m_142416_(ThemedButton.of(left, y, 145, 20, questChoiceText(acceptNode, "gui.examplemod.talk.accept").m_6881_().m_130940_(ChatFormatting.GREEN), b -> handleQuestChoice(acceptNode, true)));
            this.m_142416_(ThemedButton.of(left + 155, y, 145, 20, questChoiceText(rejectNode, "gui.examplemod.talk.reject").m_6881_().m_130940_(ChatFormatting.RED), b -> handleQuestChoice(rejectNode, false)));
            return;
        }
        List<DialogNode> playerOptions = new ArrayList<>();
        for (int linkId : currentNode.links) {
            DialogNode option = getNodeById(linkId);
            if (option != null && !option.isNpc) playerOptions.add(option);
        }
        // Four rows are visible. Worked example: 6 options give maxScroll 2, and with optionScroll
        // 2 the rows are options 2 to 5.
        int visibleRows = 4;
        int maxScroll = Math.max(0, playerOptions.size() - visibleRows);
        optionScroll = Math.max(0, Math.min(maxScroll, optionScroll));
        int visibleOptionCount = 0;
        for (int i = optionScroll; i < playerOptions.size() && i < optionScroll + visibleRows; i++) {
            DialogNode playerOption = playerOptions.get(i);
            // Options hidden by canShowNode still use a slot in the four-row window, so fewer than
            // four buttons can appear.
            if (playerOption == null || playerOption.isNpc || !canShowNode(playerOption)) continue;
            visibleOptionCount++;
            // An option is yellow when it, or a node it links to, starts a quest.
            boolean leadsToQuest = false;
            for (int nextId : playerOption.links) {
                DialogNode nextNode = getNodeById(nextId);
                if (nextNode != null && (nextNode.isQuest || hasQuestForDialog(nextNode.id))) leadsToQuest = true;
            }
            if (hasQuestForDialog(playerOption.id)) leadsToQuest = true;
            ChatFormatting textColor = leadsToQuest ? ChatFormatting.YELLOW : ChatFormatting.WHITE;
            this.m_142416_(ThemedButton.of(left, y, 300, 20,
                    Component.m_237113_(playerOption.text).m_130940_(textColor),
                    b -> {
                        // Click order: the quest on the option itself, then aggro on the option,
                        // then the first linked NPC reply. The reply is checked for visibility,
                        // then for its own quest, then for aggro, and is opened last.
                        if (showQuestForDialogIfNeeded(playerOption.id, true)) return;
                        if (triggerAggroAndCloseIfNeeded(playerOption)) return;
                        if (!playerOption.links.isEmpty()) {
                            DialogNode nextNpcNode = getNodeById(playerOption.links.get(0));
                            if (nextNpcNode != null) {
                                if (!canShowNode(nextNpcNode)) {
                                    fallbackLine = randomFallbackLine();
                                    currentNode = null;
                                    this.m_7856_();
                                    return;
                                }
                                if (showQuestForDialogIfNeeded(nextNpcNode.id, true)) return;
                                // Consumes before opening the reply, so the cursor has already
                                // moved past this entry. openNodeAsCurrent may move it back if the
                                // reply is itself a decision entry.
                                consumeCurrentEntry();
                                if (triggerAggroAndCloseIfNeeded(nextNpcNode)) return;
                                openNodeAsCurrent(nextNpcNode);
                                return;
                            }
                        }
                        // An option with no reply ends the conversation and advances the cursor.
                        consumeCurrentEntry();
                        this.m_7379_();
                    }));
            y += 25;
        }
        // With no option visible, only a leave button remains. The flag makes closing advance the
        // cursor when the entry qualifies.
        if (visibleOptionCount == 0) {
            if (shouldConsumeCurrentEntryOnClose()) {
                consumeCurrentEntryOnClose = true;
            }
            this.m_142416_(ThemedButton.of(left, y, 300, 20, Component.m_237115_("gui.examplemod.common.leave"), b -> this.m_7379_()));
        }
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        // Centred 340 by 210 panel. The fallback line or the speaker name and node text are drawn
        // inside it relative to the screen centre.
        GuiTheme.drawPanel(g, f_96543_ / 2 - 170, f_96544_ / 2 - 90, 340, 210);
        if (currentNode == null) {
            g.m_280653_(f_96547_, fallbackLine.isBlank() ? Component.m_237115_("gui.examplemod.talk.empty") : Component.m_237113_(fallbackLine), f_96543_ / 2, f_96544_ / 2, 0xAAC7CE);
            super.m_88315_(g, mx, my, pt);
            return;
        }
        // Speaker name is gold for reward nodes, yellow for quest nodes and white otherwise.
        ChatFormatting nameColor = currentNode.rewardDialogue ? ChatFormatting.GOLD : currentNode.isQuest ? ChatFormatting.YELLOW : ChatFormatting.WHITE;
        g.m_280653_(f_96547_, Component.m_237110_("gui.examplemod.talk.speaker", new Object[]{npc.getNpcName()}).m_130940_(nameColor), f_96543_ / 2, f_96544_ / 2 - 60, 0xE5FAFF);
        g.m_280137_(f_96547_, currentNode.text, f_96543_ / 2, f_96544_ / 2 - 30, 0xE5FAFF);
        if (currentNode.rewardDialogue) {
            renderRewardPreview(g);
        }
        super.m_88315_(g, mx, my, pt);
    }
    /**
     * Counts all player options, shown or hidden, the same way the button loop does. Scrolling
     * moves one row against the sign of delta; for example, delta 1.0 with optionScroll 2 gives 1.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (currentNode == null || currentNode.isQuest) return super.m_6050_(mouseX, mouseY, delta);
        int optionCount = 0;
        for (int linkId : currentNode.links) { DialogNode option = getNodeById(linkId); if (option != null && !option.isNpc) optionCount++; }
        int maxScroll = Math.max(0, optionCount - 4);
        if (maxScroll > 0) {
            optionScroll = Math.max(0, Math.min(maxScroll, optionScroll - (int) Math.signum(delta)));
            this.m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Every close path through this method honours the pending consume flag set by the button
     * builder.
     */
    @Override
    public void m_7379_() {
        if (consumeCurrentEntryOnClose) {
            consumeCurrentEntry();
        }
        super.m_7379_();
    }

    /**
     * Worked example: completed 3 and claimed 2 give OPEN. Completed 2 and claimed 2 give SKIP.
     * Completed 0 gives BLOCKED. A missing quest, or one without a reward paid on return, also
     * gives BLOCKED.
     */
    private EntryState getRewardEntryState(DialogNode node) {
        if (node == null || isBlank(node.rewardQuestId)) return EntryState.BLOCKED;

        String key = normalizeQuestKey(node.rewardQuestId);
        if (ClientQuestTracker.isActive(key)) return EntryState.BLOCKED;

        NpcQuest rewardQuest = findRewardQuest(node);
        if (rewardQuest == null || !rewardQuest.hasReward || !rewardQuest.rewardOnReturn) {
            return EntryState.BLOCKED;
        }

        int completed = ClientQuestTracker.completedCount(key);
        int claimed = ClientQuestTracker.rewardClaimedCount(key);

        if (completed > claimed) return EntryState.OPEN;
        if (completed > 0 && claimed >= completed) return EntryState.SKIP;
        return EntryState.BLOCKED;
    }

    private NpcQuest findRewardQuest(DialogNode node) {
        // Without a loaded client level there is no lookup, so reward nodes count as BLOCKED.
        if (node == null || isBlank(node.rewardQuestId) || Minecraft.m_91087_().f_91073_ == null) return null;
        return QuestRewards.findQuestByKey(Minecraft.m_91087_().f_91073_, node.rewardQuestId);
    }

    /**
     * Sends the claim to the quest's owner NPC when one is found, else to this NPC. It marks the
     * reward claimed locally at once and consumes the entry. It then opens the first link if it
     * can be shown, or closes.
     */
    private void claimRewardAndContinue() {
        if (currentNode == null || !currentNode.rewardDialogue) return;

        String key = normalizeQuestKey(currentNode.rewardQuestId);
        if (key.isEmpty()) {
            this.m_7379_();
            return;
        }

        QuestRewards.QuestKey parsed = QuestRewards.parseQuestKey(key);
        // An unparsable key sends quest id 0.
        int questId = parsed == null ? 0 : parsed.questId();
        SteveNPC owner = Minecraft.m_91087_().f_91073_ == null ? null : QuestRewards.findQuestOwner(Minecraft.m_91087_().f_91073_, key);
        int ownerEntityId = owner == null ? npc.m_19879_() : owner.m_19879_();

        PacketHandler.INSTANCE.sendToServer(new ClaimQuestRewardPacket(ownerEntityId, questId, key));
        ClientQuestTracker.markRewardClaimed(key);
        // Consumes while currentNode is still the reward node, before it is replaced by the next
        // node.
        consumeCurrentEntry();

        if (!currentNode.links.isEmpty()) {
            DialogNode next = getNodeById(currentNode.links.get(0));
            if (next != null && canShowNode(next)) {
                openNodeAsCurrent(next);
                return;
            }
        }

        this.m_7379_();
    }

    /**
     * Draws at most 9 stacks, 20 pixels apart and centred. Worked example: 3 stacks start at
     * width/2 - 30. Three nested rectangles frame each slot before the item and its decorations
     * are drawn.
     */
    private void renderRewardPreview(GuiGraphics g) {
        NpcQuest rewardQuest = findRewardQuest(currentNode);
        if (rewardQuest == null) return;

        List<ItemStack> stacks = QuestRewards.rewardStacks(rewardQuest);
        if (stacks.isEmpty()) return;

        int total = Math.min(stacks.size(), 9);
        int startX = f_96543_ / 2 - (total * 20) / 2;
        int y = f_96544_ / 2 + 2;
        for (int i = 0; i < total; i++) {
            int x = startX + i * 20;
            g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
            g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
            g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
            g.m_280480_(stacks.get(i), x + 1, y + 1);
            g.m_280370_(f_96547_, stacks.get(i), x + 1, y + 1);
        }
    }

    private boolean hasQuestForDialog(int dialogueId) {
        return findQuestForDialog(dialogueId) != null;
    }

    /**
     * Returns the first quest bound to the dialogue id. A quest with no dialogue id (0) is bound to
     * no node, not to node 0.
     */
    private NpcQuest findQuestForDialog(int dialogueId) {
        // Quests in the list are read without a null check.
        for (NpcQuest quest : quests) {
            if (quest.dialogueId > 0 && quest.dialogueId == dialogueId) return quest;
        }
        return null;
    }

    private boolean hasCompletedQuestForDialog(int dialogueId) {
        NpcQuest quest = findQuestForDialog(dialogueId);
        return quest != null && isQuestCompletedForThisNpc(quest);
    }

    /**
     * Repeat-on uses the tracker's completed flag, and repeat-off uses the baseline comparison.
     */
    private boolean hasCompletedQuestForDialogForCurrentRepeatPolicy(int dialogueId) {
        NpcQuest quest = findQuestForDialog(dialogueId);
        if (quest == null) return false;
        if (npc != null && npc.isDialogueRepeatEnabled()) {
            return isQuestCompletedForThisNpc(quest);
        }
        return isQuestCompletedForThisRepeatOffFlow(quest);
    }

    /**
     * Worked example: baseline 2 and completed 3 mean completed for this flow; completed 2 does
     * not.
     */
    private boolean isQuestCompletedForThisRepeatOffFlow(NpcQuest quest) {
        if (quest == null) return false;
        String questKey = questKeyForThisNpc(quest);
        return ClientQuestTracker.completedCount(questKey) > repeatOffBaselineCount(questKey);
    }

    private boolean isQuestCompletedForThisNpc(NpcQuest quest) {
        return ClientQuestTracker.isCompleted(questKeyForThisNpc(quest));
    }

    private boolean isQuestActiveForThisNpc(NpcQuest quest) {
        return ClientQuestTracker.isActive(questKeyForThisNpc(quest));
    }

    /**
     * Worked example: NPC id 7 and quest 3 give 7.3. Without a positive NPC id the key is just 3.
     */
    private String questKeyForThisNpc(NpcQuest quest) {
        if (quest == null) return "";
        int npcId = npc == null ? 0 : npc.getMattupolisNpcId();
        if (npcId > 0) return npcId + "." + quest.id;
        return String.valueOf(quest.id);
    }

    /**
     * The quest bound to the quest node itself wins; otherwise the accept node's route is
     * searched.
     */
    private NpcQuest findQuestForQuestAccept(DialogNode questNode, DialogNode acceptNode) {
        NpcQuest directQuest = findQuestForDialog(questNode == null ? 0 : questNode.id);
        if (directQuest != null) return directQuest;
        return findQuestInNodeRoute(acceptNode);
    }

    /**
     * Searches two link levels deep and returns the first match, in link order.
     */
    private NpcQuest findQuestInNodeRoute(DialogNode node) {
        if (node == null) return null;

        NpcQuest direct = findQuestForDialog(node.id);
        if (direct != null) return direct;

        for (int linkId : node.links) {
            NpcQuest linkedQuest = findQuestForDialog(linkId);
            if (linkedQuest != null) return linkedQuest;

            DialogNode linked = getNodeById(linkId);
            if (linked != null) {
                NpcQuest linkedNodeQuest = findQuestForDialog(linked.id);
                if (linkedNodeQuest != null) return linkedNodeQuest;

                for (int nestedId : linked.links) {
                    NpcQuest nestedQuest = findQuestForDialog(nestedId);
                    if (nestedQuest != null) return nestedQuest;
                }
            }
        }

        return null;
    }

    private NpcQuest findQuestForEntry(DialogNode node) {
        if (node == null) return null;
        NpcQuest direct = findQuestForDialog(node.id);
        if (direct != null) return direct;
        for (int linkId : node.links) {
            NpcQuest linkedQuest = findQuestForDialog(linkId);
            if (linkedQuest != null) return linkedQuest;
            DialogNode linked = getNodeById(linkId);
            if (linked != null) {
                NpcQuest linkedNodeQuest = findQuestForDialog(linked.id);
                if (linkedNodeQuest != null) return linkedNodeQuest;
                for (int nestedId : linked.links) {
                    NpcQuest nestedQuest = findQuestForDialog(nestedId);
                    if (nestedQuest != null) return nestedQuest;
                }
            }
        }
        return null;
    }

    /**
     * Same two-level route as findQuestInNodeRoute, but tests completion under the current repeat
     * policy.
     */
    private boolean hasCompletedQuestRouteForCurrentRepeatPolicy(DialogNode node) {
        if (node == null) return false;
        if (hasCompletedQuestForDialogForCurrentRepeatPolicy(node.id)) return true;
        for (int linkId : node.links) {
            if (hasCompletedQuestForDialogForCurrentRepeatPolicy(linkId)) return true;
            DialogNode linked = getNodeById(linkId);
            if (linked != null) {
                if (hasCompletedQuestForDialogForCurrentRepeatPolicy(linked.id)) return true;
                for (int nestedId : linked.links) {
                    if (hasCompletedQuestForDialogForCurrentRepeatPolicy(nestedId)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Quest and reward nodes are excluded because their own buttons consume the entry. Otherwise
     * it is true only for an entry whose player options are all hidden.
     */
    private boolean shouldConsumeCurrentEntryOnClose() {
        if (currentNode == null || currentEntryIndex < 0) return false;
        if (currentNode.isQuest) return false;
        if (currentNode.rewardDialogue) return false;

        for (int linkId : currentNode.links) {
            DialogNode option = getNodeById(linkId);
            if (option == null || option.isNpc) continue;
            if (canShowNode(option)) return false;
        }
        return true;
    }

    /**
     * Worked example: 4 entries with index 3 give next 0 when repeat is on, and 4, past the end,
     * when repeat is off.
     */
    private void consumeCurrentEntry() {
        if (currentEntryIndex < 0) {
            consumeCurrentEntryOnClose = false;
            return;
        }

        List<DialogNode> entries = getEntryNodes();
        if (entries.isEmpty()) {
            consumeCurrentEntryOnClose = false;
            return;
        }

        // Recording the shown count here makes the after-quest node SKIP next time until another
        // completion happens.
        if (currentNode != null && currentNode.afterQuest) {
            markAfterQuestNodeShown(currentNode);
        }

        int next = currentEntryIndex + 1;
        if (npc.isDialogueRepeatEnabled()) {
            next = next % entries.size();
        }

        DIALOGUE_CURSORS.put(dialogueProgressKey, next);
        currentEntryIndex = -1;
        consumeCurrentEntryOnClose = false;
    }

    private Component questChoiceText(DialogNode node, String fallbackKey) {
        // Text that is empty or only whitespace falls back to the translation key.
        if (node != null && node.text != null && !node.text.trim().isEmpty()) {
            return Component.m_237113_(node.text);
        }
        return Component.m_237115_(fallbackKey);
    }

    /**
     * Rejecting never advances the cursor, so the same quest entry is offered at the next opening.
     * Accepting starts the bound quest or follows the accept node.
     */
    private void handleQuestChoice(DialogNode node, boolean accepted) {
        if (node == null) {
            this.m_7379_();
            return;
        }

        if (accepted && currentNode != null && currentNode.isQuest) {
            NpcQuest questToStart = findQuestForQuestAccept(currentNode, node);
            if (questToStart != null) {
                // A false result here means a repeat-off quest is already done, so the screen just
                // closes.
                if (!startQuestIfAllowed(questToStart, true)) {
                    this.m_7379_();
                }
                return;
            }

            // No quest on this route: consume the entry and close.
            consumeCurrentEntry();
            this.m_7379_();
            return;
        }

        if (accepted && showQuestForDialogIfNeeded(node.id, true)) return;

        if (!accepted) {
            // Clearing the index makes later consume calls do nothing, so closing leaves the
            // cursor on this entry.
            currentEntryIndex = -1;
            consumeCurrentEntryOnClose = false;
            // Uses the reject node itself when it is an NPC node, otherwise its first link.
            DialogNode response = node.isNpc ? node : null;
            if (response == null && !node.links.isEmpty()) response = getNodeById(node.links.get(0));
            if (response != null && canShowNode(response)) {
                currentNode = response;
                optionScroll = 0;
                this.m_7856_();
                return;
            }
            this.m_7379_();
            return;
        }

        if (triggerAggroAndCloseIfNeeded(node)) return;

        if (node.isNpc) {
            if (!canShowNode(node)) {
                fallbackLine = randomFallbackLine();
                currentNode = null;
                this.m_7856_();
                return;
            }
            openNodeAsCurrent(node);
            return;
        }

        if (!node.links.isEmpty()) {
            DialogNode nextNpcNode = getNodeById(node.links.get(0));
            if (nextNpcNode != null) {
                if (!canShowNode(nextNpcNode)) {
                    fallbackLine = randomFallbackLine();
                    currentNode = null;
                    this.m_7856_();
                    return;
                }
                if (accepted && showQuestForDialogIfNeeded(nextNpcNode.id, true)) return;
                openNodeAsCurrent(nextNpcNode);
                return;
            }
        }

        this.m_7379_();
    }
    private String randomFallbackLine() {
        String[] lines = new String[]{"Naptin, hallettin mi o isi?","Daha bitmedi mi?","Bir gelisme var mi?","Seni bekliyorum."};
        // Uses the current millisecond count modulo the array length as the index, so the line
        // varies with time.
        return lines[Math.abs((int) (System.currentTimeMillis() % lines.length))];
    }
}
