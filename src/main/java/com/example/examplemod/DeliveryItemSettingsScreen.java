/*
 * Client screen for the delivery-item menu: a mode toggle button, a save button, and hand-drawn
 * frames behind the menu's slot grids. Toggling flips the menu's provided flag locally and sends a
 * SetDeliveryProvidedModePacket with the NPC entity id, quest id and new flag, so the server's
 * copy matches. The heading above the grid follows the same flag.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DeliveryItemSettingsScreen extends AbstractContainerScreen<DeliveryItemMenu> {
    public DeliveryItemSettingsScreen(DeliveryItemMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // A wide 452 by 206 layout keeps the delivery grid on the left and the player inventory
        // from x 260; the inventory label sits at 260, 76 above it.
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
        m_142416_(ThemedButton.of(x, y, 190, 20, modeText(), b -> {
            // The flag is flipped before syncMode, so the packet carries the new value.
            f_97732_.setDeliveryItemsProvided(!f_97732_.isDeliveryItemsProvided());
            syncMode();
            m_232761_();
        }));
        // Save only calls m_7379_; the grid contents are written by the menu's server-side removal
        // hook.
        m_142416_(ThemedButton.of(x + 200, y, 90, 20, Component.m_237115_("gui.examplemod.common.save"), b -> m_7379_()));
    }

    private Component modeText() {
        return Component.m_237115_(f_97732_.isDeliveryItemsProvided()
                ? "gui.examplemod.delivery_items.mode_provided"
                : "gui.examplemod.delivery_items.mode_required");
    }

    private void syncMode() {
        PacketHandler.INSTANCE.sendToServer(new SetDeliveryProvidedModePacket(
                f_97732_.getNpc().m_19879_(),
                f_97732_.getQuestId(),
                f_97732_.isDeliveryItemsProvided()));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, f_97735_ - 4, f_97736_ - 4, f_97726_ + 8, f_97727_ + 8);
        // Dark panels sit behind the delivery grid and the player inventory. The frame loops use
        // the same offsets as the menu's slots (24, 90 and 260, 90, with the hotbar at 148), so
        // they must change together.
        g.m_280509_(f_97735_ + 18, f_97736_ + 84, f_97735_ + 190, f_97736_ + 126, 0xAA07131E);
        g.m_280509_(f_97735_ + 258, f_97736_ + 84, f_97735_ + 424, f_97736_ + 162, 0xAA07131E);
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
            drawSlotFrame(g, f_97735_ + 260 + col * 18, f_97736_ + 148);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280614_(this.f_96547_,
                Component.m_237115_(f_97732_.isDeliveryItemsProvided() ? "gui.examplemod.delivery_items.provided_title" : "gui.examplemod.delivery_items.required_title"),
                f_97735_ + 24, f_97736_ + 76, 0xD9F7FF, false);
        this.m_280072_(g, mouseX, mouseY);
    }

    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        // Three nested fills give a 22-pixel border, a 20-pixel inner edge and the 18-pixel slot
        // face at x, y.
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
    }
}
