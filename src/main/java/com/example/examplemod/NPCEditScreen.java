/*
 * Client screen for editing one SteveNPC, with five tabs drawn on one centred 240-wide panel. The
 * constructor copies the NPC's state into working fields and keeps snapshots of the settings-tab
 * values; m_7856_ then builds only the current tab's widgets from those fields. Settings-tab edits
 * stay local until Save sends a SyncNPCDataPacket. Extra-tab toggles and quest deletes are applied
 * to the npc and sent to the server at once. Child screens get `this`, read state through the
 * ForChild getters and write back through the public setters, so typed text must be saved into the
 * temp fields before switching screens or rebuilding.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class NPCEditScreen extends Screen {

    private static final int TAB_SETTINGS = 0;
    private static final int TAB_DIALOGUE = 1;
    private static final int TAB_POSES = 2;
    private static final int TAB_EXTRA = 3;
    private static final int TAB_QUESTS = 4;
    private static final int TAB_BUTTON_WIDTH = 46;
    private static final int TAB_BUTTON_GAP = 2;
    /**
     * Tab buttons and the active-tab accent bar share this step, so tab n starts at x + n * 48;
     * the accent is drawn TAB_BUTTON_WIDTH wide.
     */
    private static final int TAB_STEP = TAB_BUTTON_WIDTH + TAB_BUTTON_GAP;

    /**
     * The entity being edited; every packet sent from this screen carries its m_19879_() value as
     * the target.
     */
    private final SteveNPC npc;
    private EditBox nameField;
    private EditBox maxHealthField;
    private EditBox attackDamageField;
    private EditBox skinValueField;

    private EditBox followTargetField;
    /**
     * Working copies of the settings-tab text. They outlive the EditBoxes, which are rebuilt on
     * every tab switch, and saveCurrentTyping refreshes them from the boxes.
     */
    private String tempName;
    private String tempHealth;
    private String tempAttackDamage;
    private String tempSkin;
    /**
     * Snapshots taken in the constructor. hasUnsavedChanges compares against these, and only
     * against settings-tab values.
     */
    private final String initialName;
    private final String initialHealth;
    private final String initialAttackDamage;
    private final String initialSkin;

    /**
     * Behaviour mode 0..3 and skin mode 0..3. Both cycle with % 4 and are only sent to the server
     * by saveAndExit.
     */
    private int currentMode;
    private int skinMode;
    /**
     * Movement style 0 standing, 1 wander, 2 follow, and wander range 0..2, both going by the
     * labels built for them; both cycle with % 3.
     */
    private int movementStyle;
    private int wanderRangeMode;
    private boolean timeScheduleEnabled;
    private boolean visibleOnlyWhenQuestActive;

    private boolean followSelf;
    private String followTargetName;
    private int followDistance;
    private boolean followPaused;

    /**
     * Schedule bitmask passed to and returned from NPCTimeScheduleScreen; it is only ever sent
     * through syncExtraSettings.
     */
    private int timeScheduleMask;
    private final int initialMode;
    private final int initialSkinMode;
    private int currentTab = TAB_SETTINGS;
    private boolean showName;
    private boolean showHealth;
    private boolean regenEnabled;
    private boolean respawnEnabled;
    private final boolean initialShowName;
    private final boolean initialShowHealth;
    private final boolean initialRegenEnabled;
    private final boolean initialRespawnEnabled;

    private final Gson gson = new Gson();

    public NPCEditScreen(SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.npc_panel.title"));
        this.npc = npc;
        this.showName = npc.m_6052_();
        this.showHealth = npc.shouldShowHealthBar();
        this.regenEnabled = npc.isRegenEnabled();
        this.respawnEnabled = npc.isRespawnEnabled();
        this.currentMode = npc.getBehaviorMode();
        this.skinMode = npc.getSkinMode();
        this.movementStyle = npc.getMovementStyle();
        this.wanderRangeMode = npc.getWanderRangeMode();
        this.timeScheduleEnabled = npc.isTimeScheduleEnabled();
        this.visibleOnlyWhenQuestActive = npc.isVisibleOnlyWhenQuestActive();

        this.followSelf = npc.isFollowSelf();
        this.followTargetName = npc.getFollowTargetName();
        // A blank target falls back to the local player's profile name, or to "" when there is no
        // local player, so later blank checks treat a fresh NPC as following the viewer.
        if (this.followTargetName == null || this.followTargetName.isBlank()) {
            this.followTargetName = Minecraft.m_91087_().f_91074_ == null
                    ? ""
                    : Minecraft.m_91087_().f_91074_.m_36316_().getName();
        }
        this.followDistance = npc.getFollowDistance();
        this.followPaused = npc.isFollowPaused();

        this.timeScheduleMask = npc.getTimeScheduleMask();
        this.tempName = npc.getNpcName();
        // Max health is truncated to an int string, so 20.7 shows as "20".
        this.tempHealth = String.valueOf((int) npc.m_21233_());
        this.tempAttackDamage = formatDamageInput(npc.getConfiguredAttackDamage());
        this.tempSkin = npc.getSkinValue();
        this.initialName = tempName;
        this.initialHealth = tempHealth;
        this.initialAttackDamage = tempAttackDamage;
        this.initialSkin = tempSkin;
        this.initialMode = currentMode;
        this.initialSkinMode = skinMode;
        this.initialShowName = showName;
        this.initialShowHealth = showHealth;
        this.initialRegenEnabled = regenEnabled;
        this.initialRespawnEnabled = respawnEnabled;
    }

    /**
     * Browser callbacks set both the value and the mode: 2 for a file path, 3 for a ready skin
     * name. The field width and button label rebuilt afterwards then match the value.
     */
    public void setSkinFromBrowser(String path) { this.tempSkin = path; this.skinMode = 2; }
    public void setReadySkinFromBrowser(String skinName) { this.tempSkin = skinName; this.skinMode = 3; }

    /**
     * Copies every live EditBox back into the temp fields. Health and damage are clamped, and the
     * box is rewritten when clamping changed it. An empty box stores the default ("20" health, "3"
     * damage) while the box itself stays empty. Each branch is null-guarded because the boxes only
     * exist once the settings tab has been built.
     */
    private void saveCurrentTyping() {
        if (nameField != null) tempName = nameField.m_94155_();
        if (maxHealthField != null) {
            String filtered = clampHealthInput(maxHealthField.m_94155_());
            if (!filtered.equals(maxHealthField.m_94155_())) maxHealthField.m_94144_(filtered);
            tempHealth = filtered.isEmpty() ? "20" : filtered;
        }
        if (attackDamageField != null) {
            String filtered = clampDamageInput(attackDamageField.m_94155_());
            if (!filtered.equals(attackDamageField.m_94155_())) attackDamageField.m_94144_(filtered);
            tempAttackDamage = filtered.isEmpty() ? "3" : filtered;
        }
        if (skinValueField != null) tempSkin = skinValueField.m_94155_();

        if (followTargetField != null) followTargetName = followTargetField.m_94155_();
    }

    @Override
    protected void m_7856_() {
        // Centres a 240x285 layout. Every widget and every rendered label is placed relative to
        // this x/y, and m_88315_ recomputes the same values.
        int x = (this.f_96543_ - 240) / 2;
        int y = (this.f_96544_ - 285) / 2;

        addTabButton(x, y, TAB_SETTINGS, "gui.examplemod.npc_panel.tab_settings_short");
        addTabButton(x, y, TAB_DIALOGUE, "gui.examplemod.npc_panel.tab_dialogue_short");
        addTabButton(x, y, TAB_POSES, "gui.examplemod.npc_panel.tab_poses_short");
        addTabButton(x, y, TAB_EXTRA, "gui.examplemod.npc_panel.tab_extra_short");
        addTabButton(x, y, TAB_QUESTS, "gui.examplemod.npc_panel.tab_quests_short");

        if (currentTab == TAB_SETTINGS) {
            this.nameField = new EditBox(this.f_96547_, x + 10, y + 15, 220, 18, Component.m_237113_(""));
            this.nameField.m_94144_(tempName); m_7787_(this.nameField);
            this.maxHealthField = new EditBox(this.f_96547_, x + 10, y + 50, 108, 18, Component.m_237113_(""));
            this.maxHealthField.m_94144_(tempHealth); m_7787_(this.maxHealthField);
            // The filter rejects non-digit input and more than 4 digits. The responder then clamps
            // live, so typing "999" becomes "400" at once and "0" becomes "1".
            this.maxHealthField.m_94153_(text -> text.isEmpty() || text.matches("\\d{0,4}"));
            this.maxHealthField.m_94151_(text -> { String clamped = clampHealthInput(text); if (!clamped.equals(text)) maxHealthField.m_94144_(clamped); tempHealth = clamped.isEmpty() ? "20" : clamped; });
            // Clamps the restored value too, in case the stored temp text is out of range.
            this.maxHealthField.m_94144_(clampHealthInput(this.maxHealthField.m_94155_()));
            this.attackDamageField = new EditBox(this.f_96547_, x + 122, y + 50, 108, 18, Component.m_237113_(""));
            this.attackDamageField.m_94144_(tempAttackDamage); m_7787_(this.attackDamageField);
            // Damage accepts up to 3 digits, and clampDamageInput caps it at 100, so "250" becomes
            // "100"; 0 is allowed here, unlike health.
            this.attackDamageField.m_94153_(text -> text.isEmpty() || text.matches("\\d{0,3}"));
            this.attackDamageField.m_94151_(text -> { String clamped = clampDamageInput(text); if (!clamped.equals(text)) attackDamageField.m_94144_(clamped); tempAttackDamage = clamped.isEmpty() ? "3" : clamped; });
            this.attackDamageField.m_94144_(clampDamageInput(this.attackDamageField.m_94155_()));
            // Modes 2 and 3 shrink the field to 125 so the 20-wide "..." button fits at x+140,
            // between the field's end at x+135 and the mode button at x+165.
            int skinFieldW = (skinMode == 2 || skinMode == 3) ? 125 : 150;
            this.skinValueField = new EditBox(this.f_96547_, x + 10, y + 85, skinFieldW, 18, Component.m_237113_(""));
            // The length cap is raised to 8192 so long skin values such as URLs or paths are not
            // cut off by the box.
            this.skinValueField.m_94199_(8192); this.skinValueField.m_94144_(tempSkin); m_7787_(this.skinValueField);
            if (skinMode == 2) { 
                // Typing is saved before leaving, because the child screen returns to this same
                // instance and the rebuilt boxes reload from the temp fields.
                m_142416_(ThemedButton.of(x + 140, y + 85, 20, 18, Component.m_237113_("..."), b -> { 
                    saveCurrentTyping(); 
                    Minecraft.m_91087_().m_91152_(new SkinSelectScreen(this)); 
                })); 
            } else if (skinMode == 3) { 
                m_142416_(ThemedButton.of(x + 140, y + 85, 20, 18, Component.m_237113_("..."), b -> { 
                    saveCurrentTyping(); 
                    Minecraft.m_91087_().m_91152_(new ReadySkinSelectScreen(this)); 
                })); 
            }
            // The label follows the skin mode (0 name, 1 URL, 2 file, 3 ready). Clicking saves the
            // typing and advances the mode mod 4, then calls m_232761_, because the field width
            // and the "..." button depend on the mode.
            m_142416_(ThemedButton.of(x + 165, y + 85, 65, 18, Component.m_237115_(skinMode == 1 ? "gui.examplemod.npc_panel.skin_url" : (skinMode == 2 ? "gui.examplemod.npc_panel.skin_file" : (skinMode == 3 ? "gui.examplemod.npc_panel.skin_ready" : "gui.examplemod.npc_panel.skin_name"))), b -> { saveCurrentTyping(); skinMode = (skinMode + 1) % 4; m_232761_(); }));
            // Cycles 0→1→2→3→0 and relabels in place, since no other widget depends on the mode.
            m_142416_(ThemedButton.of(x + 10, y + 110, 220, 18, behaviorModeText(currentMode), b -> { currentMode = (currentMode + 1) % 4; b.m_93666_(behaviorModeText(currentMode)); }));
            m_142416_(ThemedButton.of(x + 10, y + 135, 108, 18, Component.m_237110_("gui.examplemod.npc_panel.show_name", Component.m_237115_(showName ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString()), b -> { showName = !showName; b.m_93666_(Component.m_237110_("gui.examplemod.npc_panel.show_name", Component.m_237115_(showName ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString())); }));
            m_142416_(ThemedButton.of(x + 122, y + 135, 108, 18, Component.m_237110_("gui.examplemod.npc_panel.show_health", Component.m_237115_(showHealth ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString()), b -> { showHealth = !showHealth; b.m_93666_(Component.m_237110_("gui.examplemod.npc_panel.show_health", Component.m_237115_(showHealth ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString())); }));
            m_142416_(ThemedButton.of(x + 10, y + 160, 220, 18, Component.m_237110_("gui.examplemod.npc_panel.regen", Component.m_237115_(regenEnabled ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString()), b -> { regenEnabled = !regenEnabled; b.m_93666_(Component.m_237110_("gui.examplemod.npc_panel.regen", Component.m_237115_(regenEnabled ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString())); }));
            m_142416_(ThemedButton.of(x + 10, y + 185, 184, 18, Component.m_237110_("gui.examplemod.npc_panel.respawn", Component.m_237115_(respawnEnabled ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString()), b -> { respawnEnabled = !respawnEnabled; b.m_93666_(Component.m_237110_("gui.examplemod.npc_panel.respawn", Component.m_237115_(respawnEnabled ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString())); }));
            m_142416_(ThemedButton.of(x + 202, y + 185, 28, 18, Component.m_237113_("⚙"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new NPCRespawnSettingsScreen(this, npc)); }));
            // The inventory row is only added when the NPC allows the local player to manage
            // trades; the open button asks the server and keeps no local state.
            if (npc.canManageTrades(Minecraft.m_91087_().f_91074_)) {
                m_142416_(ThemedButton.of(x + 10, y + 220, 184, 20, Component.m_237115_("gui.examplemod.inv.open"), b -> PacketHandler.INSTANCE.sendToServer(new OpenNpcInventoryPacket(npc.m_19879_()))));
                m_142416_(ThemedButton.of(x + 202, y + 220, 28, 20, Component.m_237113_("⚙"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new NPCInventorySettingsScreen(this, npc)); }));
            }
        } else if (currentTab == TAB_DIALOGUE) {
            // Unlike the other child-screen buttons, this one opens the dialogue builder without
            // calling saveCurrentTyping first.
            m_142416_(ThemedButton.of(x + 10, y + 80, 220, 30, Component.m_237115_("gui.examplemod.dialogue.open_builder"), b -> Minecraft.m_91087_().m_91152_(new DialogueBuilderScreen(this, npc))));
        } else if (currentTab == TAB_POSES) {
            m_142416_(ThemedButton.of(x + 10, y + 80, 220, 30, Component.m_237115_("gui.examplemod.pose.edit_parts"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new NPCPoseScreen(this, npc)); }));
        } else if (currentTab == TAB_EXTRA) {
            // The movement button shrinks to leave room on its row: 148 for the 66-wide range
            // button at x+164, 184 for the 28-wide gear at x+202, and the full 220 otherwise.
            int movementW = movementStyle == 1 ? 148 : (movementStyle == 2 ? 184 : 220);
            // Cycles the style mod 3. Entering follow with a blank target fills in the local
            // player's name. The change is synced at once, then the tab is rebuilt, since the
            // row's width, its side button and the y offsets below depend on the style.
            m_142416_(ThemedButton.of(x + 10, y + 58, movementW, 20, movementModeText(), b -> { movementStyle = (movementStyle + 1) % 3; if (movementStyle == 2 && (followTargetName == null || followTargetName.isBlank()) && Minecraft.m_91087_().f_91074_ != null) followTargetName = Minecraft.m_91087_().f_91074_.m_36316_().getName(); syncExtraSettings(); m_232761_(); }));
            if (movementStyle == 1) {
                m_142416_(ThemedButton.of(x + 164, y + 58, 66, 20, wanderRangeText(), b -> { wanderRangeMode = (wanderRangeMode + 1) % 3; syncExtraSettings(); b.m_93666_(wanderRangeText()); }));
            } else if (movementStyle == 2) {
                followTargetField = null;
                m_142416_(ThemedButton.of(x + 202, y + 58, 28, 20, Component.m_237113_("⚙"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new FollowSettingsScreen(this, npc)); }));
            } else { followTargetField = null; }
            
            // Follow mode draws two text lines at y+88 and y+102 (see m_88315_), so the schedule
            // and visibility rows move down by 24.
            int timeY = (movementStyle == 2) ? 124 : 100;
            // Turning the schedule on opens the schedule editor straight away, and its callback
            // stores and syncs the new mask. Turning it off only rebuilds, which drops the edit
            // button below.
            m_142416_(ThemedButton.of(x + 10, y + timeY, 220, 20, timeScheduleText(), b -> { timeScheduleEnabled = !timeScheduleEnabled; syncExtraSettings(); if (timeScheduleEnabled) { Minecraft.m_91087_().m_91152_(new NPCTimeScheduleScreen(this, npc, timeScheduleMask, value -> { timeScheduleMask = value; syncExtraSettings(); })); } else { m_232761_(); } }));
            
            // The edit button sits right below the schedule toggle, wherever timeY puts it.
            if (timeScheduleEnabled) {
                m_142416_(ThemedButton.of(x + 10, y + timeY + 30, 220, 20, Component.m_237115_("gui.examplemod.extra.schedule_edit"), b -> Minecraft.m_91087_().m_91152_(new NPCTimeScheduleScreen(this, npc, timeScheduleMask, value -> { timeScheduleMask = value; syncExtraSettings(); }))));
            }
            
            int visY = (movementStyle == 2) ? 184 : 160;
            // Each click flips the flag, syncs it at once and relabels in place.
            m_142416_(ThemedButton.of(x + 10, y + visY, 220, 20, questVisibilityText(), b -> { visibleOnlyWhenQuestActive = !visibleOnlyWhenQuestActive; syncExtraSettings(); b.m_93666_(questVisibilityText()); }));
        } else if (currentTab == TAB_QUESTS) {
            m_142416_(ThemedButton.of(x + 10, y + 80, 220, 30, Component.m_237115_("gui.examplemod.quests.open"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new NPCQuestsScreen(this, npc)); }));
            // Quest rows start at y+132 and step 22. The check after each row stops after rows at
            // 132, 154, 176, 198 and 220, so at most five rows are shown above the bottom buttons
            // at y+250.
            int qy = y + 132;
            for (NpcQuest quest : parseQuests()) {
                // A null or whitespace-only name falls back to the translated unnamed label; the
                // suffix shows the NPC id and the quest id joined by a dot.
                String label = quest.name == null || quest.name.trim().isEmpty() ? Component.m_237115_("gui.examplemod.quests.unnamed").getString() : quest.name;
                label = label + " (" + npc.getMattupolisNpcId() + "." + quest.id + ")";
                // The label button has an empty action; the pencil opens the quest editor for this
                // quest and the X deletes it by id.
                m_142416_(ThemedButton.of(x + 10, qy, 158, 18, Component.m_237113_(label), b -> {}));
                m_142416_(ThemedButton.of(x + 172, qy, 26, 18, Component.m_237113_("✎"), b -> { saveCurrentTyping(); Minecraft.m_91087_().m_91152_(new NPCQuestsScreen(this, npc, quest)); }));
                m_142416_(ThemedButton.of(x + 202, qy, 28, 18, Component.m_237113_("X").m_130940_(ChatFormatting.RED), b -> deleteQuest(quest.id)));
                qy += 22;
                // Only as many rows as fit above the bottom buttons
                if (qy > y + 226) break;
            }
        }

        // Delete sends the removal packet and then calls m_7379_, with no confirmation step and no
        // save of pending edits.
        m_142416_(ThemedButton.of(x + 10, y + 250, 108, 20, Component.m_237115_("gui.examplemod.npc_panel.delete").m_130940_(ChatFormatting.RED), b -> { PacketHandler.INSTANCE.sendToServer(new DeleteNpcByIdPacket(npc.m_19879_())); m_7379_(); }));
        // Buttons present on every tab; Save is the only path that sends the settings-tab values.
        m_142416_(ThemedButton.of(x + 122, y + 250, 108, 20, Component.m_237115_("gui.examplemod.npc_panel.save"), b -> saveAndExit()));
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 (GLFW Escape) is intercepted: with pending settings-tab edits it opens the
        // save/discard prompt, otherwise it calls m_7379_ directly. It always reports the key as
        // handled.
        if (keyCode == 256) {
            if (hasUnsavedChanges()) openExitConfirm(); else m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Draw order matters: background, panel and tab accent first, then tab labels, then super
        // draws the buttons on top.
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int x = (f_96543_ - 240) / 2; int y = (f_96544_ - 285) / 2;
        GuiTheme.drawPanel(g, x, y - 10, 240, 290);
        // The accent uses the same TAB_STEP as addTabButton, so it sits above the active tab, e.g.
        // tab 2 at x + 96.
        int accentX = x + currentTab * TAB_STEP;
        g.m_280509_(accentX, y - 5, accentX + TAB_BUTTON_WIDTH, y - 3, 0xFF62D8E8);
        
        if (currentTab == TAB_SETTINGS) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.npc_panel.name_label"), x + 10, y + 5, 0xA9E9F6, false);
            g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.npc_panel.id_label", npc.getMattupolisNpcId()), x + 154, y + 5, 0x7FB8C8, false);
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.npc_panel.health_label"), x + 10, y + 40, 0xA9E9F6, false);
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.npc_panel.damage_label"), x + 122, y + 40, 0xA9E9F6, false);
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.npc_panel.skin_label"), x + 10, y + 75, 0xA9E9F6, false);
            // The edit boxes were added with m_7787_ rather than m_142416_, so they are drawn here
            // by hand. They are non-null on this tab because m_7856_ built them for it.
            this.nameField.m_88315_(g, mx, my, pt); this.maxHealthField.m_88315_(g, mx, my, pt); this.attackDamageField.m_88315_(g, mx, my, pt); this.skinValueField.m_88315_(g, mx, my, pt);
        } else if (currentTab == TAB_EXTRA) {
            if (movementStyle == 2) {
                // followSelf shows the local player's name, or "me" without a player; otherwise it
                // shows the stored target, or a placeholder when that is blank.
                String target = followSelf ? (Minecraft.m_91087_().f_91074_ == null ? "me" : Minecraft.m_91087_().f_91074_.m_36316_().getName()) : (followTargetName == null || followTargetName.isBlank() ? Component.m_237115_("gui.examplemod.team.invite_placeholder").getString() : followTargetName);
                g.m_280614_(f_96547_, Component.m_237113_("Follow hedefi: " + target), x + 10, y + 88, 0xA9E9F6, false);
                g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.npc_panel.settings_hint"), x + 10, y + 102, 0x7FB8C8, false);
            }
        } else if (currentTab == TAB_QUESTS) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.quests.active"), x + 10, y + 120, 0xA9E9F6, false);
        }
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Strips every non-digit, then clamps to 1..400: "12a5" gives "125" and "0" gives "1". Input
     * that is empty, or empty once stripped, returns "" so callers can pick their default. A digit
     * run too long for an int falls back to "20".
     */
    private String clampHealthInput(String input) {
        if (input == null || input.isEmpty()) return "";
        String digits = input.replaceAll("\\D", "");
        if (digits.isEmpty()) return "";
        int n;
        try { n = Integer.parseInt(digits); } catch (Exception e) { return "20"; }
        n = Mth.m_14045_(n, 1, 400);
        return String.valueOf(n);
    }
    /**
     * Same steps as clampHealthInput, but the range is 0..100 and a parse failure falls back to
     * "3".
     */
    private String clampDamageInput(String input) {
        if (input == null || input.isEmpty()) return "";
        String digits = input.replaceAll("\\D", "");
        if (digits.isEmpty()) return "";
        int n;
        try { n = Integer.parseInt(digits); } catch (Exception e) { return "3"; }
        n = Mth.m_14045_(n, 0, 100);
        return String.valueOf(n);
    }
    /**
     * Rounds to the nearest whole number before clamping, so 2.6 shows as "3" and 150 shows as
     * "100".
     */
    private String formatDamageInput(float dmg) {
        return String.valueOf(Mth.m_14045_(Math.round(dmg), 0, 100));
    }

    private Component behaviorModeText(int mode) {
        // Mode 1, and any value outside 0..3, falls through to the passive label.
        String key = switch (mode) {
            case 0 -> "gui.examplemod.npc_panel.mode_soulless";
            case 2 -> "gui.examplemod.npc_panel.mode_aggressive";
            case 3 -> "gui.examplemod.npc_panel.mode_assault";
            default -> "gui.examplemod.npc_panel.mode_passive";
        };
        return Component.m_237110_("gui.examplemod.npc_panel.behavior", Component.m_237115_(key));
    }

    private Component movementModeText() {
        String label = movementStyle == 1 ? "Wander" : (movementStyle == 2 ? "Follow" : "Standing");
        return Component.m_237113_("Movement: " + label);
    }

    private Component followTargetModeText() {
        return Component.m_237113_(followSelf ? "Follow: me" : "Follow someone else");
    }

    /**
     * Ranges 1 and 2 have their own labels; 0 and anything else show the small range.
     */
    private Component wanderRangeText() {
        String key = wanderRangeMode == 1 ? "gui.examplemod.extra.range_medium" : (wanderRangeMode == 2 ? "gui.examplemod.extra.range_large" : "gui.examplemod.extra.range_small");
        return Component.m_237110_("gui.examplemod.extra.range_button", Component.m_237115_(key));
    }

    private Component timeScheduleText() {
        return Component.m_237110_("gui.examplemod.extra.schedule_mode", Component.m_237115_(timeScheduleEnabled ? "gui.examplemod.extra.schedule_ranged" : "gui.examplemod.extra.schedule_always"));
    }

    private void addTabButton(int x, int y, int tab, String key) {
        // Tab n starts at x + n * 48, 25 px above the panel. Clicking saves the typing before
        // changing currentTab, then calls m_232761_ so m_7856_ builds the new tab's widgets.
        m_142416_(ThemedButton.of(x + tab * TAB_STEP, y - 25, TAB_BUTTON_WIDTH, 20, Component.m_237115_(key), b -> { saveCurrentTyping(); currentTab = tab; m_232761_(); }));
    }

    private Component questVisibilityText() {
        return Component.m_237110_("gui.examplemod.extra.visibility", Component.m_237115_(visibleOnlyWhenQuestActive ? "gui.examplemod.extra.visibility_quest_only" : "gui.examplemod.extra.visibility_normal"));
    }

    /**
     * Saves the typing first, then writes the same values to the local npc and to the server. The
     * player UUID is sent only when followSelf is set and a local player exists; otherwise it is
     * null.
     */
    private void syncExtraSettings() {
        saveCurrentTyping();
        npc.applyExtraSettings(movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask, visibleOnlyWhenQuestActive, followSelf,
                followSelf && Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null,
                followTargetName, followDistance, followPaused);
        
        PacketHandler.INSTANCE.sendToServer(new SyncNpcExtraSettingsPacket(npc.m_19879_(), movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask, visibleOnlyWhenQuestActive, followSelf,
                followSelf && Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null,
                followTargetName, followDistance, followPaused));
    }

    /**
     * Parses the temp strings as floats and clamps them again (health 1..400, damage 0..100),
     * falling back to 20 and 3 when parsing fails. It then sends one packet with every
     * settings-tab value plus the NPC's class id and clears the current screen.
     */
    private void saveAndExit() {
        saveCurrentTyping();
        float maxH = 20f; try { maxH = Float.parseFloat(tempHealth); } catch (Exception e) {}
        maxH = Mth.m_14036_(maxH, 1.0f, 400.0f);
        float attackDamage = 3.0f; try { attackDamage = Float.parseFloat(tempAttackDamage); } catch (Exception e) {}
        attackDamage = Mth.m_14036_(attackDamage, 0.0f, 100.0f);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCDataPacket(npc.m_19879_(), tempName, maxH, attackDamage, showName, showHealth, regenEnabled, respawnEnabled, currentMode, skinMode, tempSkin, npc.getNpcClassId()));
        if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
    }

    private void discardAndExit() { if (this.f_96541_ != null) this.f_96541_.m_91152_(null); }
    /**
     * The prompt gets this screen plus the save and discard callbacks; both callbacks clear the
     * screen when they run.
     */
    private void openExitConfirm() { if (this.f_96541_ == null) return; this.f_96541_.m_91152_(new SaveExitConfirmScreen(this, Component.m_237115_("gui.examplemod.common.exit_without_save"), this::saveAndExit, this::discardAndExit)); }
    /**
     * Saves the typing first, so edits still in a box count. Extra-tab values are left out because
     * they were already synced as each one changed.
     */
    private boolean hasUnsavedChanges() { saveCurrentTyping(); return !tempName.equals(initialName) || !tempHealth.equals(initialHealth) || !tempAttackDamage.equals(initialAttackDamage) || !tempSkin.equals(initialSkin) || currentMode != initialMode || skinMode != initialSkinMode || showName != initialShowName || showHealth != initialShowHealth || regenEnabled != initialRegenEnabled || respawnEnabled != initialRespawnEnabled; }


    /**
     * Entry point for the follow settings child: the name is trimmed (null becomes "") and the
     * distance clamped to 1..10, so 15 becomes 10. The change is synced right away.
     */
    public void updateFollowSettingsFromChild(boolean followSelf, String followTargetName, int followDistance, boolean followPaused) {
        this.followSelf = followSelf; this.followTargetName = followTargetName == null ? "" : followTargetName.trim();
        this.followDistance = Mth.m_14045_(followDistance, 1, 10); this.followPaused = followPaused; syncExtraSettings();
    }
    /**
     * Read by child screens so they open with this screen's current extra-tab state rather than
     * possibly older NPC values.
     */
    public int getCurrentMovementStyleForChild() { return movementStyle; }
    public int getCurrentWanderRangeModeForChild() { return wanderRangeMode; }
    public boolean isCurrentTimeScheduleEnabledForChild() { return timeScheduleEnabled; }
    public int getCurrentTimeScheduleMaskForChild() { return timeScheduleMask; }
    public boolean isCurrentVisibleOnlyWhenQuestActiveForChild() { return visibleOnlyWhenQuestActive; }

    /**
     * Maps follow distances 1..10 onto the slider's 0..1 range in ninths. A distance of 5 starts
     * at (5 - 1) / 9 ≈ 0.444 and maps back to 1 + round(0.444 * 9) = 5.
     */
    private class FollowDistanceSlider extends AbstractSliderButton {
        FollowDistanceSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.m_237113_(""), (Mth.m_14045_(NPCEditScreen.this.followDistance, 1, 10) - 1) / 9.0);
            // Called once here so the label shows the starting distance before any drag.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            int value = 1 + (int) Math.round(this.f_93577_ * 9.0);
            value = Mth.m_14045_(value, 1, 10);
            this.m_93666_(Component.m_237113_("Takip mesafesi: " + value + " blok"));
        }

        @Override
        protected void m_5697_() {
            // Uses the same mapping as the label, writes the distance back into the outer screen
            // and syncs it.
            NPCEditScreen.this.followDistance = Mth.m_14045_(1 + (int) Math.round(this.f_93577_ * 9.0), 1, 10);
            NPCEditScreen.this.syncExtraSettings();
        }
    }


    /**
     * Reads the NPC's quest JSON into a new list on each call. Null or malformed data gives an
     * empty list, so callers can iterate and remove freely.
     */
    private List<NpcQuest> parseQuests() {
        try {
            List<NpcQuest> out = gson.fromJson(npc.getQuestData(), new TypeToken<ArrayList<NpcQuest>>(){}.getType());
            return out == null ? new ArrayList<>() : out;
        } catch (Exception ignored) { return new ArrayList<>(); }
    }

    private void deleteQuest(int id) {
        List<NpcQuest> quests = parseQuests();
        // Removes every quest with a matching id, so duplicates go too. An unknown id leaves the
        // list unchanged but still re-sends it.
        quests.removeIf(q -> q.id == id);
        String json = gson.toJson(quests);
        // Updates the local copy and the server with the same JSON, then rebuilds so the quest
        // rows reflect the removal.
        npc.setQuestData(json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        m_232761_();
    }
}
