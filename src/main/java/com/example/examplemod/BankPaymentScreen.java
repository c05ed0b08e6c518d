/*
 * Shows a bank rent prompt for one NPC. The insufficient flag set at construction picks between
 * two forms: a debt line with the amount and pay and cancel buttons, or a not-enough line with a
 * single exit button. Pay sends a PayBankRentPacket with npcId to the server. The 240 by 116 panel
 * position is computed separately in both overridden methods, so the buttons stay on the panel
 * only while both copies of that math agree.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BankPaymentScreen extends Screen {
    private final int npcId;
    private final String amount;
    private final boolean insufficient;

    public BankPaymentScreen(int npcId, String amount, boolean insufficient) {
        // The title key follows the same flag as the body text, so the title and the message
        // always describe the same case.
        super(Component.m_237115_(insufficient ? "gui.examplemod.bank.not_enough_title" : "gui.examplemod.bank.payment_title"));
        this.npcId = npcId;
        this.amount = amount;
        this.insufficient = insufficient;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 116) / 2;
        if (!insufficient) {
            m_142416_(ThemedButton.of(left + 24, top + 82, 82, 18, Component.m_237115_("gui.examplemod.bank.pay"), b -> PacketHandler.INSTANCE.sendToServer(new PayBankRentPacket(npcId))));
            m_142416_(ThemedButton.of(left + 134, top + 82, 82, 18, Component.m_237115_("gui.examplemod.common.cancel"), b -> Minecraft.m_91087_().m_91152_(null)));
        } else {
            // The lone exit button is centred on the panel: 79 plus half of 82 is 120, half of the
            // 240 panel width.
            m_142416_(ThemedButton.of(left + 79, top + 82, 82, 18, Component.m_237115_("gui.examplemod.common.exit"), b -> Minecraft.m_91087_().m_91152_(null)));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(graphics, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 116) / 2;
        GuiTheme.drawPanel(graphics, left, top, 240, 116);
        graphics.m_280614_(this.f_96547_, this.f_96539_, left + 16, top + 14, 0xE6F7FF, false);
        Component line = insufficient
                ? Component.m_237115_("gui.examplemod.bank.not_enough")
                : Component.m_237110_("gui.examplemod.bank.debt", amount);
        graphics.m_280554_(this.f_96547_, line, left + 16, top + 38, 208, 0xA9E9F6);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
