/*
 * Client screen that edits an NPC's dialogue, held as a list of DialogNode parsed from and written
 * back to JSON. It has two modes chosen by editingNode: when null it shows a scrollable node list
 * with add, delete, repeat and save buttons; otherwise it shows an editor for that one node's
 * text, links, quest role or aggro flag. Every state change calls m_232761_, and m_7856_ recreates
 * all widgets from the current state, so handlers call captureCurrentNodeInput first to copy typed
 * text into the node before the boxes are replaced. Saving sends the JSON and repeat flag to the
 * server, while Escape compares against a snapshot taken at construction and asks for confirmation
 * when anything differs.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DialogueBuilderScreen extends Screen {
    private final NPCEditScreen parent;
    private final SteveNPC npc;
    /**
     * Starts empty and stays empty when the NPC's dialogue data is null or fails to parse.
     */
    private List<DialogNode> nodes = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * JSON of the nodes as loaded, used by hasUnsavedChanges as the baseline; a failed parse makes
     * it the JSON of an empty list.
     */
    private final String initialNodesJson;

    private static final String LINKED_IDS_HINT = "Linked ID's (write ID's with commas)";

    private DialogNode editingNode = null;
    private EditBox textField;
    private EditBox linksField;
    private EditBox afterQuestField;
    private EditBox rewardQuestField;
    /**
     * Index of the first node row shown in list mode; clamped in m_7856_ and changed by mouse
     * scroll.
     */
    private int listScroll = 0;
    /**
     * Local copy of the NPC's repeat setting; it only reaches the NPC when saveAndExit sends it.
     */
    private boolean repeatEnabled;

    public DialogueBuilderScreen(NPCEditScreen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.dialogue.builder.title"));
        this.parent = parent;
        this.npc = npc;
        try {
            List<DialogNode> parsed = gson.fromJson(
                    npc.getDialogueData(),
                    new TypeToken<ArrayList<DialogNode>>() {
                    }.getType());
            // A parse error is swallowed, leaving the empty list, so a bad dialogue string opens
            // an empty editor rather than failing.
            if (parsed != null)
                this.nodes = parsed;
        } catch (Exception ignored) {
        }
        this.initialNodesJson = gson.toJson(this.nodes);
        this.repeatEnabled = npc.isDialogueRepeatEnabled();
    }

    /**
     * One more than the largest existing id, or 0 when there are no nodes; for ids 0, 2 and 5 the
     * next id is 6, so gaps left by deletions are not reused.
     */
    private int getNextId() {
        return nodes.stream().mapToInt(n -> n.id).max().orElse(-1) + 1;
    }

    @Override
    protected void m_7856_() {
        // The field references are reset before rebuilding so that boxes from a previous layout,
        // such as an after-quest box for a node no longer in that role, are not read by
        // captureCurrentNodeInput or the placeholder drawing.
        this.m_169413_();
        this.textField = null;
        this.linksField = null;
        this.afterQuestField = null;
        this.rewardQuestField = null;
        // left centres a 300-wide column: with f_96543_ of 740 it is 220.
        int left = (this.f_96543_ - 300) / 2;
        int top = 20;

        if (editingNode == null) {
            this.m_142416_(ThemedButton.of(left + 168, this.f_96544_ - 118, 132, 18,
                    Component.m_237110_("gui.examplemod.dialogue.builder.repeat",
                            Component.m_237115_(repeatEnabled ? "gui.examplemod.common.on"
                                    : "gui.examplemod.common.off")),
                    b -> {
                        repeatEnabled = !repeatEnabled;
                        this.m_232761_();
                    }));
            int listTop = top + 20;
            int listBottom = this.f_96544_ - 125;
            int rowHeight = 22;
            // Row count for the list area; with f_96544_ of 400 the area runs from 40 to 275,
            // giving 235 / 22 = 10 rows, and at least one row is always shown.
            int visibleRows = Math.max(1, (listBottom - listTop) / rowHeight);
            int maxScroll = Math.max(0, nodes.size() - visibleRows);
            // Clamps the scroll offset again because deletions shrink the list; with 15 nodes and
            // 10 rows maxScroll is 5, so an offset of 7 becomes 5.
            listScroll = Math.max(0, Math.min(maxScroll, listScroll));
            int y = listTop;
            for (int i = listScroll; i < nodes.size() && i < listScroll + visibleRows; i++) {
                DialogNode node = nodes.get(i);
                String prefix = node.isNpc ? "[NPC] " : "[OYUNCU] ";
                // Colour priority is reward dialogue gold, then quest yellow, then NPC white,
                // otherwise gray.
                ChatFormatting color = node.rewardDialogue ? ChatFormatting.GOLD
                        : (node.isQuest ? ChatFormatting.YELLOW
                                : (node.isNpc ? ChatFormatting.WHITE : ChatFormatting.GRAY));
                this.m_142416_(ThemedButton.of(left, y, 22, 20,
                        Component.m_237113_("X").m_130940_(ChatFormatting.RED), b -> {
                            // Removes the node by identity; links in other nodes that pointed at
                            // its id are left as they were.
                            nodes.remove(node);
                            this.m_232761_();
                        }));
                this.m_142416_(ThemedButton.of(left + 26, y, 224, 20,
                        Component.m_237113_(prefix + "ID:" + node.id).m_130940_(color), b -> {
                            this.editingNode = node;
                            this.m_232761_();
                        }));
                this.m_142416_(ThemedButton.of(left + 258, y, 42, 20,
                        Component.m_237113_("+"), b -> {
                            this.editingNode = node;
                            this.m_232761_();
                        }));
                y += rowHeight;
            }
            int bottomY = this.f_96544_ - 40;
            this.m_142416_(
                    ThemedButton.of(left, bottomY - 50, 300, 20, Component.m_237115_("gui.examplemod.dialogue.builder.add_npc"),
                            b -> {
                                // New nodes get the next free id, so ids from this button stay
                                // unique even after deletions.
                                nodes.add(new DialogNode(getNextId(), true));
                                this.m_232761_();
                            }));
            this.m_142416_(
                    ThemedButton.of(left, bottomY - 25, 300, 20, Component.m_237115_("gui.examplemod.dialogue.builder.add_player"),
                            b -> {
                                nodes.add(new DialogNode(getNextId(), false));
                                this.m_232761_();
                            }));
            this.m_142416_(ThemedButton.of(left, bottomY, 300, 20,
                    Component.m_237115_("gui.examplemod.common.save_and_close"), b -> saveAndExit()));
        } else {
            this.textField = new EditBox(this.f_96547_, left, top + 30, 300, 20,
                    Component.m_237115_("gui.examplemod.dialogue.builder.text_hint"));
            this.textField.m_94199_(256);
            this.textField.m_94144_(editingNode.text);
            this.m_142416_(textField);
            // NPC nodes get the quest-role cycle button; player nodes instead get the aggro toggle
            // below.
            if (editingNode.isNpc) {
                String questLabel = editingNode.rewardDialogue
                        ? Component.m_237115_("gui.examplemod.dialogue.builder.reward_dialogue").getString()
                        : editingNode.afterQuest
                        ? Component.m_237115_("gui.examplemod.dialogue.builder.after_quest").getString()
                        : editingNode.isQuest
                        ? Component.m_237115_("gui.examplemod.dialogue.builder.quest_on").getString()
                        : Component.m_237115_("gui.examplemod.dialogue.builder.quest_off").getString();
                ChatFormatting color = editingNode.rewardDialogue
                        ? ChatFormatting.GOLD
                        : editingNode.afterQuest
                        ? ChatFormatting.YELLOW
                        : (editingNode.isQuest ? ChatFormatting.GREEN : ChatFormatting.RED);
                // Cycles: none -> quest -> after quest -> reward dialogue -> none
                this.m_142416_(ThemedButton.of(left, top + 72, 300, 20,
                        Component.m_237113_(questLabel).m_130940_(color), b -> {
                            // Typed text and links are captured first, because the rebuild
                            // triggered below replaces the edit boxes and would otherwise lose
                            // them.
                            captureCurrentNodeInput();
                            if (!editingNode.isQuest && !editingNode.afterQuest && !editingNode.rewardDialogue) {
                                editingNode.isQuest = true;
                                editingNode.afterQuest = false;
                                editingNode.rewardDialogue = false;
                            } else if (editingNode.isQuest) {
                                editingNode.isQuest = false;
                                editingNode.afterQuest = true;
                                editingNode.rewardDialogue = false;
                            } else if (editingNode.afterQuest) {
                                editingNode.isQuest = false;
                                editingNode.afterQuest = false;
                                editingNode.rewardDialogue = true;
                            } else {
                                editingNode.isQuest = false;
                                editingNode.afterQuest = false;
                                // Returning to the plain state also clears both quest ids, so a
                                // node that leaves the reward role keeps no stale ids.
                                editingNode.rewardDialogue = false;
                                editingNode.afterQuestId = "";
                                editingNode.rewardQuestId = "";
                            }
                            this.m_232761_();
                        }));
            }
            if (!editingNode.isNpc) {
                this.m_142416_(ThemedButton.of(left, top + 72, 300, 20,
                        Component.m_237115_(editingNode.aggroNpcOnSelect
                                ? "gui.examplemod.dialogue.builder.action_aggro_on" : "gui.examplemod.dialogue.builder.action_aggro_off")
                                .m_130940_(ChatFormatting.RED),
                        b -> {
                            // Captures the typed input before flipping the flag for the same
                            // reason as the quest cycle.
                            captureCurrentNodeInput();
                            editingNode.aggroNpcOnSelect = !editingNode.aggroNpcOnSelect;
                            this.m_232761_();
                        }));
            }
            // NPC nodes in the after-quest or reward role need room for the quest id box at top +
            // 104, so the links label moves down 28 pixels; the offsets then give label 152, field
            // 166, OK 204, delete 229 instead of 124, 138, 176, 201.
            int linksLabelY = editingNode.isNpc && (editingNode.afterQuest || editingNode.rewardDialogue) ? top + 132 : top + 104;
            int linksFieldY = linksLabelY + 14;
            int okY = linksFieldY + 38;
            int delY = okY + 25;
            if (!editingNode.isNpc) {
                linksLabelY = top + 104;
                linksFieldY = linksLabelY + 14;
                okY = linksFieldY + 38;
                delY = okY + 25;
            }
            if (editingNode.isNpc && editingNode.afterQuest) {
                afterQuestField = new EditBox(this.f_96547_, left, top + 104, 300, 20,
                        Component.m_237115_("gui.examplemod.dialogue.builder.after_quest_id"));
                afterQuestField.m_94199_(32);
                if (editingNode.afterQuestId != null && !editingNode.afterQuestId.isBlank())
                    afterQuestField.m_94144_(editingNode.afterQuestId);
                // Accepts only digits, dots and spaces up to 32 characters; spaces are stripped
                // again when the value is captured.
                afterQuestField.m_94153_(v -> v.length() <= 32 && v.matches("[0-9. ]*"));
                this.m_142416_(afterQuestField);
            }
            if (editingNode.isNpc && editingNode.rewardDialogue) {
                rewardQuestField = new EditBox(this.f_96547_, left, top + 104, 300, 20,
                        Component.m_237115_("gui.examplemod.dialogue.builder.reward_quest_id"));
                rewardQuestField.m_94199_(32);
                if (editingNode.rewardQuestId != null && !editingNode.rewardQuestId.isBlank())
                    rewardQuestField.m_94144_(editingNode.rewardQuestId);
                rewardQuestField.m_94153_(v -> v.length() <= 32 && v.matches("[0-9. ]*"));
                this.m_142416_(rewardQuestField);
            }
            linksField = new EditBox(this.f_96547_, left, linksFieldY, 300, 20,
                    Component.m_237115_("gui.examplemod.dialogue.builder.linked_ids_hint"));
            linksField.m_94199_(256);
            // Turns the list's bracketed form into plain comma text, e.g. [1, 2] becomes 1,2.
            linksField.m_94144_(editingNode.links.toString().replaceAll("[\\[\\] ]", ""));
            // The filter lets through only digits, commas and spaces, so parseLinksFromInput
            // rarely meets a non-number.
            linksField.m_94153_(v -> v.isEmpty() || v.matches("[0-9, ]{0,256}"));
            this.m_142416_(linksField);
            this.m_142416_(ThemedButton.of(left, okY, 300, 20,
                    Component.m_237115_("gui.examplemod.common.ok_save"), b -> {
                        // Writes the input into the node before leaving editor mode; the node is
                        // already in the list, so nothing else is needed.
                        applyCurrentNodeInput();
                        this.editingNode = null;
                        this.m_232761_();
                    }));
            this.m_142416_(
                    ThemedButton.of(left, delY, 300, 20, Component.m_237115_("gui.examplemod.common.delete"), b -> {
                        // Deleting from the editor removes the node and returns to the list
                        // without capturing its input.
                        nodes.remove(editingNode);
                        this.editingNode = null;
                        this.m_232761_();
                    }));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - 300) / 2;
        if (editingNode == null) {
            GuiTheme.drawPanel(g, left - 10, 2, 320, this.f_96544_ - 6);
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.dialogue.builder.list_header"), this.f_96543_ / 2, 8,
                    14284799);
            renderListScrollbar(g, left + 304, 40, this.f_96544_ - 125);
        } else {
            // The panel is 30 pixels taller in the same cases where m_7856_ shifts the links row
            // down for the quest id box.
            int outlineH = editingNode.isNpc && (editingNode.afterQuest || editingNode.rewardDialogue) ? 245 : 215;
            GuiTheme.drawPanel(g, left - 10, 10, 320, outlineH);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.dialogue.builder.label_text"), left, 20, 14284799, false);
            if (editingNode.isNpc) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.dialogue.builder.label_type"), left, 62, 14284799, false);
            }
            int top = 20;
            // Must match the linksLabelY used in m_7856_ so the label sits 14 pixels above the
            // links box.
            int linksLabelY = editingNode.isNpc && (editingNode.afterQuest || editingNode.rewardDialogue) ? top + 132 : top + 104;
            if (editingNode.isNpc && editingNode.afterQuest) {
                g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.dialogue.builder.after_quest_id"), left, top + 92, 14284799, false);
            }
            g.m_280614_(this.f_96547_, Component.m_237113_(LINKED_IDS_HINT), left, linksLabelY, 14284799, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the hint text appears on top of the empty box.
        renderAfterQuestPlaceholder(g);
    }

    private void renderAfterQuestPlaceholder(GuiGraphics g) {
        // Uses whichever quest id box exists; at most one of them is built for a node in the
        // cycle's states.
        EditBox field = afterQuestField != null ? afterQuestField : rewardQuestField;
        // The hint shows only in editor mode while the box holds no text.
        if (editingNode == null || field == null || field.m_94155_() != null && !field.m_94155_().isEmpty())
            return;
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.dialogue.builder.example_id"), field.m_252754_() + 4, field.m_252907_() + 6,
                2004585104, false);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape
        if (keyCode == 256) {
            // With no differences the screen returns straight to the parent; either way true is
            // returned so the key is not passed on.
            if (hasUnsavedChanges())
                openExitConfirm();
            else
                Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling only moves the list in list mode and only when there are more nodes than
        // visible rows; otherwise it falls through to the default handling.
        if (editingNode == null) {
            int listTop = 40;
            int listBottom = this.f_96544_ - 125;
            int visibleRows = Math.max(1, (listBottom - listTop) / 22);
            int maxScroll = Math.max(0, nodes.size() - visibleRows);
            if (maxScroll > 0) {
                // Moves one row per scroll step whatever the delta size: a positive delta lowers
                // listScroll by one, a negative one raises it, clamped to 0 through maxScroll.
                listScroll = Math.max(0, Math.min(maxScroll, listScroll - (int) Math.signum(delta)));
                this.m_232761_();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void captureCurrentNodeInput() {
        if (editingNode == null)
            return;
        if (textField != null)
            editingNode.text = textField.m_94155_();
        if (linksField != null) {
            // The links are replaced as a whole, so clearing the box leaves the node with no
            // links.
            editingNode.links.clear();
            editingNode.links.addAll(parseLinksFromInput(linksField.m_94155_()));
        }
        if (afterQuestField != null)
            editingNode.afterQuestId = afterQuestField.m_94155_().replace(" ", "").trim();
        if (rewardQuestField != null)
            editingNode.rewardQuestId = rewardQuestField.m_94155_().replace(" ", "").trim();
    }

    private void applyCurrentNodeInput() {
        // Does nothing in list mode or before the editor boxes exist, which lets saveAndExit call
        // it from either mode.
        if (editingNode == null || textField == null || linksField == null)
            return;
        captureCurrentNodeInput();
    }

    private void saveAndExit() {
        applyCurrentNodeInput();
        // Any input in an open editor was written into its node by the call above, so the JSON
        // includes it.
        String dialogueJson = gson.toJson(nodes);
        // Keep the in-memory NPC in sync immediately.
        NPCTalkScreen.resetDialogueFlowForNpc(npc, dialogueJson, npc.getQuestData());
        // Sends the NPC's m_19879_ value as the id together with the JSON and the local repeat
        // flag.
        PacketHandler.INSTANCE.sendToServer(new SyncNPCDialoguePacket(npc.m_19879_(), dialogueJson, repeatEnabled));
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Leaves without applying anything; the nodes were parsed from a string, so the NPC's stored
     * dialogue data is not changed.
     */
    private void discardAndExit() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void openExitConfirm() {
        // The typed line is kept, so Escape in the confirm comes back to it.
        captureCurrentNodeInput();
        // The confirm screen gets this screen plus the save and discard callbacks, so choosing
        // save runs the same path as the save button.
        Minecraft.m_91087_().m_91152_(new SaveExitConfirmScreen(this, Component.m_237115_("gui.examplemod.common.exit_without_save"),
                this::saveAndExit,
                this::discardAndExit));
    }

    private boolean hasUnsavedChanges() {
        // Changes count if the node JSON differs from the snapshot or the repeat flag differs from
        // the NPC's current setting; reordering or retyping identical text gives equal JSON and
        // counts as unchanged.
        return !buildCurrentNodesJson().equals(initialNodesJson) || repeatEnabled != npc.isDialogueRepeatEnabled();
    }

    // Serializes the nodes including unsaved field input, then restores the edited node
    private String buildCurrentNodesJson() {
        if (editingNode == null)
            return gson.toJson(nodes);
        String oldText = editingNode.text;
        // The old links are copied because captureCurrentNodeInput clears and refills the same
        // list.
        List<Integer> oldLinks = new ArrayList<>(editingNode.links);
        String oldAfterQuestId = editingNode.afterQuestId;
        String oldRewardQuestId = editingNode.rewardQuestId;
        captureCurrentNodeInput();
        String currentJson = gson.toJson(nodes);
        editingNode.text = oldText;
        editingNode.links.clear();
        editingNode.links.addAll(oldLinks);
        editingNode.afterQuestId = oldAfterQuestId;
        editingNode.rewardQuestId = oldRewardQuestId;
        return currentJson;
    }

    /**
     * Splits on commas and keeps each piece that parses as an int, so 3,,4 gives [3, 4]; empty
     * pieces and unparsable ones, such as a value too large for an int, are dropped silently.
     */
    private List<Integer> parseLinksFromInput(String raw) {
        List<Integer> parsed = new ArrayList<>();
        for (String s : raw.split(",")) {
            if (!s.trim().isEmpty()) {
                try {
                    parsed.add(Integer.parseInt(s.trim()));
                } catch (Exception ignored) {
                }
            }
        }
        return parsed;
    }

    private void renderListScrollbar(GuiGraphics g, int x, int top, int bottom) {
        // Same row maths as the list layout: with a height of 235, 10 visible rows and 15 nodes,
        // maxScroll is 5.
        int height = bottom - top;
        int visibleRows = Math.max(1, height / 22);
        int maxScroll = Math.max(0, nodes.size() - visibleRows);
        // No scrollbar is drawn when every node fits, which also avoids dividing by a zero
        // maxScroll below.
        if (maxScroll <= 0)
            return;
        // Thumb size is proportional to the visible share, with a floor of 14: 235 * 10 / 15 =
        // 156.
        int thumbHeight = Math.max(14, height * visibleRows / Math.max(visibleRows, nodes.size()));
        // Thumb position scales with the scroll offset; at listScroll 5 of 5 it is 40 + (235 -
        // 156) = 119, the bottom of the track.
        int thumbY = top + (height - thumbHeight) * listScroll / maxScroll;
        g.m_280509_(x, top, x + 2, bottom, -2008523674);
        g.m_280509_(x - 1, thumbY, x + 3, thumbY + thumbHeight, -7608330);
    }
}
