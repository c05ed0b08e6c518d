/*
 * Screen opened from QuestWandScreen that lists the quest-level setting and each step of one quest
 * which can hold an area, route or robbery selection. collectOptions turns the quest and its steps
 * into StepOption rows with per-type numbering. init and render both page through that list using
 * the shared scroll offset. In normal mode each row's button hands the option to
 * parent.beginSelection. In clear mode only configured rows are listed, each row clears its own
 * setting, and a clear-all button appears above the list.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * İsimli görev seçildikten sonra hangi adımın/son görev ayarının
 * bölge/rota/robbery listesi tanımlanacağını ya da silineceğini gösterir.
 */
public class QuestWandStepSelectScreen extends Screen {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 300;

    private final QuestWandScreen parent;
    private final SteveNPC npc;
    private final NpcQuest quest;
    /**
     * True lists only configured settings with clear buttons, false lists every configurable one
     * with configure buttons.
     */
    private final boolean clearMode;

    /**
     * Index of the first visible option, clamped by the scroll handler to between zero and the
     * option count minus the visible rows.
     */
    private int scroll;
    private List<StepOption> options = new ArrayList<>();

    public QuestWandStepSelectScreen(QuestWandScreen parent, SteveNPC npc, NpcQuest quest, boolean clearMode) {
        super(Component.m_237115_(clearMode ? "gui.examplemod.quest_wand.select_clear_title" : "gui.examplemod.quest_wand.select_setting_title"));
        this.parent = parent;
        this.npc = npc;
        this.quest = quest;
        this.clearMode = clearMode;
    }

    /**
     * The options are rebuilt from the quest each time this runs, so the list reflects the quest's
     * current flags.
     */
    @Override
    protected void m_7856_() {
        m_169413_();
        options = collectOptions(quest, clearMode);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        if (clearMode && !options.isEmpty()) {
            m_142416_(ThemedButton.of(left + 24, top + 42, 150, 22, Component.m_237115_("gui.examplemod.quest_wand.clear_all"), b -> parent.clearAllSettings(npc, quest)));
        }

        int start = Math.max(0, scroll);
        // Clear mode starts rows lower, leaving room for the clear-all button at top + 42, and
        // shows one fewer row. Rows are 30 pixels apart; in clear mode the third visible row sits
        // at top + 136 with its button at top + 133.
        int y = top + (clearMode ? 76 : 54);
        int maxVisible = clearMode ? 6 : 7;
        for (int i = start, visible = 0; i < options.size() && visible < maxVisible; i++, visible++) {
            StepOption option = options.get(i);
            int rowY = y + visible * 30;
            // Each button captures its own option, so the button acts on that row whatever the
            // scroll position when it is clicked.
            m_142416_(ThemedButton.of(left + 230, rowY - 3, 116, 22, Component.m_237115_(clearMode ? "gui.examplemod.quest_wand.clear_setting" : "gui.examplemod.quest_wand.configure"), b -> {
                if (clearMode) parent.clearOneSetting(npc, quest, option.stepIndex);
                else parent.beginSelection(npc, quest, option);
            }));
        }
        m_142416_(ThemedButton.of(left + PANEL_WIDTH - 98, top + PANEL_HEIGHT - 32, 76, 22, Component.m_237115_("gui.examplemod.common.back"),
            b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 14284799);
        String qName = quest != null && quest.name != null && !quest.name.isBlank() ? quest.name : net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quests.unnamed").getString();
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.quest_wand.quest_header", new Object[]{npc == null ? "?" : npc.getMattupolisNpcId(), quest == null ? 0 : quest.id, trim(qName, 30)}), left + 24, top + 28, 11135478, false);
        if (options.isEmpty()) {
            g.m_280653_(this.f_96547_, net.minecraft.network.chat.Component.m_237115_(clearMode ? "gui.examplemod.quest_wand.no_clearable_setting" : "gui.examplemod.quest_wand.no_configurable_step_short"), this.f_96543_ / 2, top + 145, 15924735);
        }

        // This has to use the same start, first row y and visible count as the button loop in
        // init, so each label lines up with its button.
        int start = Math.max(0, scroll);
        int y = top + (clearMode ? 76 : 54);
        int maxVisible = clearMode ? 6 : 7;
        for (int i = start, visible = 0; i < options.size() && visible < maxVisible; i++, visible++) {
            StepOption option = options.get(i);
            int rowY = y + visible * 30;
            // Configured rows get a suffix: the route text for follow options, the rescue text for
            // rescue, and the area text for all other types.
            String suffix = option.configured ? (option.isRoute ? net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quest_wand.configured_route").getString() : "rescue".equals(option.type) ? net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quest_wand.configured_rescue").getString() : net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quest_wand.configured_area").getString()) : "";
            g.m_280614_(this.f_96547_, net.minecraft.network.chat.Component.m_237113_(option.label + suffix), left + 24, rowY + 4, 15924735, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * A positive wheel delta moves the list up one row. With 10 options and 7 visible rows, the
     * offset stays within 0 to 3.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxVisible = clearMode ? 6 : 7;
        int max = Math.max(0, options.size() - maxVisible);
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        m_232761_();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The quest-level entry comes first, with step index -1, then each non-null step in order.
     * Skipped null steps keep their list index, so stepIndex always points back into quest.steps.
     */
    public static List<StepOption> collectOptions(NpcQuest quest, boolean configuredOnly) {
        List<StepOption> result = new ArrayList<>();
        if (quest == null) return result;

        // Counts how often each type has appeared, to number labels per type; quest type kill and
        // steps kill, follow, kill give "Kill 1", "Kill 2", "Follow 1", "Kill 3".
        Map<String, Integer> typeCounts = new LinkedHashMap<>();
        addOption(result, typeCounts, -1, quest.questType, quest.trackingAreaConfigured, quest.followRouteConfigured, quest.robberyBlocksConfigured, configuredOnly);
        if (quest.steps != null) {
            for (int i = 0; i < quest.steps.size(); i++) {
                NpcQuestStep step = quest.steps.get(i);
                if (step == null) continue;
                addOption(result, typeCounts, i, step.type, step.trackingAreaConfigured, step.followRouteConfigured, step.robberyBlocksConfigured, configuredOnly);
            }
        }
        return result;
    }

    /**
     * Terminal types, including null or blank types that become "finish", are skipped before
     * counting, so they never use up an ordinal. Which configured flag counts depends on the type:
     * the route flag for follow, the robbery flag for robbery, and the area flag for everything
     * else.
     */
    private static void addOption(List<StepOption> result, Map<String, Integer> typeCounts, int stepIndex, String type, boolean areaConfigured, boolean routeConfigured, boolean robberyConfigured, boolean configuredOnly) {
        String safe = safeType(type);
        if (isTerminalType(safe)) return;
        boolean isRoute = "follow".equals(safe);
        boolean isRobbery = "robbery".equals(safe);
        boolean configured = isRoute ? routeConfigured : (isRobbery ? robberyConfigured : areaConfigured);
        if (configuredOnly && !configured) return;
        int ordinal = typeCounts.getOrDefault(safe, 0) + 1;
        typeCounts.put(safe, ordinal);
        result.add(new StepOption(stepIndex, safe, readableType(safe) + " " + ordinal, modeFor(safe), isRoute, configured));
    }

    /**
     * The resulting mode string equals the type in every case, and QuestWandSelection later
     * compares it with "follow" and "robbery".
     */
    private static String modeFor(String type) {
        return "follow".equals(type) ? "follow" : type;
    }

    private static String readableType(String type) {
        return switch (type) {
            case "kill" -> "Kill";
            case "follow" -> "Follow";
            case "extinguish_fire" -> "Fire Extinguish";
            case "rescue" -> "Rescue";
            case "kidnap" -> "Kidnap";
            case "threat" -> "Tehdit";
            case "robbery" -> "Soygun";
            // Types outside the listed cases get the generic step text as their label.
            default -> net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quest_wand.step_generic").getString();
        };
    }

    private static String safeType(String type) {
        return type == null || type.isBlank() ? "finish" : type;
    }

    private static boolean isTerminalType(String type) {
        return "finish".equals(type) || "finish_teleport".equals(type);
    }

    /**
     * Longer text is cut to max - 1 characters plus "." so the result is exactly max long; a
     * 35-character name with max 30 becomes 29 characters followed by ".".
     */
    private String trim(String text, int max) {
        if (text == null) return "";
        return text.length() <= max ? text : text.substring(0, max - 1) + ".";
    }

    /**
     * Immutable row record. stepIndex -1 marks the quest-level setting, and configured reflects
     * the flag that matches the type.
     */
    public static class StepOption {
        public final int stepIndex;
        public final String type;
        public final String label;
        public final String mode;
        public final boolean isRoute;
        public final boolean configured;

        public StepOption(int stepIndex, String type, String label, String mode, boolean isRoute, boolean configured) {
            this.stepIndex = stepIndex;
            this.type = type;
            this.label = label;
            this.mode = mode;
            this.isRoute = isRoute;
            this.configured = configured;
        }
    }
}
