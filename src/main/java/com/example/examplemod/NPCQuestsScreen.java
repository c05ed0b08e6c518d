/*
 * Edits the quest list of one SteveNPC, which the NPC holds as a JSON array of NpcQuest objects.
 * The constructor parses that JSON into quests and works on a copy of the quest being edited.
 * m_7856_ rebuilds the widgets for the current view; in the form view, row 0 of questRows maps to
 * the quest itself and later rows map to entries of editingQuest.steps. captureFormValues must
 * copy typed values back into editingQuest before each rebuild, because m_7856_ discards the old
 * boxes and the row list. Saving and the item-settings buttons merge editingQuest into quests by
 * id, serialize the list with Gson, store it on the NPC, reset its dialogue flow and send it to
 * the server.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCQuestsScreen extends Screen {
    /**
     * The three values of view: VIEW_MAIN shows two navigation buttons, VIEW_DIALOGUE_QUESTS shows
     * the quest form, and VIEW_SIDE_QUESTS shows only a centered label.
     */
    private static final int VIEW_MAIN = 0;
    private static final int VIEW_DIALOGUE_QUESTS = 1;
    private static final int VIEW_SIDE_QUESTS = 2;

    /**
     * The panel is centered horizontally, and its top is clamped to at least 10. m_7856_, m_88315_
     * and maxFormScroll repeat the same formula, so all three must change together.
     */
    private static final int PANEL_WIDTH = 560;
    private static final int PANEL_HEIGHT = 340;

    /**
     * The order here is the order the quest type button cycles through, and selectedQuestType
     * indexes this array. Each entry is also the suffix of a translation key built in
     * questTypeText and readableType.
     */
    private static final String[] QUEST_TYPES = {
            "kill", "follow", "locate", "talk_to", "deliver_items", "bring_back",
            "extinguish_fire", "rescue", "kidnap", "threat", "robbery", "finish", "finish_teleport"
    };
    /**
     * These are the same names as QUEST_TYPES with the two finish types swapped, so "finish" is
     * last. chainAfterTypeIndex maps an unknown name to that last index, so cycling from an
     * unknown value lands on index 0, "kill". Example: "finish_teleport" (11) goes to "finish"
     * (12), then to "kill" (0).
     */
    private static final String[] CHAIN_AFTER_TYPES = {
            "kill", "follow", "locate", "talk_to", "deliver_items", "bring_back",
            "extinguish_fire", "rescue", "kidnap", "threat", "robbery", "finish_teleport", "finish"
    };

    /**
     * The screen that m_7379_ returns to. saveQuestAndClose also checks whether it is a
     * QuestWandScreen.
     */
    private final Screen parent;
    private final SteveNPC npc;
    /**
     * One Gson instance reads the NPC's quest JSON in parseQuests and writes it back on every save
     * or settings request.
     */
    private final Gson gson = new Gson();

    /**
     * The NPC's full quest list, parsed once at construction. editingQuest is put into it by
     * matching id only when the quest is saved or an item-settings screen is requested.
     */
    private List<NpcQuest> quests;
    /**
     * A copy made by copyQuest, so field changes here do not reach the caller's object. The list
     * elements inside the copied lists are shared, not copied.
     */
    private NpcQuest editingQuest;

    private int view = VIEW_MAIN;
    /**
     * An index into QUEST_TYPES. currentType clamps it, so an out-of-range value reads as the
     * first or last type instead of failing.
     */
    private int selectedQuestType;
    /**
     * The number of pixels the form is shifted up. The mouse scroll handler keeps it within 0 to
     * maxFormScroll(), and the Back button resets it to 0.
     */
    private int formScroll;
    /**
     * The unscrolled y just past the last form row plus 16 pixels of margin. m_7856_ records it
     * and maxFormScroll turns it into the scroll limit.
     */
    private int contentBottom;

    /**
     * These four boxes exist only while the form view is built. m_7856_ nulls them first, and
     * captureFormValues, saveQuestAndClose and the open*Settings methods treat null as "not in the
     * form".
     */
    private EditBox dialogueIdField;
    private EditBox finishTextField;
    private EditBox questNameField;
    private EditBox questDescriptionField;

    /**
     * Row 0 stands for the quest's own objective, and each later row stands for one non-terminal
     * step of the chain. For a finish_teleport quest, the list instead holds one row that only
     * carries the teleport boxes.
     */
    private final List<QuestRow> questRows = new ArrayList<>();

    /**
     * Opens on the main view with no quest. ensureEditingQuest creates a new one with a fresh id
     * once the form view is entered.
     */
    public NPCQuestsScreen(Screen parent, SteveNPC npc) {
        this(parent, npc, null);
    }

    /**
     * With a quest given, the screen opens straight into the form. Because copyQuest passes the
     * type through safeType, an unknown type such as "bogus" becomes "finish", and questTypeIndex
     * then selects index 11.
     */
    public NPCQuestsScreen(Screen parent, SteveNPC npc, NpcQuest editingQuest) {
        super(Component.m_237115_("gui.examplemod.quests.title"));
        this.parent = parent;
        this.npc = npc;
        // parseQuests turns null or malformed JSON into an empty list, so later loops and lookups
        // do not need null checks.
        this.quests = parseQuests(npc.getQuestData());
        this.editingQuest = copyQuest(editingQuest);
        if (this.editingQuest != null) {
            this.view = VIEW_DIALOGUE_QUESTS;
            this.selectedQuestType = questTypeIndex(this.editingQuest.questType);
        }
    }

    /**
     * Rebuilds every widget from nothing: the widget list, the four form boxes and questRows are
     * all cleared first. Any value that exists only inside a box is therefore lost unless
     * captureFormValues ran before this point. This is why each button handler below captures
     * first.
     */
    @Override
    protected void m_7856_() {
        m_169413_();
        dialogueIdField = null;
        finishTextField = null;
        questNameField = null;
        questDescriptionField = null;
        questRows.clear();

        // left and top must match the values used in m_88315_, or the labels drawn there would no
        // longer line up with these widgets.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = Math.max(10, (this.f_96544_ - PANEL_HEIGHT) / 2);

        if (view == VIEW_MAIN) {
            m_142416_(ThemedButton.of(left + 165, top + 108, 230, 24,
                    Component.m_237115_("gui.examplemod.quests.dialogue_quests"), b -> {
                view = VIEW_DIALOGUE_QUESTS;
                m_232761_();
            }));
            m_142416_(ThemedButton.of(left + 165, top + 142, 230, 24,
                    Component.m_237115_("gui.examplemod.quests.side_quests"), b -> {
                view = VIEW_SIDE_QUESTS;
                m_232761_();
            }));
        } else if (view == VIEW_DIALOGUE_QUESTS) {
            // Guarantees a quest with a positive id and a non-null steps list before any field is
            // read from it.
            ensureEditingQuest();
            int formLeft = left + 26;
            // Every form widget is placed relative to this y, so subtracting formScroll moves the
            // whole form up as the user scrolls.
            int y = top + 46 - formScroll;

            dialogueIdField = new EditBox(this.f_96547_, formLeft, y + 16, 104, 22,
                    Component.m_237115_("gui.examplemod.quests.dialogue_id"));
            // Accepts only an empty string or up to six digits, so parseInt can always produce an
            // int that fits, and an empty box reads as 0.
            dialogueIdField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,6}"));
            // A dialogue id of 0 or less is shown as an empty box rather than "0".
            if (editingQuest.dialogueId > 0) dialogueIdField.m_94144_(String.valueOf(editingQuest.dialogueId));
            m_142416_(dialogueIdField);

            // Captures the form before changing the type, so that normalizeStepsForType sees the
            // typed values. The index then wraps around: index 12 ("finish_teleport") goes to 0
            // ("kill").
            m_142416_(ThemedButton.of(formLeft + 140, y + 16, 154, 22, questTypeText(selectedQuestType), b -> {
                String oldType = currentType();
                captureFormValues();
                selectedQuestType = (selectedQuestType + 1) % QUEST_TYPES.length;
                String newType = currentType();
                editingQuest.questType = newType;
                normalizeStepsForType(oldType, newType);
                m_232761_();
            }));

            // Moves down to the name and description line. The reward and quest-item buttons below
            // are placed from top, not from this running y.
            y += 92;
            questNameField = new EditBox(this.f_96547_, formLeft, y + 16, 190, 22,
                    Component.m_237115_("gui.examplemod.quests.name"));
            questNameField.m_94144_(editingQuest.name == null ? "" : editingQuest.name);
            m_142416_(questNameField);

            questDescriptionField = new EditBox(this.f_96547_, formLeft + 230, y + 16, 270, 22,
                    Component.m_237115_("gui.examplemod.quests.description"));
            questDescriptionField.m_94144_(editingQuest.description == null ? "" : editingQuest.description);
            m_142416_(questDescriptionField);

            int rewardX = formLeft + 330;
            int rewardY = top + 62;
            // Toggles whether the quest has a reward. It also makes sure rewardItems is a list, so
            // the serialized JSON holds an empty array rather than null.
            m_142416_(ThemedButton.of(rewardX, rewardY, 120, 22, rewardToggleText(), b -> {
                captureFormValues();
                editingQuest.hasReward = !editingQuest.hasReward;
                if (editingQuest.rewardItems == null) editingQuest.rewardItems = new ArrayList<>();
                m_232761_();
            }));
            // Opens the reward settings through openRewardSettings, which saves and syncs the
            // quest before asking the server to open them.
            m_142416_(ThemedButton.of(rewardX + 128, rewardY, 28, 22, Component.m_237113_("⚙"), b -> {
                openRewardSettings();
            }));
            int questItemY = rewardY + 54;
            // Toggles quest items and makes sure every item list the quest carries is non-null
            // before the next rebuild or serialization.
            m_142416_(ThemedButton.of(rewardX, questItemY, 120, 22, questItemToggleText(), b -> {
                captureFormValues();
                editingQuest.hasQuestItems = !editingQuest.hasQuestItems;
                if (editingQuest.questItems == null) editingQuest.questItems = new ArrayList<>();
                if (editingQuest.deliveryItems == null) editingQuest.deliveryItems = new ArrayList<>();
                if (editingQuest.bringBackItems == null) editingQuest.bringBackItems = new ArrayList<>();
                if (editingQuest.bringBackDirectItems == null) editingQuest.bringBackDirectItems = new ArrayList<>();
                if (editingQuest.bringBackExchangeItems == null) editingQuest.bringBackExchangeItems = new ArrayList<>();
                if (editingQuest.bringBackExchangeResultItems == null) editingQuest.bringBackExchangeResultItems = new ArrayList<>();
                m_232761_();
            }));
            m_142416_(ThemedButton.of(rewardX + 128, questItemY, 28, 22, Component.m_237113_("⚙"), b -> {
                openQuestItemSettings();
            }));

            // Moves down past the name line to where the chain rows or the end-text box begin.
            y += 58;
            // A terminal quest type has no chain. Instead, it shows one end-text box, and for
            // finish_teleport also one extra row with stepIndex -1 that carries the quest's
            // teleport target. That row sits at questRows index 0, where captureFormValues and
            // saveQuestAndClose read it.
            if (isTerminalType(currentType())) {
                finishTextField = new EditBox(this.f_96547_, formLeft, y + 16, 230, 22,
                        Component.m_237115_("gui.examplemod.quests.quest_end_text"));
                finishTextField.m_94144_(editingQuest.textForQuest == null ? "" : editingQuest.textForQuest);
                m_142416_(finishTextField);
                if ("finish_teleport".equals(currentType())) {
                    QuestRow teleport = new QuestRow(-1, currentType());
                    teleport.y = y;
                    teleport.teleportNpcId = editingQuest.teleportNpcId;
                    teleport.teleportX = editingQuest.teleportX;
                    teleport.teleportY = editingQuest.teleportY;
                    teleport.teleportZ = editingQuest.teleportZ;
                    addTeleportWidgets(formLeft, teleport);
                    questRows.add(teleport);
                    // The teleport layout stacks the coordinate boxes under the NPC box, so it
                    // needs 102 pixels instead of the 50 used for the end text alone.
                    y += 102;
                } else {
                    y += 50;
                }
            } else {
                // A non-terminal quest rebuilds its rows from editingQuest and stacks them using
                // rowHeight. The rows are built from the model, which is why changes must already
                // be written there.
                buildQuestRows();
                for (int i = 0; i < questRows.size(); i++) {
                    QuestRow row = questRows.get(i);
                    row.y = y;
                    addQuestRowWidgets(formLeft, row);
                    y += rowHeight(row);
                }
            }
            // Adding formScroll back gives the unscrolled bottom, so the limit does not depend on
            // the current offset. Example: with formScroll 24 and a final y of 400, contentBottom
            // is 440, the same as with formScroll 0 and a final y of 424.
            contentBottom = y + formScroll + 16;
        }

        if (view != VIEW_MAIN) {
            // Back from a sub-view keeps the typed values in editingQuest and returns to the main
            // view with the scroll reset. Nothing is written to the NPC at this point.
            m_142416_(ThemedButton.of(left + 126, top + PANEL_HEIGHT - 34, 126, 22,
                    Component.m_237115_("gui.examplemod.common.back"), b -> {
                captureFormValues();
                view = VIEW_MAIN;
                formScroll = 0;
                m_232761_();
            }));
            m_142416_(ThemedButton.of(left + 308, top + PANEL_HEIGHT - 34, 126, 22,
                    Component.m_237115_("gui.examplemod.common.save"), b -> saveQuestAndClose()));
        } else {
            // On the main view, Back leaves the screen without saving, just as Escape does.
            m_142416_(ThemedButton.of(left + 180, top + PANEL_HEIGHT - 34, 200, 22,
                    Component.m_237115_("gui.examplemod.common.back"), b -> this.m_7379_()));
        }
    }

    /**
     * Creates the boxes and buttons for one chain row at row.y and stores each box on the row, so
     * that readRow can pull values from them later. Terminal rows get no widgets here.
     */
    private void addQuestRowWidgets(int formLeft, QuestRow row) {
        if (row == null) return;
        if (isTerminalType(row.type)) return;

        if (usesNpcTarget(row.type)) {
            // Narrower NPC boxes leave room for the second control that guard, delivery and
            // bring-back rows place at formLeft + 78. Other types get 88 pixels.
            int targetWidth = usesGuardField(row.type) ? 70 : (("deliver_items".equals(row.type) || "bring_back".equals(row.type)) ? 70 : 88);
            row.targetField = new EditBox(this.f_96547_, formLeft, row.y + 16, targetWidth, 22,
                    Component.m_237115_("gui.examplemod.quests.npc_id"));
            row.targetField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,6}"));
            if (row.targetNpcId > 0) row.targetField.m_94144_(String.valueOf(row.targetNpcId));
            m_142416_(row.targetField);
            // Delivery items are picked on a separate screen. The form is captured first so that
            // openDeliveryItemSettings serializes the current values.
            if ("deliver_items".equals(row.type)) {
                m_142416_(ThemedButton.of(formLeft + 78, row.y + 16, 70, 22,
                        Component.m_237115_("gui.examplemod.quests.delivery_items"), b -> {
                    captureFormValues();
                    openDeliveryItemSettings();
                }));
            } else if ("bring_back".equals(row.type)) {
                // Bring-back rows take a second NPC id, the destination, with the same six-digit
                // filter as the source box.
                row.bringBackDeliverField = new EditBox(this.f_96547_, formLeft + 78, row.y + 16, 70, 22,
                        Component.m_237115_("gui.examplemod.quests.bring_back_to"));
                row.bringBackDeliverField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,6}"));
                if (row.bringBackDeliverNpcId > 0) row.bringBackDeliverField.m_94144_(String.valueOf(row.bringBackDeliverNpcId));
                m_142416_(row.bringBackDeliverField);
                m_142416_(ThemedButton.of(formLeft + 156, row.y + 16, 70, 22,
                        Component.m_237115_("gui.examplemod.quests.bring_back_items"), b -> {
                    captureFormValues();
                    openBringBackItemSettings();
                }));
            }
        }
        if (usesGuardField(row.type)) {
            // Guard ids are free text with no filter. They are stored as a string in
            // rescueGuardNpcIds and are not parsed here.
            row.guardField = new EditBox(this.f_96547_, formLeft + 78, row.y + 16, 138, 22,
                    Component.m_237115_("gui.examplemod.quests.npc_id_guards"));
            row.guardField.m_94144_(row.rescueGuardNpcIds == null ? "" : row.rescueGuardNpcIds);
            m_142416_(row.guardField);
        }

        // The column for the "after this" button depends on how many controls sit to its left.
        // These x values (226, 234, 156, 102) must stay equal to those used in renderRowLabels.
        int afterX = usesGuardField(row.type) ? formLeft + 226
                : "bring_back".equals(row.type) ? formLeft + 234
                : "deliver_items".equals(row.type) ? formLeft + 156
                : formLeft + 102;
        int afterW = usesGuardField(row.type) ? 134
                : "bring_back".equals(row.type) ? 92
                : "deliver_items".equals(row.type) ? 106
                : 154;
        m_142416_(ThemedButton.of(afterX, row.y + 16, afterW, 22,
                questTypeText(questTypeIndex(row.afterType)), b -> {
            captureFormValues();
            int index = questRows.indexOf(row);
            row.afterType = nextChainAfterType(row.afterType);
            trimRowsAfter(index);
            if (!isTerminalType(row.afterType)) {
                questRows.add(new QuestRow(-1, row.afterType));
            }
            applyRowsToQuest(false);
            m_232761_();
        }));

        // The end-text column shifts right with the width of the controls before it. These x
        // values must also match renderRowLabels.
        int textX = usesGuardField(row.type) ? formLeft + 370
                : "bring_back".equals(row.type) ? formLeft + 334
                : "deliver_items".equals(row.type) ? formLeft + 270
                : formLeft + 270;
        int textW = usesGuardField(row.type) ? 124
                : "bring_back".equals(row.type) ? 160
                : 150;
        row.textField = new EditBox(this.f_96547_, textX, row.y + 16, textW, 22,
                Component.m_237115_("gui.examplemod.quests.quest_end_text"));
        row.textField.m_94144_(row.text == null ? "" : row.text);
        m_142416_(row.textField);

        // Rescue and kidnap rows add a second line at y + 58 with start and destination
        // coordinates. This is why rowHeight gives them 126 pixels.
        if ("rescue".equals(row.type) || "kidnap".equals(row.type)) {
            row.startXField = coordBox(formLeft, row.y + 58, row.rescueStartX);
            row.startYField = coordBox(formLeft + 56, row.y + 58, row.rescueStartY);
            row.startZField = coordBox(formLeft + 112, row.y + 58, row.rescueStartZ);
            row.deliverXField = coordBox(formLeft + 250, row.y + 58, row.rescueDeliverX);
            row.deliverYField = coordBox(formLeft + 306, row.y + 58, row.rescueDeliverY);
            row.deliverZField = coordBox(formLeft + 362, row.y + 58, row.rescueDeliverZ);
            m_142416_(row.startXField);
            m_142416_(row.startYField);
            m_142416_(row.startZField);
            m_142416_(row.deliverXField);
            m_142416_(row.deliverYField);
            m_142416_(row.deliverZField);
            if ("kidnap".equals(row.type)) {
                row.kidnapCountField = new EditBox(this.f_96547_, formLeft + 430, row.y + 58, 40, 22,
                        Component.m_237115_("gui.examplemod.quests.kidnap_guard_count"));
                // The guard count accepts one digit from 1 to 5 or an empty box. The starting
                // value is clamped, so a stored 0 is shown as 1.
                row.kidnapCountField.m_94153_(value -> value.isEmpty() || value.matches("[1-5]"));
                row.kidnapCountField.m_94144_(String.valueOf(Math.max(1, Math.min(5, row.kidnapReinforcementCount))));
                m_142416_(row.kidnapCountField);
            }
        }

        // A row whose next step is finish_teleport also carries the teleport NPC and coordinates,
        // because the terminal step is built from this row's values.
        if ("finish_teleport".equals(row.afterType)) {
            addTeleportWidgets(formLeft, row);
        }
    }

    /**
     * Heights per row: 126 for rescue and kidnap (two lines of boxes), 96 for a finish_teleport
     * row, 84 for a row followed by finish_teleport (extra coordinate line) and 64 otherwise.
     */
    private int rowHeight(QuestRow row) {
        if (row != null && ("rescue".equals(row.type) || "kidnap".equals(row.type))) return 126;
        if (row != null && "finish_teleport".equals(row.type)) return 96;
        return (row != null && "finish_teleport".equals(row.afterType)) ? 84 : 64;
    }

    /**
     * There are two layouts. The standalone finish_teleport row from m_7856_ puts the NPC box and
     * the coordinates at formLeft + 260, one above the other. A chain row puts the NPC box at
     * formLeft + 430 and the coordinates under the text column at y + 48.
     */
    private void addTeleportWidgets(int formLeft, QuestRow row) {
        boolean terminalRow = row != null && "finish_teleport".equals(row.type);
        int npcX = terminalRow ? formLeft + 260 : formLeft + 430;
        int npcY = row.y + 16;
        int coordX = terminalRow ? formLeft + 260 : formLeft + 270;
        int coordY = terminalRow ? row.y + 56 : row.y + 48;
        row.teleportNpcField = new EditBox(this.f_96547_, npcX, npcY, terminalRow ? 58 : 46, 22,
                Component.m_237115_("gui.examplemod.quests.npc_id"));
        row.teleportNpcField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,6}"));
        if (row.teleportNpcId > 0) row.teleportNpcField.m_94144_(String.valueOf(row.teleportNpcId));
        m_142416_(row.teleportNpcField);

        row.xField = coordBox(coordX, coordY, row.teleportX);
        row.yField = coordBox(coordX + 56, coordY, row.teleportY);
        row.zField = coordBox(coordX + 112, coordY, row.teleportZ);
        m_142416_(row.xField);
        m_142416_(row.yField);
        m_142416_(row.zField);
    }

    /**
     * A value of 0.0 is shown as an empty box, and the fractional part is dropped from the text.
     * Because readRow parses the shown text, a stored 12.7 reads back as 12.0 once this box is
     * read.
     */
    private EditBox coordBox(int x, int y, double value) {
        EditBox box = new EditBox(this.f_96547_, x, y, 48, 20, Component.m_237113_(""));
        if (value != 0.0D) box.m_94144_(String.valueOf((int) value));
        return box;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);

        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = Math.max(10, (this.f_96544_ - PANEL_HEIGHT) / 2);
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 10, 0xD9F7FF);
        if (view == VIEW_DIALOGUE_QUESTS) {
            int formLeft = left + 26;
            // The same starting y as in m_7856_, so the header labels move with the scrolled
            // boxes.
            int y = top + 46 - formScroll;
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.dialogue_id"), formLeft, y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_type"), formLeft + 140, y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.reward"), formLeft + 330, y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_item"), formLeft + 330, y + 54, 0xA9E9F6, false);
            for (QuestRow row : questRows) renderRowLabels(g, formLeft, row);
            // The end-text label is placed relative to the box itself, 12 pixels above it, so it
            // follows the box wherever m_7856_ put it.
            if (finishTextField != null) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), finishTextField.m_252754_(), finishTextField.m_252907_() - 12, 0xA9E9F6, false);
            }
            // For a finish_teleport quest, row 0 is the standalone teleport row created in
            // m_7856_. Its boxes can be null if the view was built differently, hence the per-box
            // checks.
            if ("finish_teleport".equals(currentType()) && !questRows.isEmpty()) {
                QuestRow teleport = questRows.get(0);
                if (teleport.teleportNpcField != null) g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.teleport_npc"), teleport.teleportNpcField.m_252754_(), teleport.teleportNpcField.m_252907_() - 12, 0xA9E9F6, false);
                if (teleport.xField != null) g.m_280614_(this.f_96547_, Component.m_237113_("X"), teleport.xField.m_252754_(), teleport.xField.m_252907_() - 10, 0xA9E9F6, false);
                if (teleport.yField != null) g.m_280614_(this.f_96547_, Component.m_237113_("Y"), teleport.yField.m_252754_(), teleport.yField.m_252907_() - 10, 0xA9E9F6, false);
                if (teleport.zField != null) g.m_280614_(this.f_96547_, Component.m_237113_("Z"), teleport.zField.m_252754_(), teleport.zField.m_252907_() - 10, 0xA9E9F6, false);
            }
            if (questNameField != null) g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.name"), questNameField.m_252754_(), questNameField.m_252907_() - 12, 0xA9E9F6, false);
            if (questDescriptionField != null) g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.description"), questDescriptionField.m_252754_(), questDescriptionField.m_252907_() - 12, 0xA9E9F6, false);
            // Draws the scrollbar in the strip between the header and the bottom buttons.
            // renderScrollbar draws nothing when the content fits.
            renderScrollbar(g, left + PANEL_WIDTH - 10, top + 38, top + PANEL_HEIGHT - 44);
        } else if (view == VIEW_SIDE_QUESTS) {
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.side_quests"), this.f_96543_ / 2, top + 145, 0xA9E9F6);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the labels for one chain row at fixed offsets from formLeft. These offsets mirror the
     * widget columns in addQuestRowWidgets and addTeleportWidgets. The step title goes 12 pixels
     * above the row, and terminal rows get no labels.
     */
    private void renderRowLabels(GuiGraphics g, int formLeft, QuestRow row) {
        if (row == null || isTerminalType(row.type)) return;
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.quests.step_label", readableType(row.type)), formLeft, row.y - 12, 0x7EDB8A, false);
        // Rescue and kidnap rows use two label lines: column headers at row.y and coordinate
        // headers at row.y + 44, with X/Y/Z letters at row.y + 80 for the second line of boxes.
        if ("rescue".equals(row.type) || "kidnap".equals(row.type)) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.npc_id"), formLeft, row.y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.npc_id_guards"), formLeft + 78, row.y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.after_this"), formLeft + 226, row.y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), formLeft + 370, row.y, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("kidnap".equals(row.type) ? "gui.examplemod.quests.kidnap_from" : "gui.examplemod.quests.rescue_start"), formLeft, row.y + 44, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237115_("kidnap".equals(row.type) ? "gui.examplemod.quests.kidnap_to" : "gui.examplemod.quests.rescue_deliver"), formLeft + 250, row.y + 44, 0xA9E9F6, false);
            if ("kidnap".equals(row.type)) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.kidnap_guard_count"), formLeft + 430, row.y + 44, 0xA9E9F6, false);
            }
            g.m_280614_(this.f_96547_, Component.m_237113_("X"), formLeft, row.y + 80, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Y"), formLeft + 56, row.y + 80, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Z"), formLeft + 112, row.y + 80, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("X"), formLeft + 250, row.y + 80, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Y"), formLeft + 306, row.y + 80, 0xA9E9F6, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Z"), formLeft + 362, row.y + 80, 0xA9E9F6, false);
        } else {
            // NPC column headers are drawn only when the row actually has a target box, which
            // excludes extinguish_fire and robbery rows.
            if (row.targetField != null) {
                if ("bring_back".equals(row.type)) {
                    g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.bring_back_from"), formLeft, row.y, 0xA9E9F6, false);
                    g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.bring_back_to"), formLeft + 78, row.y, 0xA9E9F6, false);
                    g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.bring_back_items"), formLeft + 156, row.y, 0xA9E9F6, false);
                } else {
                    g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.npc_id"), formLeft, row.y, 0xA9E9F6, false);
                    if ("deliver_items".equals(row.type)) {
                        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.delivery_items"), formLeft + 78, row.y, 0xA9E9F6, false);
                    }
                }
            }
            if (usesGuardField(row.type)) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.npc_id_guards"), formLeft + 78, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.after_this"), formLeft + 226, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), formLeft + 370, row.y, 0xA9E9F6, false);
            } else if ("bring_back".equals(row.type)) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.after_this"), formLeft + 234, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), formLeft + 334, row.y, 0xA9E9F6, false);
            } else if ("deliver_items".equals(row.type)) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.after_this"), formLeft + 156, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), formLeft + 270, row.y, 0xA9E9F6, false);
            } else {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.after_this"), formLeft + 102, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.quest_end_text"), formLeft + 270, row.y, 0xA9E9F6, false);
            }
            // Teleport labels use the chain-row layout of addTeleportWidgets: the NPC box at
            // formLeft + 430, and X/Y/Z at 270, 326 and 382, 10 pixels above boxes placed at row.y
            // + 48.
            if ("finish_teleport".equals(row.afterType) || row.teleportNpcField != null) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.teleport_npc"), formLeft + 430, row.y, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237113_("X"), formLeft + 270, row.y + 38, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237113_("Y"), formLeft + 326, row.y + 38, 0xA9E9F6, false);
                g.m_280614_(this.f_96547_, Component.m_237113_("Z"), formLeft + 382, row.y + 38, 0xA9E9F6, false);
            }
        }
    }

    /**
     * The thumb height is proportional to the visible share of the content. Example: the track is
     * 258 pixels (from top + 38 to top + 296); with maxScroll 100 the thumb is max(18,
     * 258·258/358) = 185, and at formScroll 50 it starts (258 − 185)·50/100 = 36 pixels down.
     */
    private void renderScrollbar(GuiGraphics g, int x, int top, int bottom) {
        int maxScroll = maxFormScroll();
        if (maxScroll <= 0) return;
        int height = bottom - top;
        int thumbHeight = Math.max(18, height * height / (height + maxScroll));
        int thumbY = top + (height - thumbHeight) * formScroll / maxScroll;
        g.m_280509_(x, top, x + 3, bottom, 0x88485C66);
        g.m_280509_(x - 1, thumbY, x + 4, thumbY + thumbHeight, 0xFF8BE7F6);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (view == VIEW_DIALOGUE_QUESTS) {
            captureFormValues();
            formScroll = Math.max(0, Math.min(maxFormScroll(), formScroll - (int) Math.signum(delta) * 24));
            m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is GLFW's Escape. It leaves to the parent without saving anything.
        if (keyCode == 256) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Outside the form, it simply closes. In the form, it writes fields in this order: id,
     * dialogue id and type first, then applyRowsToQuest(true), which may drop empty trailing rows,
     * then name, description, end text and the teleport row. Lists are made non-null before
     * serialization.
     */
    private void saveQuestAndClose() {
        if (view != VIEW_DIALOGUE_QUESTS || dialogueIdField == null || questNameField == null || questDescriptionField == null) {
            this.m_7379_();
            return;
        }

        ensureEditingQuest();
        if (editingQuest.id <= 0) editingQuest.id = nextQuestId();
        editingQuest.dialogueId = parseInt(dialogueIdField.m_94155_());
        editingQuest.questType = currentType();
        applyRowsToQuest(true);
        editingQuest.name = questNameField.m_94155_();
        editingQuest.description = questDescriptionField.m_94155_();
        if (editingQuest.rewardItems == null) editingQuest.rewardItems = new ArrayList<>();
        if (editingQuest.questItems == null) editingQuest.questItems = new ArrayList<>();
        if (finishTextField != null) editingQuest.textForQuest = finishTextField.m_94155_();
        if ("finish_teleport".equals(currentType()) && !questRows.isEmpty()) {
            QuestRow teleport = questRows.get(0);
            readRow(teleport);
            editingQuest.teleportNpcId = teleport.teleportNpcId;
            editingQuest.teleportX = teleport.teleportX;
            editingQuest.teleportY = teleport.teleportY;
            editingQuest.teleportZ = teleport.teleportZ;
        }

        // Replaces the entry with the same id, or appends if there is none, so a quest keeps its
        // position in the list when it is edited.
        boolean replaced = false;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == editingQuest.id) {
                quests.set(i, editingQuest);
                replaced = true;
                break;
            }
        }
        if (!replaced) quests.add(editingQuest);

        // The whole list is serialized and stored on the NPC locally, the NPC's dialogue flow is
        // reset against the new JSON, and the same JSON is sent to the server keyed by the entity
        // id from m_19879_.
        String json = gson.toJson(quests);
        npc.setQuestData(json);
        NPCTalkScreen.resetDialogueFlowForNpc(npc, npc.getDialogueData(), json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        // When the parent is a QuestWandScreen, it is told about the saved quest before it is
        // shown again. Otherwise the screen just returns to its parent.
        if (parent instanceof QuestWandScreen questWandScreen) {
            questWandScreen.onQuestSaved(npc, editingQuest);
            Minecraft.m_91087_().m_91152_(questWandScreen);
        } else {
            this.m_7379_();
        }
    }

    /**
     * Copies every form box that currently exists into editingQuest. It does nothing outside the
     * form view, so it can be called freely before any rebuild.
     */
    private void captureFormValues() {
        if (view != VIEW_DIALOGUE_QUESTS || editingQuest == null) return;
        if (dialogueIdField != null) editingQuest.dialogueId = parseInt(dialogueIdField.m_94155_());
        if (questNameField != null) editingQuest.name = questNameField.m_94155_();
        if (questDescriptionField != null) editingQuest.description = questDescriptionField.m_94155_();
        if (finishTextField != null) editingQuest.textForQuest = finishTextField.m_94155_();
        // A finish_teleport quest keeps its teleport target on the quest itself, read from the
        // standalone row at index 0.
        if ("finish_teleport".equals(currentType()) && !questRows.isEmpty()) {
            QuestRow teleport = questRows.get(0);
            readRow(teleport);
            editingQuest.teleportNpcId = teleport.teleportNpcId;
            editingQuest.teleportX = teleport.teleportX;
            editingQuest.teleportY = teleport.teleportY;
            editingQuest.teleportZ = teleport.teleportZ;
        }
        // For chain quests, the rows are written to the steps as well. The non-empty check keeps
        // applyRowsToQuest from rebuilding rows out of the very model it is about to overwrite.
        if (!isTerminalType(currentType()) && !questRows.isEmpty()) applyRowsToQuest(false);
    }

    /**
     * Turns editingQuest back into rows. Row 0 comes from the quest's own fields; each
     * non-terminal step adds a row and becomes the previous row's afterType. The first terminal
     * step ends the chain and gives the last row its teleport data. Null steps are skipped, and
     * unknown types become "finish" through safeType, so they also end the chain. Example: quest
     * kill with steps [follow, finish_teleport] gives kill→follow and follow(stepIndex
     * 0)→finish_teleport.
     */
    private void buildQuestRows() {
        questRows.clear();
        QuestRow current = new QuestRow(-1, currentType());
        current.targetNpcId = primaryTargetForQuest(editingQuest);
        current.bringBackDeliverNpcId = editingQuest.bringBackDeliverNpcId;
        current.text = editingQuest.textForQuest;
        loadRescue(current, editingQuest);
        questRows.add(current);

        // A quest with no steps is a single row ending in "finish".
        if (editingQuest.steps == null || editingQuest.steps.isEmpty()) {
            current.afterType = "finish";
            return;
        }

        for (int i = 0; i < editingQuest.steps.size(); i++) {
            NpcQuestStep step = editingQuest.steps.get(i);
            if (step == null) continue;
            String type = safeType(step.type);
            if (isTerminalType(type)) {
                current.afterType = type;
                loadTeleport(current, step);
                // The terminal step's text only fills in when the last row has no end text of its
                // own.
                if ((current.text == null || current.text.isBlank()) && step.text != null && !step.text.isBlank()) current.text = step.text;
                return;
            }
            current.afterType = type;
            current = new QuestRow(i, type);
            current.targetNpcId = step.targetNpcId;
            current.bringBackDeliverNpcId = step.bringBackDeliverNpcId;
            current.text = step.text;
            loadRescue(current, step);
            questRows.add(current);
        }
        // If no terminal step was found, the last row ends in "finish".
        current.afterType = "finish";
    }

    /**
     * Writes the rows back into editingQuest; it does nothing for terminal quest types. Row 0 sets
     * the quest's own objective fields, and rows 1 onward become fresh NpcQuestStep objects. With
     * finalSave, the first row that uses an NPC target but has no target and no text stops the
     * loop, and it and every later row are left out.
     */
    private void applyRowsToQuest(boolean finalSave) {
        ensureEditingQuest();
        if (isTerminalType(currentType())) return;
        if (questRows.isEmpty()) buildQuestRows();

        for (QuestRow row : questRows) readRow(row);

        QuestRow root = questRows.get(0);
        editingQuest.questType = root.type;
        editingQuest.textForQuest = root.text;
        editingQuest.targetNpcId = root.targetNpcId;
        // followTargetNpcId is set only for follow quests and reset to 0 otherwise.
        // primaryTargetForQuest prefers it when rebuilding row 0.
        editingQuest.followTargetNpcId = "follow".equals(root.type) ? root.targetNpcId : 0;
        saveDelivery(root, editingQuest);
        saveBringBack(root, editingQuest);
        saveRescue(root, editingQuest);

        // The old steps are copied before the list is cleared in place, so their settings can
        // still be copied onto the matching new steps below.
        List<NpcQuestStep> oldSteps = copySteps(editingQuest.steps);
        editingQuest.steps.clear();
        for (int i = 1; i < questRows.size(); i++) {
            QuestRow row = questRows.get(i);
            if (finalSave && row.isEmptyObjective() && usesNpcTarget(row.type)) break;
            NpcQuestStep step = new NpcQuestStep(row.type);
            step.targetNpcId = row.targetNpcId;
            step.text = row.text;
            saveDelivery(row, step);
            saveBringBack(row, step);
            saveRescue(row, step);
            // A row built from step i carries stepIndex i, while new rows and row 0 carry -1.
            // Settings from the old step are copied only when the type matches, and this runs
            // after saveDelivery and saveBringBack, so it overrides the flags those reset.
            if (row.stepIndex >= 0 && row.stepIndex < oldSteps.size()) {
                copyWandSettings(oldSteps.get(row.stepIndex), step);
            }
            editingQuest.steps.add(step);
        }

        // The terminal step is appended after the last row that has content and takes that row's
        // afterType and teleport values. Its text is always blank, because the end text lives on
        // the rows.
        QuestRow last = lastMeaningfulRow();
        if (last != null && isTerminalType(last.afterType)) {
            NpcQuestStep terminal = new NpcQuestStep(last.afterType);
            terminal.text = "";
            saveTeleport(last, terminal);
            editingQuest.steps.add(terminal);
        }
    }

    /**
     * Walks back from the end and skips rows with no target and no text; row 0 always qualifies.
     * Example: for rows [kill(target 5)→follow, follow(empty)], it returns row 0, whose afterType
     * "follow" is not terminal, so no terminal step is appended.
     */
    private QuestRow lastMeaningfulRow() {
        for (int i = questRows.size() - 1; i >= 0; i--) {
            QuestRow row = questRows.get(i);
            if (i == 0 || !row.isEmptyObjective()) return row;
        }
        // Reached only when questRows is empty, since the loop otherwise returns at index 0, so
        // the result is null.
        return questRows.isEmpty() ? null : questRows.get(0);
    }

    private void trimRowsAfter(int index) {
        // Removes from the end, so the indexes still to be visited do not shift.
        for (int i = questRows.size() - 1; i > index; i--) questRows.remove(i);
    }

    /**
     * Copies each existing box into the row's data. A missing box leaves the earlier value in
     * place. Blank or malformed numbers become 0, and the kidnap count is clamped, so an empty box
     * stores 1.
     */
    private void readRow(QuestRow row) {
        if (row.targetField != null) row.targetNpcId = parseInt(row.targetField.m_94155_());
        if (row.textField != null) row.text = row.textField.m_94155_();
        if (row.teleportNpcField != null) row.teleportNpcId = parseInt(row.teleportNpcField.m_94155_());
        if (row.xField != null) row.teleportX = parseDouble(row.xField.m_94155_());
        if (row.yField != null) row.teleportY = parseDouble(row.yField.m_94155_());
        if (row.zField != null) row.teleportZ = parseDouble(row.zField.m_94155_());
        if (row.guardField != null) row.rescueGuardNpcIds = row.guardField.m_94155_();
        if (row.bringBackDeliverField != null) row.bringBackDeliverNpcId = parseInt(row.bringBackDeliverField.m_94155_());
        if (row.startXField != null) row.rescueStartX = parseDouble(row.startXField.m_94155_());
        if (row.startYField != null) row.rescueStartY = parseDouble(row.startYField.m_94155_());
        if (row.startZField != null) row.rescueStartZ = parseDouble(row.startZField.m_94155_());
        if (row.deliverXField != null) row.rescueDeliverX = parseDouble(row.deliverXField.m_94155_());
        if (row.deliverYField != null) row.rescueDeliverY = parseDouble(row.deliverYField.m_94155_());
        if (row.deliverZField != null) row.rescueDeliverZ = parseDouble(row.deliverZField.m_94155_());
        if (row.kidnapCountField != null) row.kidnapReinforcementCount = Math.max(1, Math.min(5, parseInt(row.kidnapCountField.m_94155_())));
    }

    /**
     * Guard ids default to an empty string, and the count is clamped to 1–5, so a stored 0 loads
     * as 1.
     */
    private void loadRescue(QuestRow row, NpcQuest quest) {
        if (row == null || quest == null) return;
        row.rescueGuardNpcIds = quest.rescueGuardNpcIds == null ? "" : quest.rescueGuardNpcIds;
        row.rescueCoordsConfigured = quest.rescueCoordsConfigured;
        row.rescueStartX = quest.rescueStartX;
        row.rescueStartY = quest.rescueStartY;
        row.rescueStartZ = quest.rescueStartZ;
        row.rescueDeliverX = quest.rescueDeliverX;
        row.rescueDeliverY = quest.rescueDeliverY;
        row.rescueDeliverZ = quest.rescueDeliverZ;
        row.kidnapReinforcementCount = Math.max(1, Math.min(5, quest.kidnapReinforcementCount));
    }

    /**
     * The same loading as the quest overload, reading from a step.
     */
    private void loadRescue(QuestRow row, NpcQuestStep step) {
        if (row == null || step == null) return;
        row.rescueGuardNpcIds = step.rescueGuardNpcIds == null ? "" : step.rescueGuardNpcIds;
        row.rescueCoordsConfigured = step.rescueCoordsConfigured;
        row.rescueStartX = step.rescueStartX;
        row.rescueStartY = step.rescueStartY;
        row.rescueStartZ = step.rescueStartZ;
        row.rescueDeliverX = step.rescueDeliverX;
        row.rescueDeliverY = step.rescueDeliverY;
        row.rescueDeliverZ = step.rescueDeliverZ;
        row.kidnapReinforcementCount = Math.max(1, Math.min(5, step.kidnapReinforcementCount));
    }

    /**
     * Marks the quest as having delivery items and makes sure the list exists. Its contents are
     * not changed here.
     */
    private void saveDelivery(QuestRow row, NpcQuest quest) {
        if (row == null || quest == null || !"deliver_items".equals(row.type)) return;
        quest.hasDeliveryItems = true;
        if (quest.deliveryItems == null) quest.deliveryItems = new ArrayList<>();
    }

    /**
     * Resets both delivery flags on the new step. In applyRowsToQuest, copyWandSettings runs
     * afterwards and restores them from the old step of the same type.
     */
    private void saveDelivery(QuestRow row, NpcQuestStep step) {
        if (row == null || step == null || !"deliver_items".equals(row.type)) return;
        step.hasDeliveryItems = false;
        step.deliveryItemsProvided = false;
        if (step.deliveryItems == null) step.deliveryItems = new ArrayList<>();
    }

    /**
     * Stores the destination NPC and makes sure all four bring-back lists exist, without touching
     * their contents.
     */
    private void saveBringBack(QuestRow row, NpcQuest quest) {
        if (row == null || quest == null || !"bring_back".equals(row.type)) return;
        quest.bringBackDeliverNpcId = row.bringBackDeliverNpcId;
        if (quest.bringBackItems == null) quest.bringBackItems = new ArrayList<>();
        if (quest.bringBackDirectItems == null) quest.bringBackDirectItems = new ArrayList<>();
        if (quest.bringBackExchangeItems == null) quest.bringBackExchangeItems = new ArrayList<>();
        if (quest.bringBackExchangeResultItems == null) quest.bringBackExchangeResultItems = new ArrayList<>();
    }

    /**
     * Resets the exchange flag on the new step. copyWandSettings restores it later from an old
     * step of the same type.
     */
    private void saveBringBack(QuestRow row, NpcQuestStep step) {
        if (row == null || step == null || !"bring_back".equals(row.type)) return;
        step.bringBackDeliverNpcId = row.bringBackDeliverNpcId;
        step.bringBackExchange = false;
        if (step.bringBackItems == null) step.bringBackItems = new ArrayList<>();
        if (step.bringBackDirectItems == null) step.bringBackDirectItems = new ArrayList<>();
        if (step.bringBackExchangeItems == null) step.bringBackExchangeItems = new ArrayList<>();
        if (step.bringBackExchangeResultItems == null) step.bringBackExchangeResultItems = new ArrayList<>();
    }

    /**
     * All four guard types (rescue, threat, kidnap, robbery) store the guard ids. Only rescue and
     * kidnap also store coordinates, mark them configured and store the clamped count.
     */
    private void saveRescue(QuestRow row, NpcQuest quest) {
        if (row == null || quest == null || !usesGuardField(row.type)) return;
        quest.rescueGuardNpcIds = row.rescueGuardNpcIds == null ? "" : row.rescueGuardNpcIds;
        if ("rescue".equals(row.type) || "kidnap".equals(row.type)) {
            quest.rescueStartX = row.rescueStartX;
            quest.rescueStartY = row.rescueStartY;
            quest.rescueStartZ = row.rescueStartZ;
            quest.rescueDeliverX = row.rescueDeliverX;
            quest.rescueDeliverY = row.rescueDeliverY;
            quest.rescueDeliverZ = row.rescueDeliverZ;
            quest.rescueCoordsConfigured = true;
            quest.kidnapReinforcementCount = Math.max(1, Math.min(5, row.kidnapReinforcementCount));
        }
    }

    /**
     * The same rules as the quest overload, written to a step.
     */
    private void saveRescue(QuestRow row, NpcQuestStep step) {
        if (row == null || step == null || !usesGuardField(row.type)) return;
        step.rescueGuardNpcIds = row.rescueGuardNpcIds == null ? "" : row.rescueGuardNpcIds;
        if ("rescue".equals(row.type) || "kidnap".equals(row.type)) {
            step.rescueStartX = row.rescueStartX;
            step.rescueStartY = row.rescueStartY;
            step.rescueStartZ = row.rescueStartZ;
            step.rescueDeliverX = row.rescueDeliverX;
            step.rescueDeliverY = row.rescueDeliverY;
            step.rescueDeliverZ = row.rescueDeliverZ;
            step.rescueCoordsConfigured = true;
            step.kidnapReinforcementCount = Math.max(1, Math.min(5, row.kidnapReinforcementCount));
        }
    }

    /**
     * Copies a terminal step's teleport target into the row that leads to it, so
     * addTeleportWidgets can show it.
     */
    private void loadTeleport(QuestRow row, NpcQuestStep step) {
        if (step == null) return;
        row.teleportNpcId = step.teleportNpcId;
        row.teleportX = step.teleportX;
        row.teleportY = step.teleportY;
        row.teleportZ = step.teleportZ;
    }

    /**
     * Writes the teleport target from the row onto the terminal step built in applyRowsToQuest.
     */
    private void saveTeleport(QuestRow row, NpcQuestStep step) {
        step.teleportNpcId = row.teleportNpcId;
        step.teleportX = row.teleportX;
        step.teleportY = row.teleportY;
        step.teleportZ = row.teleportZ;
    }

    /**
     * Switching to a terminal type clears the steps and the targets, and also the teleport target
     * unless the new type is finish_teleport. Switching from terminal to a chain type clears the
     * targets and the text and leaves one "finish" step, so buildQuestRows yields a single row.
     * Between two non-terminal types only questType changes. Example: "finish" (11) to
     * "finish_teleport" (12) clears the steps but keeps the teleport values.
     */
    private void normalizeStepsForType(String oldType, String newType) {
        ensureEditingQuest();
        editingQuest.questType = newType;
        if (isTerminalType(newType)) {
            editingQuest.steps.clear();
            editingQuest.targetNpcId = 0;
            editingQuest.followTargetNpcId = 0;
            if (!"finish_teleport".equals(newType)) {
                editingQuest.teleportNpcId = 0;
                editingQuest.teleportX = 0.0D;
                editingQuest.teleportY = 0.0D;
                editingQuest.teleportZ = 0.0D;
            }
        } else if (isTerminalType(oldType)) {
            editingQuest.targetNpcId = 0;
            editingQuest.followTargetNpcId = 0;
            editingQuest.textForQuest = "";
            editingQuest.steps.clear();
            editingQuest.steps.add(new NpcQuestStep("finish"));
        }
    }

    /**
     * The label reflects the flag the toggle button flips. It reads "off" when there is no quest
     * yet.
     */
    private Component rewardToggleText() {
        return Component.m_237115_(editingQuest != null && editingQuest.hasReward
                ? "gui.examplemod.quests.reward_on"
                : "gui.examplemod.quests.reward_off");
    }

    private Component questItemToggleText() {
        return Component.m_237115_(editingQuest != null && editingQuest.hasQuestItems
                ? "gui.examplemod.quests.quest_items_on"
                : "gui.examplemod.quests.quest_items_off");
    }

    /**
     * Requires the form widgets, forces hasReward on and persists the whole list exactly as
     * saveQuestAndClose does. It then asks the server to open the reward settings for this quest
     * id. It does not close this screen itself.
     */
    private void openRewardSettings() {
        if (view != VIEW_DIALOGUE_QUESTS || dialogueIdField == null || questNameField == null || questDescriptionField == null) return;
        ensureEditingQuest();
        captureFormValues();
        editingQuest.hasReward = true;
        if (editingQuest.rewardItems == null) editingQuest.rewardItems = new ArrayList<>();

        boolean replaced = false;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == editingQuest.id) {
                quests.set(i, editingQuest);
                replaced = true;
                break;
            }
        }
        if (!replaced) quests.add(editingQuest);

        String json = gson.toJson(quests);
        npc.setQuestData(json);
        NPCTalkScreen.resetDialogueFlowForNpc(npc, npc.getDialogueData(), json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        PacketHandler.INSTANCE.sendToServer(new OpenQuestRewardSettingsPacket(npc.m_19879_(), editingQuest.id));
    }

    /**
     * The same flow as openRewardSettings, but it forces hasQuestItems on and requests the
     * quest-item settings.
     */
    private void openQuestItemSettings() {
        if (view != VIEW_DIALOGUE_QUESTS || dialogueIdField == null || questNameField == null || questDescriptionField == null) return;
        ensureEditingQuest();
        captureFormValues();
        editingQuest.hasQuestItems = true;
        if (editingQuest.questItems == null) editingQuest.questItems = new ArrayList<>();

        boolean replaced = false;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == editingQuest.id) {
                quests.set(i, editingQuest);
                replaced = true;
                break;
            }
        }
        if (!replaced) quests.add(editingQuest);

        String json = gson.toJson(quests);
        npc.setQuestData(json);
        NPCTalkScreen.resetDialogueFlowForNpc(npc, npc.getDialogueData(), json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        PacketHandler.INSTANCE.sendToServer(new OpenQuestItemSettingsPacket(npc.m_19879_(), editingQuest.id));
    }

    /**
     * The same flow, forcing hasDeliveryItems on the quest and requesting the delivery-item
     * settings.
     */
    private void openDeliveryItemSettings() {
        if (view != VIEW_DIALOGUE_QUESTS || dialogueIdField == null || questNameField == null || questDescriptionField == null) return;
        ensureEditingQuest();
        captureFormValues();
        editingQuest.hasDeliveryItems = true;
        if (editingQuest.deliveryItems == null) editingQuest.deliveryItems = new ArrayList<>();
        boolean replaced = false;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == editingQuest.id) {
                quests.set(i, editingQuest);
                replaced = true;
                break;
            }
        }
        if (!replaced) quests.add(editingQuest);
        String json = gson.toJson(quests);
        npc.setQuestData(json);
        NPCTalkScreen.resetDialogueFlowForNpc(npc, npc.getDialogueData(), json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        PacketHandler.INSTANCE.sendToServer(new OpenDeliveryItemSettingsPacket(npc.m_19879_(), editingQuest.id));
    }

    /**
     * The same flow, but it sets no flag; it only makes sure the four bring-back lists exist
     * before requesting their settings.
     */
    private void openBringBackItemSettings() {
        if (view != VIEW_DIALOGUE_QUESTS || dialogueIdField == null || questNameField == null || questDescriptionField == null) return;
        ensureEditingQuest();
        captureFormValues();
        if (editingQuest.bringBackItems == null) editingQuest.bringBackItems = new ArrayList<>();
        if (editingQuest.bringBackDirectItems == null) editingQuest.bringBackDirectItems = new ArrayList<>();
        if (editingQuest.bringBackExchangeItems == null) editingQuest.bringBackExchangeItems = new ArrayList<>();
        if (editingQuest.bringBackExchangeResultItems == null) editingQuest.bringBackExchangeResultItems = new ArrayList<>();
        boolean replaced = false;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).id == editingQuest.id) { quests.set(i, editingQuest); replaced = true; break; }
        }
        if (!replaced) quests.add(editingQuest);
        String json = gson.toJson(quests);
        npc.setQuestData(json);
        NPCTalkScreen.resetDialogueFlowForNpc(npc, npc.getDialogueData(), json);
        PacketHandler.INSTANCE.sendToServer(new SyncNPCQuestsPacket(npc.m_19879_(), json));
        PacketHandler.INSTANCE.sendToServer(new OpenBringBackItemSettingsPacket(npc.m_19879_(), editingQuest.id));
    }

    /**
     * Creates a quest with a fresh id when none exists, repairs a non-positive id and makes sure
     * steps is non-null. Later code calls steps.clear() and steps.add() without null checks.
     */
    private void ensureEditingQuest() {
        if (editingQuest == null) editingQuest = new NpcQuest(nextQuestId());
        if (editingQuest.id <= 0) editingQuest.id = nextQuestId();
        if (editingQuest.steps == null) editingQuest.steps = new ArrayList<>();
    }

    private String currentType() {
        // Clamping keeps an out-of-range selectedQuestType from throwing; it reads as the nearest
        // end of the array.
        return QUEST_TYPES[Math.max(0, Math.min(selectedQuestType, QUEST_TYPES.length - 1))];
    }

    private String nextType(String type) {
        return QUEST_TYPES[(questTypeIndex(type) + 1) % QUEST_TYPES.length];
    }

    /**
     * Example: "kill" goes to "follow", "finish" goes to "kill", and an unknown name is treated as
     * "finish", so it also goes to "kill".
     */
    private String nextChainAfterType(String type) {
        return CHAIN_AFTER_TYPES[(chainAfterTypeIndex(type) + 1) % CHAIN_AFTER_TYPES.length];
    }

    private int chainAfterTypeIndex(String type) {
        for (int i = 0; i < CHAIN_AFTER_TYPES.length; i++) {
            if (CHAIN_AFTER_TYPES[i].equals(type)) return i;
        }
        return CHAIN_AFTER_TYPES.length - 1;
    }

    private Component questTypeText(int index) {
        // Clamps the index, so a bad value still produces a valid translation key.
        return Component.m_237115_("gui.examplemod.quests.type."
                + QUEST_TYPES[Math.max(0, Math.min(QUEST_TYPES.length - 1, index))]);
    }

    /**
     * Unknown types are shown as "finish". getString resolves the translation for the step title.
     */
    private String readableType(String type) {
        return Component.m_237115_("gui.examplemod.quests.type." + safeType(type)).getString();
    }

    /**
     * The result is at least 1, at least the NPC's serial and above every existing id. Example:
     * serial 3 and ids 1 and 5 give 6.
     */
    private int nextQuestId() {
        int next = Math.max(1, npc.getNextQuestSerial());
        for (NpcQuest quest : quests) next = Math.max(next, quest.id + 1);
        return next;
    }

    /**
     * An unknown or null type maps to 0, "kill".
     */
    private int questTypeIndex(String questType) {
        for (int i = 0; i < QUEST_TYPES.length; i++) {
            if (QUEST_TYPES[i].equals(questType)) return i;
        }
        return 0;
    }

    /**
     * Null or unknown types become "finish", which buildQuestRows treats as the end of the chain.
     */
    private String safeType(String type) {
        for (String candidate : QUEST_TYPES) {
            if (candidate.equals(type)) return type;
        }
        return "finish";
    }

    private boolean isTerminalType(String type) {
        return "finish".equals(type) || "finish_teleport".equals(type);
    }

    /**
     * Every type uses an NPC id box except the two finish types, extinguish_fire and robbery.
     */
    private boolean usesNpcTarget(String type) {
        return !isTerminalType(type) && !"extinguish_fire".equals(type) && !"robbery".equals(type);
    }

    /**
     * These four types show the guard id box, and saveRescue writes their guard ids.
     */
    private boolean usesGuardField(String type) {
        return "rescue".equals(type) || "threat".equals(type) || "kidnap".equals(type) || "robbery".equals(type);
    }

    /**
     * A follow quest reads its target from followTargetNpcId when it is positive; otherwise
     * targetNpcId is used.
     */
    private int primaryTargetForQuest(NpcQuest quest) {
        if (quest == null) return 0;
        if ("follow".equals(quest.questType) && quest.followTargetNpcId > 0) return quest.followTargetNpcId;
        return quest.targetNpcId;
    }

    /**
     * Catching Exception also covers a null raw. Null, blank and non-numeric text all become 0.
     */
    private int parseInt(String raw) {
        try { return Integer.parseInt(raw.trim()); } catch (Exception ignored) { return 0; }
    }

    private double parseDouble(String raw) {
        try { return Double.parseDouble(raw.trim()); } catch (Exception ignored) { return 0.0D; }
    }

    /**
     * The excess of the content bottom over the visible bottom (the panel's bottom minus 48).
     * Example: with top 10 the visible bottom is 302, so a contentBottom of 450 allows 148 pixels
     * of scroll; content that fits gives 0.
     */
    private int maxFormScroll() {
        int top = Math.max(10, (this.f_96544_ - PANEL_HEIGHT) / 2);
        return Math.max(0, contentBottom - (top + PANEL_HEIGHT - 48));
    }

    /**
     * Returns an empty list for null input, for JSON that parses to null and for malformed JSON,
     * so quests is never null.
     */
    private List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = gson.fromJson(json, new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * A null list becomes an empty one. Null elements stay null, because copyStep returns null for
     * them.
     */
    private List<NpcQuestStep> copySteps(List<NpcQuestStep> steps) {
        List<NpcQuestStep> copied = new ArrayList<>();
        if (steps == null) return copied;
        for (NpcQuestStep step : steps) copied.add(copyStep(step));
        return copied;
    }

    /**
     * Copies every step field into a new step. List fields get new ArrayLists, so clearing one
     * does not touch the source, but their elements are shared.
     */
    private NpcQuestStep copyStep(NpcQuestStep step) {
        if (step == null) return null;
        NpcQuestStep copy = new NpcQuestStep(step.type);
        copy.targetNpcId = step.targetNpcId;
        copy.text = step.text;
        copy.teleportNpcId = step.teleportNpcId;
        copy.teleportX = step.teleportX;
        copy.teleportY = step.teleportY;
        copy.teleportZ = step.teleportZ;
        copy.trackingAreaConfigured = step.trackingAreaConfigured;
        copy.trackingAreaMode = step.trackingAreaMode == null ? "" : step.trackingAreaMode;
        copy.areaX1 = step.areaX1;
        copy.areaY1 = step.areaY1;
        copy.areaZ1 = step.areaZ1;
        copy.areaX2 = step.areaX2;
        copy.areaY2 = step.areaY2;
        copy.areaZ2 = step.areaZ2;
        copy.followRouteConfigured = step.followRouteConfigured;
        copy.followRoutePoints = step.followRoutePoints == null ? new ArrayList<>() : new ArrayList<>(step.followRoutePoints);
        copy.robberyBlocksConfigured = step.robberyBlocksConfigured;
        copy.robberyBlocks = step.robberyBlocks == null ? new ArrayList<>() : new ArrayList<>(step.robberyBlocks);
        copy.threatSnapshotConfigured = step.threatSnapshotConfigured;
        copy.threatBlocks = step.threatBlocks == null ? new ArrayList<>() : new ArrayList<>(step.threatBlocks);
        copy.rescueGuardNpcIds = step.rescueGuardNpcIds == null ? "" : step.rescueGuardNpcIds;
        copy.rescueCoordsConfigured = step.rescueCoordsConfigured;
        copy.rescueStartX = step.rescueStartX;
        copy.rescueStartY = step.rescueStartY;
        copy.rescueStartZ = step.rescueStartZ;
        copy.rescueDeliverX = step.rescueDeliverX;
        copy.rescueDeliverY = step.rescueDeliverY;
        copy.rescueDeliverZ = step.rescueDeliverZ;
        copy.hasDeliveryItems = step.hasDeliveryItems;
        copy.deliveryItemsProvided = step.deliveryItemsProvided;
        copy.deliveryItems = step.deliveryItems == null ? new ArrayList<>() : new ArrayList<>(step.deliveryItems);
        copy.bringBackDeliverNpcId = step.bringBackDeliverNpcId;
        copy.bringBackExchange = step.bringBackExchange;
        copy.bringBackItems = step.bringBackItems == null ? new ArrayList<>() : new ArrayList<>(step.bringBackItems);
        copy.bringBackDirectItems = step.bringBackDirectItems == null ? new ArrayList<>() : new ArrayList<>(step.bringBackDirectItems);
        copy.bringBackExchangeResultItems = step.bringBackExchangeResultItems == null ? new ArrayList<>() : new ArrayList<>(step.bringBackExchangeResultItems);
        copy.bringBackExchangeItems = step.bringBackExchangeItems == null ? new ArrayList<>() : new ArrayList<>(step.bringBackExchangeItems);
        copy.kidnapReinforcementCount = step.kidnapReinforcementCount;
        return copy;
    }

    /**
     * Does nothing when the types differ, so settings from an old step are never attached to a
     * step of another type. Fields the form holds (guard ids, rescue coordinates, the kidnap
     * count, the bring-back deliver NPC) are not copied, so the typed values stay.
     */
    private void copyWandSettings(NpcQuestStep from, NpcQuestStep to) {
        // In applyRowsToQuest, this runs after saveDelivery and saveBringBack, so the flags they
        // reset are replaced by the old step's values.
        if (from == null || to == null || from.type == null || !from.type.equals(to.type)) return;
        to.trackingAreaConfigured = from.trackingAreaConfigured;
        to.trackingAreaMode = from.trackingAreaMode == null ? "" : from.trackingAreaMode;
        to.areaX1 = from.areaX1;
        to.areaY1 = from.areaY1;
        to.areaZ1 = from.areaZ1;
        to.areaX2 = from.areaX2;
        to.areaY2 = from.areaY2;
        to.areaZ2 = from.areaZ2;
        to.followRouteConfigured = from.followRouteConfigured;
        to.followRoutePoints = from.followRoutePoints == null ? new ArrayList<>() : new ArrayList<>(from.followRoutePoints);
        to.robberyBlocksConfigured = from.robberyBlocksConfigured;
        to.robberyBlocks = from.robberyBlocks == null ? new ArrayList<>() : new ArrayList<>(from.robberyBlocks);
        to.threatSnapshotConfigured = from.threatSnapshotConfigured;
        to.threatBlocks = from.threatBlocks == null ? new ArrayList<>() : new ArrayList<>(from.threatBlocks);
        to.hasDeliveryItems = from.hasDeliveryItems;
        to.deliveryItemsProvided = from.deliveryItemsProvided;
        to.deliveryItems = from.deliveryItems == null ? new ArrayList<>() : new ArrayList<>(from.deliveryItems);
        to.bringBackExchange = from.bringBackExchange;
        to.bringBackItems = from.bringBackItems == null ? new ArrayList<>() : new ArrayList<>(from.bringBackItems);
        to.bringBackDirectItems = from.bringBackDirectItems == null ? new ArrayList<>() : new ArrayList<>(from.bringBackDirectItems);
        to.bringBackExchangeResultItems = from.bringBackExchangeResultItems == null ? new ArrayList<>() : new ArrayList<>(from.bringBackExchangeResultItems);
        to.bringBackExchangeItems = from.bringBackExchangeItems == null ? new ArrayList<>() : new ArrayList<>(from.bringBackExchangeItems);
    }

    /**
     * Like copyStep, but for the whole quest. The type passes through safeType, and the steps are
     * copied through copySteps.
     */
    private NpcQuest copyQuest(NpcQuest quest) {
        if (quest == null) return null;
        NpcQuest copy = new NpcQuest(quest.id);
        copy.dialogueId = quest.dialogueId;
        copy.questType = safeType(quest.questType);
        copy.targetNpcId = quest.targetNpcId;
        copy.followTargetNpcId = quest.followTargetNpcId;
        copy.textForQuest = quest.textForQuest;
        copy.teleportNpcId = quest.teleportNpcId;
        copy.teleportX = quest.teleportX;
        copy.teleportY = quest.teleportY;
        copy.teleportZ = quest.teleportZ;
        copy.steps = copySteps(quest.steps);
        copy.name = quest.name;
        copy.description = quest.description;
        copy.hasReward = quest.hasReward;
        copy.rewardOnReturn = quest.rewardOnReturn;
        copy.teamShareReward = quest.teamShareReward;
        copy.rewardItems = quest.rewardItems == null ? new ArrayList<>() : new ArrayList<>(quest.rewardItems);
        copy.directRewardText = quest.directRewardText == null ? "" : quest.directRewardText;
        copy.hasQuestItems = quest.hasQuestItems;
        copy.questItems = quest.questItems == null ? new ArrayList<>() : new ArrayList<>(quest.questItems);
        copy.trackingAreaConfigured = quest.trackingAreaConfigured;
        copy.trackingAreaMode = quest.trackingAreaMode == null ? "" : quest.trackingAreaMode;
        copy.areaX1 = quest.areaX1;
        copy.areaY1 = quest.areaY1;
        copy.areaZ1 = quest.areaZ1;
        copy.areaX2 = quest.areaX2;
        copy.areaY2 = quest.areaY2;
        copy.areaZ2 = quest.areaZ2;
        copy.followRouteConfigured = quest.followRouteConfigured;
        copy.followRoutePoints = quest.followRoutePoints == null ? new ArrayList<>() : new ArrayList<>(quest.followRoutePoints);
        copy.robberyBlocksConfigured = quest.robberyBlocksConfigured;
        copy.robberyBlocks = quest.robberyBlocks == null ? new ArrayList<>() : new ArrayList<>(quest.robberyBlocks);
        copy.threatSnapshotConfigured = quest.threatSnapshotConfigured;
        copy.threatBlocks = quest.threatBlocks == null ? new ArrayList<>() : new ArrayList<>(quest.threatBlocks);
        copy.rescueGuardNpcIds = quest.rescueGuardNpcIds == null ? "" : quest.rescueGuardNpcIds;
        copy.rescueCoordsConfigured = quest.rescueCoordsConfigured;
        copy.rescueStartX = quest.rescueStartX;
        copy.rescueStartY = quest.rescueStartY;
        copy.rescueStartZ = quest.rescueStartZ;
        copy.rescueDeliverX = quest.rescueDeliverX;
        copy.rescueDeliverY = quest.rescueDeliverY;
        copy.rescueDeliverZ = quest.rescueDeliverZ;
        copy.hasDeliveryItems = quest.hasDeliveryItems;
        copy.deliveryItemsProvided = quest.deliveryItemsProvided;
        copy.deliveryItems = quest.deliveryItems == null ? new ArrayList<>() : new ArrayList<>(quest.deliveryItems);
        copy.bringBackDeliverNpcId = quest.bringBackDeliverNpcId;
        copy.bringBackExchange = quest.bringBackExchange;
        copy.bringBackItems = quest.bringBackItems == null ? new ArrayList<>() : new ArrayList<>(quest.bringBackItems);
        copy.bringBackDirectItems = quest.bringBackDirectItems == null ? new ArrayList<>() : new ArrayList<>(quest.bringBackDirectItems);
        copy.bringBackExchangeResultItems = quest.bringBackExchangeResultItems == null ? new ArrayList<>() : new ArrayList<>(quest.bringBackExchangeResultItems);
        copy.bringBackExchangeItems = quest.bringBackExchangeItems == null ? new ArrayList<>() : new ArrayList<>(quest.bringBackExchangeItems);
        copy.kidnapReinforcementCount = quest.kidnapReinforcementCount;
        return copy;
    }

    /**
     * Holds the editable data of one form row and the boxes showing it. stepIndex is the index of
     * the step the row was built from, or -1 for row 0 and newly added rows.
     */
    private static class QuestRow {
        final int stepIndex;
        String type;
        int y;
        int targetNpcId;
        int bringBackDeliverNpcId;
        /**
         * The type of the step that follows this row. It starts as "finish" until buildQuestRows
         * or the "after this" button sets it.
         */
        String afterType = "finish";
        String text = "";
        int teleportNpcId;
        double teleportX;
        double teleportY;
        double teleportZ;
        String rescueGuardNpcIds = "";
        /**
         * Starts at 1, the lowest count the kidnap box accepts.
         */
        int kidnapReinforcementCount = 1;
        boolean rescueCoordsConfigured;
        double rescueStartX;
        double rescueStartY;
        double rescueStartZ;
        double rescueDeliverX;
        double rescueDeliverY;
        double rescueDeliverZ;
        /**
         * The boxes stay null until addQuestRowWidgets or addTeleportWidgets creates them, and
         * readRow skips the null ones.
         */
        EditBox targetField;
        EditBox bringBackDeliverField;
        EditBox guardField;
        EditBox kidnapCountField;
        EditBox startXField;
        EditBox startYField;
        EditBox startZField;
        EditBox deliverXField;
        EditBox deliverYField;
        EditBox deliverZField;
        EditBox textField;
        EditBox teleportNpcField;
        EditBox xField;
        EditBox yField;
        EditBox zField;

        /**
         * True when the row has no NPC target and no end text. lastMeaningfulRow and the final
         * save use it to drop trailing empty rows.
         */
        boolean isEmptyObjective() {
            return targetNpcId <= 0 && (text == null || text.isBlank());
        }

        QuestRow(int stepIndex, String type) {
            this.stepIndex = stepIndex;
            // A null type is stored as "finish", so the type checks elsewhere never see null.
            this.type = type == null ? "finish" : type;
        }
    }
}
