/*
 * Shows a centred dialog announcing a started quest, with the quest's name and described text, and
 * one button that closes it. m_7856_ places the button and m_88315_ draws the panel and text. Both
 * derive the same 360×190 panel position from the screen size, so the two methods must change
 * together.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class QuestAnnouncementScreen extends Screen {
    private final NpcQuest quest;

    public QuestAnnouncementScreen(NpcQuest quest) {
        super(Component.m_237115_("gui.examplemod.quests.started"));
        this.quest = quest;
    }

    @Override
    protected void m_7856_() {
        int panelWidth = 360;
        // The panel is centred, e.g. a screen width of 480 gives left = (480 - 360) / 2 = 60.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - 190) / 2;
        // A button 120 wide at left + 120 sits in the middle third of the 360-wide panel. Pressing
        // it runs the same close path as m_7379_.
        this.m_142416_(ThemedButton.of(left + 120, top + 150, 120, 22, Component.m_237115_("gui.examplemod.common.ok_save"), button -> this.m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);

        int panelWidth = 360;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - 190) / 2;
        GuiTheme.drawPanel(g, left, top, panelWidth, 190);

        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.started"), this.f_96543_ / 2, top + 18, 14284799);
        // A blank quest name falls back to the translated "unnamed" key, via safeText.
        g.m_280653_(this.f_96547_, this.safeText(this.quest.name, "gui.examplemod.quests.unnamed"), this.f_96543_ / 2, top + 52, -870325);
        g.m_280137_(this.f_96547_, ClientQuestTracker.displayQuestDescription(this.quest), this.f_96543_ / 2, top + 84, 15071999);

        // The super call comes after the panel and text, so the button is drawn over them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Closing passes null to m_91152_, so no earlier screen is reopened.
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Null, empty or whitespace-only text such as "   " yields the translated fallback key. Any
     * other text is shown literally, untrimmed.
     */
    private Component safeText(String text, String fallbackKey) {
        if (text == null || text.trim().isEmpty()) {
            return Component.m_237115_(fallbackKey);
        }
        return Component.m_237113_(text);
    }
}
