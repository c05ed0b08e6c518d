/*
 * Shows the client's current quest in a centred panel: the quest name, then its objective item
 * lines or a single status line, or a "none active" message when no quest is active. The panel
 * geometry is computed the same way in m_7856_ and m_88315_, so the buttons placed in one land on
 * the panel drawn in the other. If the size formula changes in one method, it must change in the
 * other too. All quest data and the cancel action go through ClientQuestTracker.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ActiveQuestsScreen extends Screen {
    public ActiveQuestsScreen() {
        super(Component.m_237115_("gui.examplemod.quests.active"));
    }

    protected void m_7856_() {
        // Width is the screen width minus 60, clamped to 260..380: a 400-wide screen gives 340, a
        // 500-wide screen gives 380, and a 300-wide screen gives 260.
        int panelWidth = Math.min(380, Math.max(260, this.f_96543_ - 60));
        int panelHeight = 180;
        int x = (this.f_96543_ - panelWidth) / 2;
        int y = (this.f_96544_ - panelHeight) / 2;
        // The X button exists only when a quest is active and the tracker allows cancelling it; it
        // sits at the panel's right edge, level with the quest name row.
        if (ClientQuestTracker.hasActiveQuest() && ClientQuestTracker.canCancelActiveQuest()) {
            this.m_142416_(ThemedButton.of(x + panelWidth - 42, y + 50, 24, 20, Component.m_237113_("X"), (button) -> {
                // Cancelling comes first so that the following m_232761_ call runs against the
                // already updated tracker state.
                ClientQuestTracker.cancelActive();
                this.m_232761_();
            }));
        }
        this.m_142416_(ThemedButton.of(x + panelWidth - 104, y + panelHeight - 30, 92, 20, Component.m_237115_("gui.examplemod.common.back"), (button) -> Minecraft.m_91087_().m_91152_(null)));
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Same geometry as in m_7856_; keep both in step so the buttons stay on the panel.
        int panelWidth = Math.min(380, Math.max(260, this.f_96543_ - 60));
        int panelHeight = 180;
        int x = (this.f_96543_ - panelWidth) / 2;
        int y = (this.f_96544_ - panelHeight) / 2;
        GuiTheme.drawPanel(graphics, x, y, panelWidth, panelHeight);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 12, 14284799);
        if (ClientQuestTracker.hasActiveQuest()) {
            // Colour priority: the failure flash wins, then the case where hasActiveQuest() is
            // true but activeQuest() is null, and otherwise the normal quest colour.
            int color = ClientQuestTracker.isFailureFlashActive() ? 16733525 : (ClientQuestTracker.activeQuest() == null ? 5635942 : 15924735);
            graphics.m_280614_(this.f_96547_, Component.m_237113_(ClientQuestTracker.activeQuestName()), x + 18, y + 56, color, false);
            List<String> itemLines = ClientQuestTracker.activeObjectiveItemLines();
            if (!itemLines.isEmpty()) {
                int itemY = y + 78;
                for(String line : itemLines) {
                    // Null or blank lines are skipped without advancing the vertical cursor.
                    if (line != null && !line.isBlank()) {
                        graphics.m_280614_(this.f_96547_, Component.m_237113_(line), x + 18, itemY, 11135478, false);
                        itemY += 12;
                        // Drawing stops once the cursor passes 42 px above the panel bottom. With
                        // a height of 180, lines are drawn at y+78 through y+138 (at most six),
                        // which keeps them clear of the Back button at y+150.
                        if (itemY > y + panelHeight - 42) {
                            break;
                        }
                    }
                }
            } else {
                // The status line is used only when there are no item lines to show.
                String statusLine = ClientQuestTracker.activeObjectiveStatusLine();
                if (!statusLine.isBlank()) {
                    graphics.m_280614_(this.f_96547_, Component.m_237113_(statusLine), x + 18, y + 76, 16771238, false);
                }
            }
        } else {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.quests.none_active"), this.f_96543_ / 2, y + 76, 11135478);
        }

        // The super call runs after the panel and text, so the buttons are drawn on top of them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_7043_() {
        return false;
    }
}
