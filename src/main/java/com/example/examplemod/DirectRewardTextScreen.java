/*
 * Client screen for editing the direct reward text of one NPC quest, with a read-only preview of
 * that quest's item rewards. Init looks up the quest to fill in the text field. Save sends the
 * text to the server, writes it into the local quest object and returns to the parent screen. Each
 * frame draws the panel centred at 420 by 220 and looks up the quest again for the preview.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class DirectRewardTextScreen extends Screen {
    private final Screen parent;
    private final SteveNPC npc;
    private final int questId;
    private EditBox textField;

    public DirectRewardTextScreen(Screen parent, SteveNPC npc, int questId) {
        super(Component.m_237115_("gui.examplemod.direct_reward_text.title"));
        this.parent = parent;
        this.npc = npc;
        this.questId = questId;
    }

    @Override
    protected void m_7856_() {
        int panelW = 420;
        int panelH = 220;
        // Centres the panel. For an 854-wide window, left is (854 - 420) / 2 = 217. Render repeats
        // this math, so both must change together or the widgets drift off the panel.
        int left = (this.f_96543_ - panelW) / 2;
        int top = (this.f_96544_ - panelH) / 2;

        NpcQuest quest = QuestRewards.findQuest(npc, questId);

        textField = new EditBox(this.f_96547_, left + 24, top + 60, panelW - 48, 22, Component.m_237115_("gui.examplemod.direct_reward_text.field"));
        textField.m_94199_(512);
        // If the quest is missing or its text is null, the field starts blank instead of failing.
        if (quest != null && quest.directRewardText != null) {
            textField.m_94144_(quest.directRewardText);
        }
        m_142416_(textField);

        m_142416_(ThemedButton.of(left + 72, top + panelH - 34, 120, 22, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
        m_142416_(ThemedButton.of(left + panelW - 192, top + panelH - 34, 120, 22, Component.m_237115_("gui.examplemod.common.save").m_6881_().m_130940_(ChatFormatting.GREEN), b -> saveAndClose()));
    }

    private void saveAndClose() {
        // Falls back to an empty string if this runs before init has built the field.
        String text = textField == null ? "" : textField.m_94155_();
        PacketHandler.INSTANCE.sendToServer(new SetQuestDirectRewardTextPacket(npc.m_19879_(), questId, text));
        // After sending, the local quest object is updated too, so this client's copy matches the
        // text that was sent.
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest != null) quest.directRewardText = text;
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int panelW = 420;
        int panelH = 220;
        int left = (this.f_96543_ - panelW) / 2;
        int top = (this.f_96544_ - panelH) / 2;
        GuiTheme.drawPanel(g, left, top, panelW, panelH);

        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.direct_reward_text.screen").m_130940_(ChatFormatting.GOLD), this.f_96543_ / 2, top + 16, 0xE5FAFF);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.direct_reward_text.text_label"), left + 24, top + 46, 0xD9F7FF, false);

        // Item reward preview
        renderRewardPreview(g, left + 24, top + 100);
        // Widgets are drawn last, so the text field and buttons appear on top of the panel and the
        // preview.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderRewardPreview(GuiGraphics g, int x, int y) {
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        List<ItemStack> stacks = QuestRewards.rewardStacks(quest);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.direct_reward_text.items_label"), x, y - 14, 0xD9F7FF, false);
        if (stacks.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.direct_reward_text.empty"), x, y + 4, 0x777777, false);
            return;
        }
        // Caps the preview at the quest reward slot count. Slots run 9 per row, so index 10 lands
        // at column 1, row 1: 20 px right and 22 px down from the origin.
        int size = Math.min(stacks.size(), QuestRewards.REWARD_SLOTS);
        for (int i = 0; i < size; i++) {
            int sx = x + (i % 9) * 20;
            int sy = y + (i / 9) * 22;
            drawSlotFrame(g, sx, sy);
            g.m_280480_(stacks.get(i), sx + 1, sy + 1);
            g.m_280370_(this.f_96547_, stacks.get(i), sx + 1, sy + 1);
        }
    }

    /**
     * Three nested fills, outer border first, give a 22 px frame around an 18 px face. The item is
     * drawn at +1 inside that face.
     */
    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
    }
}
