/*
 * Client screen shown after a quest's direct reward is granted: a centred 420 by 200 panel with a
 * title, the quest's directRewardText or a default localized line when that is missing or blank,
 * item icons from QuestRewards.rewardStacks, and an OK button that calls m_7379_. m_7856_ and
 * m_88315_ each compute the same panel position from f_96543_ and f_96544_, so the button stays
 * inside the drawn panel.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class DirectRewardReceivedScreen extends Screen {
    private final NpcQuest quest;

    public DirectRewardReceivedScreen(NpcQuest quest) {
        super(Component.m_237115_("gui.examplemod.direct_reward.title"));
        this.quest = quest;
    }

    @Override
    protected void m_7856_() {
        int panelW = 420;
        int panelH = 200;
        int left = (this.f_96543_ - panelW) / 2;
        int top = (this.f_96544_ - panelH) / 2;
        // The 140-wide button is centred on the panel and sits 34 pixels above its bottom edge.
        this.m_142416_(ThemedButton.of(left + panelW / 2 - 70, top + panelH - 34, 140, 22,
                Component.m_237115_("gui.examplemod.direct_reward.ok").m_130940_(ChatFormatting.GREEN), b -> m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int panelW = 420;
        int panelH = 200;
        int left = (this.f_96543_ - panelW) / 2;
        int top = (this.f_96544_ - panelH) / 2;
        GuiTheme.drawPanel(g, left, top, panelW, panelH);
        g.m_280653_(this.f_96547_,
                Component.m_237115_("gui.examplemod.direct_reward.received").m_130940_(ChatFormatting.GOLD),
                this.f_96543_ / 2, top + 16, 15071999);

        String text = quest == null || quest.directRewardText == null || quest.directRewardText.isBlank()
                ? Component.m_237115_("gui.examplemod.direct_reward.added_inventory").getString()
                : quest.directRewardText;
        g.m_280653_(this.f_96547_, Component.m_237113_(text), this.f_96543_ / 2, top + 44, 15071999);
        renderRewardPreview(g, left + 24, top + 78);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // Shows up to two rows of nine reward items
    private void renderRewardPreview(GuiGraphics g, int x, int y) {
        List<ItemStack> stacks = QuestRewards.rewardStacks(quest);
        if (stacks.isEmpty())
            return;
        // The count is capped at QuestRewards.REWARD_SLOTS, so extra stacks are not drawn.
        int total = Math.min(stacks.size(), QuestRewards.REWARD_SLOTS);
        // Centres the first row within 180 pixels: with 4 items it starts at x + (180 - 80) / 2 =
        // x + 50, and with 9 or more the offset is 0.
        int startX = x + Math.max(0, (180 - Math.min(total, 9) * 20) / 2);
        for (int i = 0; i < total; i++) {
            int sx = startX + (i % 9) * 20;
            // Item i goes to column i % 9 and row i / 9, so item 10 lands at startX + 20 and y +
            // 22.
            int sy = y + (i / 9) * 22;
            drawSlotFrame(g, sx, sy);
            g.m_280480_(stacks.get(i), sx + 1, sy + 1);
            g.m_280370_(this.f_96547_, stacks.get(i), sx + 1, sy + 1);
        }
    }

    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        // Three nested filled rectangles give a 22-pixel outer border around an 18-pixel inner
        // slot, with the item drawn one pixel inside.
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, -9525064);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, -16050142);
        g.m_280509_(x, y, x + 18, y + 18, -15389896);
    }
}
