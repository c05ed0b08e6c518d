/*
 * Client screen for a QuestRewardMenu that shows the reward and player slot grids along with the
 * quest's reward delivery settings. Two toggle buttons flip the menu's return-versus-direct and
 * team-share flags. Each toggle sends both flags to the server in a SetQuestRewardDeliveryPacket
 * right away and rebuilds the widgets, so the labels and the second button row match the new
 * state. Save sends the settings once more and closes the screen. Rendering draws the panel, two
 * shaded areas and slot frames at the same coordinates QuestRewardMenu gives its slots.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class QuestRewardSettingsScreen extends AbstractContainerScreen<QuestRewardMenu> {
    public QuestRewardSettingsScreen(QuestRewardMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // The 452 by 206 size is what drawPanel receives below. The inventory label at 260, 76
        // sits on the player grid's left edge, 14 pixels above its first row at y 90.
        this.f_97726_ = 452;
        this.f_97727_ = 206;
        this.f_97730_ = 260;
        this.f_97731_ = 76;
        this.f_97728_ = 18;
        this.f_97729_ = 14;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_ + 20;
        int y = f_97736_ + 28;
        this.m_142416_(ThemedButton.of(x, y, 190, 20, deliveryText(), b -> {
            // The flag is flipped on the client's menu first so that sendSettings reads the new
            // value.
            f_97732_.setRewardOnReturn(!f_97732_.isRewardOnReturn());
            sendSettings();
            // Button labels and the second row are only decided while the buttons are built, so
            // they have to be rebuilt for the text to follow the toggle.
            this.m_232761_();
        }));
        this.m_142416_(ThemedButton.of(x + 200, y, 190, 20, teamShareText(), b -> {
            f_97732_.setTeamShareReward(!f_97732_.isTeamShareReward());
            sendSettings();
            this.m_232761_();
        }));

        int y2 = f_97736_ + 52;
        // Direct delivery (not on return) gets an extra button that opens DirectRewardTextScreen
        // for the same NPC and quest. This pushes Save to x + 168 and Back to x + 266.
        if (!f_97732_.isRewardOnReturn()) {
            this.m_142416_(ThemedButton.of(x, y2, 160, 20,
                    Component.m_237115_("gui.examplemod.quest_rewards.direct_screen"),
                    b -> f_96541_.m_91152_(new DirectRewardTextScreen(this, f_97732_.getNpc(), f_97732_.getQuestId()))));
            this.m_142416_(ThemedButton.of(x + 168, y2, 90, 20,
                    Component.m_237115_("gui.examplemod.common.save"), b -> saveAndClose()));
            this.m_142416_(ThemedButton.of(x + 266, y2, 42, 20,
                    Component.m_237115_("gui.examplemod.common.back"), b -> m_7379_()));
        } else {
            this.m_142416_(ThemedButton.of(x, y2, 90, 20,
                    Component.m_237115_("gui.examplemod.common.save"), b -> saveAndClose()));
            this.m_142416_(ThemedButton.of(x + 98, y2, 42, 20,
                    Component.m_237115_("gui.examplemod.common.back"), b -> m_7379_()));
        }
    }

    private void sendSettings() {
        // Both flags are sent together with the NPC's entity id, so the server gets the full state
        // after every change.
        PacketHandler.INSTANCE.sendToServer(new SetQuestRewardDeliveryPacket(
                f_97732_.getNpc().m_19879_(), f_97732_.getQuestId(), f_97732_.isRewardOnReturn(), f_97732_.isTeamShareReward()));
    }

    private void saveAndClose() {
        // The settings are sent again even though each toggle already sent them. Saving without
        // any toggle still sends the current flags.
        sendSettings();
        m_7379_();
    }

    private Component deliveryText() {
        return Component.m_237115_(f_97732_.isRewardOnReturn()
                ? "gui.examplemod.quest_rewards.return_mode"
                : "gui.examplemod.quest_rewards.direct_mode");
    }

    private Component teamShareText() {
        return Component.m_237115_(f_97732_.isTeamShareReward()
                ? "gui.examplemod.quest_rewards.team_same"
                : "gui.examplemod.quest_rewards.team_captain");
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, f_97735_ - 4, f_97736_ - 4, f_97726_ + 8, f_97727_ + 8);
        // The first shaded area, x 18–190 and y 84–126, backs the 2 × 9 reward grid that starts at
        // 24, 90. The second backs the player grid that starts at 258.
        g.m_280509_(f_97735_ + 18, f_97736_ + 84, f_97735_ + 190, f_97736_ + 126, -1442376930);
        g.m_280509_(f_97735_ + 258, f_97736_ + 84, f_97735_ + 424, f_97736_ + 162, -1442376930);

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotFrame(g, f_97735_ + 24 + col * 18, f_97736_ + 90 + row * 18);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotFrame(g, f_97735_ + 260 + col * 18, f_97736_ + 90 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar frames use y 148 to match the menu's hotbar position of 90 + 58.
            drawSlotFrame(g, f_97735_ + 260 + col * 18, f_97736_ + 148);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the tooltip last, so the tooltip appears over the
        // slots and labels.
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The inventory_title label is placed at 24, 76, above the reward grid's first row at y
        // 90, not above the player grid.
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.quest_rewards.inventory_title"),
                f_97735_ + 24, f_97736_ + 76, 14284799, false);
        this.m_280072_(g, mouseX, mouseY);
    }

    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        // Each frame is three nested fills: a 22-pixel outer edge starting 2 pixels before the
        // slot, a 20-pixel inner edge, then the 18-pixel slot face at the slot position itself.
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, -9525064);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, -16050142);
        g.m_280509_(x, y, x + 18, y + 18, -15389896);
    }
}
