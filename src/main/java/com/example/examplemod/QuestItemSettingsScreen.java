/*
 * Draws the settings screen for QuestItemMenu: a themed panel with slot frames, a title, and save
 * and close buttons. The frame positions repeat the slot coordinates set in the menu: 24/58 for
 * the quest grid, 244/58 for the inventory and 244/116 for the hotbar. Either side changes only
 * together with the other. Saving sets the quest-items flag on the local menu, sends it to the
 * server, and then closes, which leads to the menu's own save on removal.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class QuestItemSettingsScreen extends AbstractContainerScreen<QuestItemMenu> {
    public QuestItemSettingsScreen(QuestItemMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 430;
        this.f_97727_ = 176;
        // The values 244 and 44 sit just above the player slot grid that starts at x 244, y 58.
        this.f_97730_ = 244;
        this.f_97731_ = 44;
        this.f_97728_ = 18;
        this.f_97729_ = 14;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The handler is empty, so pressing this button does nothing.
        this.m_142416_(ThemedButton.of(this.f_97735_ + 20, this.f_97736_ + 28, 180, 20,
                Component.m_237115_("gui.examplemod.quest_items.auto_given"), button -> {
        }));

        this.m_142416_(ThemedButton.of(this.f_97735_ + 244, this.f_97736_ + 28, 64, 20, Component.m_237115_("gui.examplemod.common.save"), button -> this.saveAndClose()));
        this.m_142416_(ThemedButton.of(this.f_97735_ + 312, this.f_97736_ + 28, 26, 20, Component.m_237113_("X"), button -> this.m_7379_()));
    }

    private void saveAndClose() {
        // The flag is set on the menu and sent to the server before the screen closes. Closing
        // then removes the menu, and the server side saves with the flag.
        this.f_97732_.setHasQuestItems(true);
        PacketHandler.INSTANCE.sendToServer(new SetQuestItemsEnabledPacket(this.f_97732_.getNpc().m_19879_(), this.f_97732_.getQuestId(), true));
        this.m_7379_();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, this.f_97735_ - 4, this.f_97736_ - 4, this.f_97726_ + 8, this.f_97727_ + 8);

        // The first band spans the quest grid: slots from x 24 to 24 + 9·18 = 186 and y 58 to 94.
        g.m_280509_(this.f_97735_ + 18, this.f_97736_ + 52, this.f_97735_ + 190, this.f_97736_ + 94, -1442376930);
        g.m_280509_(this.f_97735_ + 242, this.f_97736_ + 52, this.f_97735_ + 408, this.f_97736_ + 130, -1442376930);

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                this.drawSlotFrame(g, this.f_97735_ + 24 + col * 18, this.f_97736_ + 58 + row * 18);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.drawSlotFrame(g, this.f_97735_ + 244 + col * 18, this.f_97736_ + 58 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            this.drawSlotFrame(g, this.f_97735_ + 244 + col * 18, this.f_97736_ + 116);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The order is themed background, the container's own rendering, the title, and tooltips
        // last so they appear over everything.
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.quest_items.title"), this.f_97735_ + 24, this.f_97736_ + 44, 14284799, false);
        this.m_280072_(g, mouseX, mouseY);
    }

    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        // Three nested fills give each frame a 2-pixel border around an 18×18 cell: 22×22 outer,
        // 20×20 middle, 18×18 inner.
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, -9525064);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, -16050142);
        g.m_280509_(x, y, x + 18, y + 18, -15389896);
    }
}
