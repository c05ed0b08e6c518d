/*
 * Client screen for TeamPriceMenu that draws a 370x170 panel with slot frames at the same offsets
 * the menu gives its slots, so positions in the two classes must change together. Save only calls
 * m_7379_ and sends nothing itself; saving happens in TeamPriceMenu.m_6877_. Cancel sends
 * CancelTeamPriceEditPacket carrying the menu's f_38840_.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class TeamPriceSettingsScreen extends AbstractContainerScreen<TeamPriceMenu> {
    public TeamPriceSettingsScreen(TeamPriceMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // 370 and 170 are the panel size drawn in m_7286_, which adds a 4 px border on each side.
        this.f_97726_ = 370;
        this.f_97727_ = 170;
        this.f_97730_ = 168;
        this.f_97731_ = 44;
        this.f_97728_ = 18;
        this.f_97729_ = 14;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(ThemedButton.of(f_97735_ + 36, f_97736_ + 108, 72, 20, Component.m_237115_("gui.examplemod.common.save"), b -> m_7379_()));
        m_142416_(ThemedButton.of(f_97735_ + 116, f_97736_ + 108, 72, 20, Component.m_237115_("gui.examplemod.common.cancel"), b ->
                PacketHandler.INSTANCE.sendToServer(new CancelTeamPriceEditPacket(this.f_97732_.f_38840_))));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, f_97735_ - 4, f_97736_ - 4, f_97726_ + 8, f_97727_ + 8);
        // Dark backing spans x 30-114 around the three price frames at 36, 58 and 80.
        g.m_280509_(f_97735_ + 30, f_97736_ + 54, f_97735_ + 114, f_97736_ + 82, 0xAA07131E);
        // x 36 + i*22 and y 58 match the PriceSlot positions, and the hotbar y of 116 equals 58 +
        // 58 in the menu.
        for (int i = 0; i < 3; i++) drawSlotFrame(g, f_97735_ + 36 + i * 22, f_97736_ + 58);
        g.m_280509_(f_97735_ + 166, f_97736_ + 52, f_97735_ + 334, f_97736_ + 130, 0xAA07131E);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) drawSlotFrame(g, f_97735_ + 168 + col * 18, f_97736_ + 58 + row * 18);
        }
        for (int col = 0; col < 9; col++) drawSlotFrame(g, f_97735_ + 168 + col * 18, f_97736_ + 116);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background comes first so that the superclass drawing and the labels appear over it;
        // m_280072_ runs last.
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.price_title"), f_97735_ + 34, f_97736_ + 42, 14284799, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.inventory"), f_97735_ + 168, f_97736_ + 42, 14284799, false);
        this.m_280072_(g, mouseX, mouseY);
    }

    /**
     * Three nested fills give a 1 px light ring, a 1 px dark ring and an 18x18 inner square.
     */
    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
    }
}
