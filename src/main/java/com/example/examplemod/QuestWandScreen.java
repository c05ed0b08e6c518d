/*
 * Builds a two-tab quest management screen over the NPCs near the player. refreshData fills
 * questEntries and npcEntries by parsing each NPC's quest JSON. m_232761_ rebuilds the row buttons
 * from tab and scroll, and m_88315_ draws the matching labels using the same row geometry. Actions
 * such as delete, configure and clear change the NPC's local quest JSON, send a packet keyed by
 * the value from m_19879_ and the quest id, then refresh or reopen the screen. Configuration and
 * clearing either act directly when a quest has exactly one eligible step option or hand off to
 * QuestWandStepSelectScreen, which calls back into the public methods here.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

public class QuestWandScreen extends Screen {
    private static final int TAB_EXISTING = 0;
    private static final int TAB_NEW = 1;
    private static final int PANEL_WIDTH = 620;
    private static final int PANEL_HEIGHT = 350;
    private static final Gson GSON = new Gson();

    private int tab = TAB_EXISTING;
    /**
     * Index of the first visible row in the current tab's list; shared by button layout and
     * rendering, and reset to 0 on every tab switch.
     */
    private int scroll;
    /**
     * Rebuilt as new lists by each refreshData call and kept sorted by NPC id, then quest id; each
     * entry's quest is a parsed copy, not the NPC's live data.
     */
    private List<QuestEntry> questEntries = new ArrayList<>();
    private List<SteveNPC> npcEntries = new ArrayList<>();

    public QuestWandScreen() {
        super(Component.m_237115_("gui.examplemod.quest_wand.title"));
    }

    /**
     * Loads data before laying out the buttons, because the row buttons are created from the
     * freshly filled lists.
     */
    protected void m_7856_() {
        refreshData();
        m_232761_();
    }

    /**
     * Rebuilds every button from the current tab and scroll; it reruns after each tab switch,
     * scroll step or data change, so buttons always match the rows drawn.
     */
    @Override
    protected void m_232761_() {
        m_169413_();
        // Centres the panel horizontally and clamps its top to at least 10: with a height of 300,
        // (300 - 350) / 2 = -25 becomes 10.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = Math.max(10, (this.f_96544_ - PANEL_HEIGHT) / 2);

        m_142416_(ThemedButton.of(left + 16, top + 32, 170, 24, Component.m_237115_("gui.examplemod.quest_wand.existing_quests"), b -> {
            this.tab = TAB_EXISTING;
            this.scroll = 0;
            m_232761_();
        }));
        m_142416_(ThemedButton.of(left + 196, top + 32, 170, 24, Component.m_237115_("gui.examplemod.quest_wand.new_quest_mode"), b -> {
            this.tab = TAB_NEW;
            this.scroll = 0;
            m_232761_();
        }));
        m_142416_(ThemedButton.of(left + PANEL_WIDTH - 92, top + PANEL_HEIGHT - 32, 76, 22,
                Component.m_237115_("gui.examplemod.quest_wand.close"), b -> m_7379_()));

        if (tab == TAB_EXISTING) {
            addQuestRows(left, top);
        } else {
            addNpcRows(left, top);
        }
    }

    /**
     * Adds up to 8 rows, 30 pixels apart from top + 76; the clear button appears only when the
     * quest already has a configured step option.
     */
    private void addQuestRows(int left, int top) {
        int start = Math.max(0, scroll);
        int y = top + 76;
        int visible = 0;
        for (int i = start; i < questEntries.size() && visible < 8; i++, visible++) {
            QuestEntry entry = questEntries.get(i);
            int rowY = y + visible * 30;
            if (hasQuestWandSetting(entry.quest)) {
                m_142416_(ThemedButton.of(left + 318, rowY - 3, 84, 22,
                        Component.m_237115_("gui.examplemod.quest_wand.clear_setting"), b -> clearQuestSetting(entry)));
            }
            m_142416_(ThemedButton.of(left + 410, rowY - 3, 42, 22, Component.m_237113_("\u270e"),
                    b -> Minecraft.m_91087_().m_91152_(new NPCQuestsScreen(this, entry.npc, entry.quest))));
            m_142416_(ThemedButton.of(left + 458, rowY - 3, 42, 22,
                    Component.m_237115_("gui.examplemod.quest_wand.delete"), b -> deleteQuest(entry)));
            m_142416_(ThemedButton.of(left + 506, rowY - 3, 42, 22, Component.m_237113_("\u2316"),
                    b -> configureQuest(entry)));
        }
    }

    /**
     * Gives each visible NPC one button that opens the quest editor on a new quest whose id comes
     * from nextQuestIdFor.
     */
    private void addNpcRows(int left, int top) {
        int start = Math.max(0, scroll);
        int y = top + 76;
        int visible = 0;
        for (int i = start; i < npcEntries.size() && visible < 8; i++, visible++) {
            SteveNPC npc = npcEntries.get(i);
            int rowY = y + visible * 30;
            m_142416_(ThemedButton.of(left + 410, rowY - 3, 120, 22,
                    Component.m_237115_("gui.examplemod.quest_wand.new_quest"), b -> Minecraft.m_91087_()
                            .m_91152_(new NPCQuestsScreen(this, npc, new NpcQuest(nextQuestIdFor(npc))))));
        }
    }

    /**
     * Removes every quest with a matching id from the NPC's own JSON so the list updates
     * immediately, tells the server by NPC entity id, then reloads and rebuilds.
     */
    private void deleteQuest(QuestEntry entry) {
        List<NpcQuest> quests = parseQuests(entry.npc.getQuestData());
        quests.removeIf(q -> q.id == entry.quest.id);
        entry.npc.setQuestData(GSON.toJson(quests));
        PacketHandler.INSTANCE.sendToServer(new DeleteQuestPacket(entry.npc.m_19879_(), entry.quest.id));
        refreshData();
        m_232761_();
    }

    /**
     * Lists steps that can still be configured: none shows a message to the player, one starts
     * selection at once, and several open the picker.
     */
    private void configureQuest(QuestEntry entry) {
        java.util.List<QuestWandStepSelectScreen.StepOption> options =
                QuestWandStepSelectScreen.collectOptions(entry.quest, false);
        if (options.isEmpty()) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("gui.examplemod.quest_wand.no_configurable_step"),
                    true);
            return;
        }
        if (options.size() == 1) {
            beginSelection(entry.npc, entry.quest, options.get(0));
            return;
        }
        Minecraft.m_91087_().m_91152_(new QuestWandStepSelectScreen(this, entry.npc, entry.quest, false));
    }

    /**
     * Clears directly when exactly one step option is configured, otherwise opens the picker in
     * clear mode; with none it does nothing.
     */
    private void clearQuestSetting(QuestEntry entry) {
        java.util.List<QuestWandStepSelectScreen.StepOption> configured =
                QuestWandStepSelectScreen.collectOptions(entry.quest, true);
        if (configured.isEmpty()) return;
        if (configured.size() == 1) {
            // Clears the parsed copy first, then writes it back into the NPC's JSON so the rebuilt
            // list shows the cleared state before any server reply.
            clearLocalSetting(entry.quest, configured.get(0).stepIndex);
            PacketHandler.INSTANCE.sendToServer(new ClearQuestTrackingAreaPacket(
                    entry.npc.m_19879_(), entry.quest.id, configured.get(0).stepIndex, false));
            syncLocalQuest(entry.npc, entry.quest);
            refreshData();
            m_232761_();
            return;
        }
        Minecraft.m_91087_().m_91152_(new QuestWandStepSelectScreen(this, entry.npc, entry.quest, true));
    }

    /**
     * Passes the chosen step, label and mode to QuestWandSelection, then closes the screen by
     * setting no screen.
     */
    public void beginSelection(SteveNPC npc, NpcQuest quest,
                               QuestWandStepSelectScreen.StepOption option) {
        QuestWandSelection.begin(npc, quest, option.stepIndex, option.label, option.mode);
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Opens a fresh QuestWandScreen instead of rebuilding this one, so its init reloads data from
     * the updated NPC JSON.
     */
    public void clearOneSetting(SteveNPC npc, NpcQuest quest, int stepIndex) {
        clearLocalSetting(quest, stepIndex);
        PacketHandler.INSTANCE.sendToServer(new ClearQuestTrackingAreaPacket(
                npc.m_19879_(), quest.id, stepIndex, false));
        syncLocalQuest(npc, quest);
        Minecraft.m_91087_().m_91152_(new QuestWandScreen());
    }

    /**
     * Uses step index -1 with the all flag set to true so the server clears the quest-level
     * setting and every step.
     */
    public void clearAllSettings(SteveNPC npc, NpcQuest quest) {
        clearLocalAllSettings(quest);
        PacketHandler.INSTANCE.sendToServer(new ClearQuestTrackingAreaPacket(
                npc.m_19879_(), quest.id, -1, true));
        syncLocalQuest(npc, quest);
        Minecraft.m_91087_().m_91152_(new QuestWandScreen());
    }

    /**
     * Replaces the first quest with the same id and rewrites the JSON; if no id matches, the JSON
     * is rewritten unchanged.
     */
    private void syncLocalQuest(SteveNPC npc, NpcQuest changedQuest) {
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == changedQuest.id) {
                quests.set(i, changedQuest);
                break;
            }
        }
        npc.setQuestData(GSON.toJson(quests));
    }

    /**
     * Clears the quest-level setting (index -1 never matches a step) and then each step in turn.
     */
    private void clearLocalAllSettings(NpcQuest quest) {
        clearLocalSetting(quest, -1);
        if (quest.steps != null) {
            for (int i = 0; i < quest.steps.size(); i++) clearLocalSetting(quest, i);
        }
    }

    /**
     * A step index inside the list clears only that step; any other index, such as -1 or 5 on a
     * 3-step quest, clears the quest-level fields instead.
     */
    private void clearLocalSetting(NpcQuest quest, int stepIndex) {
        if (quest == null) return;
        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            // A null step is skipped without touching the quest-level fields, because the method
            // returns either way.
            if (step != null) {
                step.trackingAreaConfigured = false;
                step.trackingAreaMode = "";
                step.areaZ1 = step.areaY1 = step.areaX1 = 0;
                step.areaZ2 = step.areaY2 = step.areaX2 = 0;
                step.followRouteConfigured = false;
                if (step.followRoutePoints != null) step.followRoutePoints.clear();
                step.robberyBlocksConfigured = false;
                if (step.robberyBlocks != null) step.robberyBlocks.clear();
                step.threatSnapshotConfigured = false;
                if (step.threatBlocks != null) step.threatBlocks.clear();
            }
            return;
        }
        quest.trackingAreaConfigured = false;
        quest.trackingAreaMode = "";
        quest.areaZ1 = quest.areaY1 = quest.areaX1 = 0;
        quest.areaZ2 = quest.areaY2 = quest.areaX2 = 0;
        quest.followRouteConfigured = false;
        if (quest.followRoutePoints != null) quest.followRoutePoints.clear();
        quest.robberyBlocksConfigured = false;
        if (quest.robberyBlocks != null) quest.robberyBlocks.clear();
        quest.threatSnapshotConfigured = false;
        if (quest.threatBlocks != null) quest.threatBlocks.clear();
    }

    /**
     * Callback after the editor saves; a null NPC or quest just reloads and returns to the first
     * page of existing quests.
     */
    public void onQuestSaved(SteveNPC npc, NpcQuest savedQuest) {
        if (npc == null || savedQuest == null) {
            refreshData();
            tab = TAB_EXISTING;
            scroll = 0;
            m_232761_();
            return;
        }
        refreshData();
        boolean found = false;
        for (QuestEntry entry : questEntries) {
            if (entry.npc.m_19879_() == npc.m_19879_() && entry.quest.id == savedQuest.id) {
                found = true;
                break;
            }
        }
        // A saved quest may be missing from the reloaded data, so it is added and the list
        // re-sorted with the same order refreshData uses.
        if (!found) {
            questEntries.add(new QuestEntry(npc, savedQuest));
            questEntries.sort(Comparator.comparingInt((QuestEntry e) -> e.npc.getMattupolisNpcId())
                    .thenComparingInt(e -> e.quest.id));
        }
        tab = TAB_EXISTING;
        int index = 0;
        for (int i = 0; i < questEntries.size(); i++) {
            QuestEntry entry = questEntries.get(i);
            if (entry.npc.m_19879_() == npc.m_19879_() && entry.quest.id == savedQuest.id) {
                index = i;
                break;
            }
        }
        // Scrolls so the saved quest is visible but never past the last full page: with 10 entries
        // and the quest at index 9, min(10 - 8, 9) = 2, so rows 2 to 9 show and it sits on the
        // last row.
        scroll = Math.max(0, Math.min(Math.max(0, questEntries.size() - 8), index));
        m_232761_();
    }

    /**
     * Starts at the NPC's serial, at least 1, and raises it past every existing id: serial 0 with
     * ids 3 and 7 gives 8.
     */
    private int nextQuestIdFor(SteveNPC npc) {
        int next = Math.max(1, npc == null ? 1 : npc.getNextQuestSerial());
        for (NpcQuest quest : parseQuests(npc == null ? "" : npc.getQuestData())) {
            next = Math.max(next, quest.id + 1);
        }
        return next;
    }

    /**
     * Leaves both lists empty when there is no level or player; otherwise it finds NPCs within a
     * box built from the player's bounds with a margin of 256.0.
     */
    private void refreshData() {
        questEntries = new ArrayList<>();
        npcEntries = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        AABB search = mc.f_91074_.m_20191_().m_82400_(256.0D);
        npcEntries.addAll(mc.f_91073_.m_45976_(SteveNPC.class, search));
        // NPCs are sorted by their Mattupolis id so both tabs list them in a stable order between
        // refreshes.
        npcEntries.sort(Comparator.comparingInt(SteveNPC::getMattupolisNpcId));

        for (SteveNPC npc : npcEntries) {
            for (NpcQuest quest : parseQuests(npc.getQuestData())) {
                questEntries.add(new QuestEntry(npc, quest));
            }
        }
        questEntries.sort(Comparator.comparingInt((QuestEntry e) -> e.npc.getMattupolisNpcId())
                .thenComparingInt(e -> e.quest.id));
    }

    /**
     * Returns a new mutable list on a null parse result or on any exception, so callers can add to
     * it or remove from it without checks.
     */
    private List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json,
                    new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = Math.max(10, (this.f_96544_ - PANEL_HEIGHT) / 2);
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        // Draws the title centred on the screen width.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);

        if (tab == TAB_EXISTING) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_wand.quest_id_name"),
                    left + 24, top + 64, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_wand.actions"),
                    left + 430, top + 64, 0xA9E9F6, false);
            int start = Math.max(0, scroll);
            int visible = 0;
            if (questEntries.isEmpty()) {
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_wand.no_quests_nearby"),
                        this.f_96543_ / 2, top + 150, 0xF2FDFF);
            }
            // Uses the same start, 8-row limit and 30-pixel spacing as addQuestRows so each label
            // lines up with its buttons; text sits at rowY + 4 while buttons start at rowY - 3.
            for (int i = start; i < questEntries.size() && visible < 8; i++, visible++) {
                QuestEntry entry = questEntries.get(i);
                int rowY = top + 76 + visible * 30;
                // The displayed id joins the NPC's Mattupolis id and the quest id, for example NPC
                // 4 quest 2 shows as 4.2.
                String fullId = entry.npc.getMattupolisNpcId() + "." + entry.quest.id;
                String name = entry.quest.name == null || entry.quest.name.isBlank()
                        ? Component.m_237115_("gui.examplemod.quest_wand.unnamed").getString()
                        : entry.quest.name;
                String setting = settingLabel(entry.quest);
                // Names are cut shorter when a setting label is appended and the clear button
                // occupies the row.
                int nameLimit = hasQuestWandSetting(entry.quest) ? 22 : 34;
                g.m_280614_(this.f_96547_, Component.m_237113_(fullId + " - " + trim(name, nameLimit) + setting),
                        left + 24, rowY + 4, 0xF2FDFF, false);
            }
        } else {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_wand.select_npc_for_quest"),
                    left + 24, top + 64, 0xA9E9F6, false);
            int start = Math.max(0, scroll);
            int visible = 0;
            if (npcEntries.isEmpty()) {
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_wand.no_npc_nearby"),
                        this.f_96543_ / 2, top + 150, 0xF2FDFF);
            }
            for (int i = start; i < npcEntries.size() && visible < 8; i++, visible++) {
                SteveNPC npc = npcEntries.get(i);
                int rowY = top + 76 + visible * 30;
                String name = npc.getNpcName() == null || npc.getNpcName().isBlank() ? "NPC" : npc.getNpcName();
                g.m_280614_(this.f_96547_, Component.m_237113_("NPC " + npc.getMattupolisNpcId() + " - " + trim(name, 36)),
                        left + 24, rowY + 4, 0xF2FDFF, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Allows scrolling only while more than 8 rows exist: with 20 entries the maximum is 12.
        int max = Math.max(0, (tab == TAB_EXISTING ? questEntries.size() : npcEntries.size()) - 8);
        // Moves one row per wheel event whatever the delta size; a positive delta scrolls up. At
        // scroll 12 with a maximum of 12, a delta of -1 gives 13, clamped back to 12.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        m_232761_();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * True when at least one step option reports a configured setting.
     */
    private boolean hasQuestWandSetting(NpcQuest quest) {
        return QuestWandStepSelectScreen.collectOptions(quest, true).size() > 0;
    }

    /**
     * One configured option gets a robbery, route or area label; two or more show the count
     * instead.
     */
    private String settingLabel(NpcQuest quest) {
        int count = QuestWandStepSelectScreen.collectOptions(quest, true).size();
        if (count <= 0) return "";
        if (count == 1) {
            QuestWandStepSelectScreen.StepOption option =
                    QuestWandStepSelectScreen.collectOptions(quest, true).get(0);
            if ("robbery".equals(option.type)) {
                return Component.m_237115_("gui.examplemod.quest_wand.configured_robbery").getString();
            }
            return option.isRoute
                    ? Component.m_237115_("gui.examplemod.quest_wand.configured_route").getString()
                    : Component.m_237115_("gui.examplemod.quest_wand.configured_area").getString();
        }
        return "  [" + count + " ayar]";
    }

    /**
     * Cuts text longer than max to max - 1 characters plus a dot, keeping the length at max:
     * "Hello world" with max 5 becomes "Hell.".
     */
    private String trim(String text, int max) {
        if (text == null) return "";
        return text.length() <= max ? text : text.substring(0, max - 1) + ".";
    }

    /**
     * Pairs an NPC with one quest parsed from its JSON; changes to the quest reach the NPC only
     * through syncLocalQuest or deleteQuest.
     */
    private static class QuestEntry {
        final SteveNPC npc;
        final NpcQuest quest;

        QuestEntry(SteveNPC npc, NpcQuest quest) {
            this.npc = npc;
            this.quest = quest;
        }
    }
}
