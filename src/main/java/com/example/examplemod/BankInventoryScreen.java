/*
 * Client screen for BankInventoryMenu: a wide panel with the bank grid on the left, the player
 * inventory on the right, a settings button for managers and a Save button. Save sends
 * ResetBankRentPacket with the banker's entity id and then closes the screen. The settings button
 * sends OpenBankerSettingsPacket. The rent line is recomputed every frame from the synced slot
 * count and the rent snapshot, not taken from the menu's dailyRentText.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BankInventoryScreen extends AbstractContainerScreen<BankInventoryMenu> {
    public BankInventoryScreen(BankInventoryMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // The 366x152 size and the 196/24 offsets correspond to the menu's slot layout, where the
        // player grid starts at x 196, y 36.
        this.f_97726_ = 366;
        this.f_97727_ = 152;
        this.f_97729_ = 6;
        this.f_97730_ = 196;
        this.f_97731_ = 24;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The "*" button is added only when the menu reports that the viewer can manage the
        // banker.
        if (this.f_97732_.canManage()) {
            m_142416_(ThemedButton.of(this.f_97735_ + this.f_97726_ - 20, this.f_97736_ + 4, 16, 16, Component.m_237113_("*"), button ->
                    PacketHandler.INSTANCE.sendToServer(new OpenBankerSettingsPacket(this.f_97732_.getNpc().m_19879_()))));
        }
        m_142416_(ThemedButton.of(this.f_97735_ + 8, this.f_97736_ + this.f_97727_ - 18, 70, 14, Component.m_237115_("gui.examplemod.common.save"), button -> {
            PacketHandler.INSTANCE.sendToServer(new ResetBankRentPacket(this.f_97732_.getNpc().m_19879_()));
            m_7379_();
        }));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, this.f_97735_ - 4, this.f_97736_ - 4, this.f_97726_ + 8, this.f_97727_ + 8);
        // Dark backing rectangles: 7..169 by 17..126 covers the 9x6 bank grid from (8, 18), and
        // 195..357 by 35..112 covers the player rows and the hotbar.
        g.m_280509_(this.f_97735_ + 7, this.f_97736_ + 17, this.f_97735_ + 169, this.f_97736_ + 126, 0xAA07131E);
        g.m_280509_(this.f_97735_ + 195, this.f_97736_ + 35, this.f_97735_ + 357, this.f_97736_ + 112, 0xAA07131E);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The line combines the snapshot's day span with the rent amount computed live below.
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.bank.daily_rent", this.f_97732_.rentSnapshot().daySpan(), liveDailyRentText()),
                this.f_97735_ + 84, this.f_97736_ + this.f_97727_ - 15, 0xE6F7FF, false);
        m_280072_(g, mouseX, mouseY);
    }

    private String liveDailyRentText() {
        BankRentSnapshot rent = this.f_97732_.rentSnapshot();
        // An empty currency stack or no used slots both show as "0".
        if (rent.currency().m_41619_()) return "0";
        int used = this.f_97732_.usedBankSlots();
        if (used <= 0) return "0";
        // Rent is charged per started block of slotStep slots. Example: 10 used slots with
        // slotStep 4 gives 3 steps, and with currencyCount 5 that is 15. A currencyCount below 1
        // counts as 1.
        long steps = divideCeil(used, rent.slotStep());
        long amount = steps * Math.max(1, rent.currencyCount());
        if (rent.priceWandEconomy()) {
            // In economy mode the amount is capped to the int range before ClientEconomyCache
            // formats it.
            return ClientEconomyCache.format(rent.currency(), (int)Math.min(Integer.MAX_VALUE, amount));
        }
        // Otherwise the plain number is shown, followed by the symbol, or by nothing if the symbol
        // is null or blank.
        String label = rent.symbol() == null || rent.symbol().isBlank() ? "" : rent.symbol();
        return amount + label;
    }

    private static long divideCeil(long value, long divisor) {
        // Non-positive values give 0, and divisors below 1 are treated as 1, so it never divides
        // by zero; for example, (7, 3) gives (7 + 2) / 3 = 3.
        if (value <= 0L) return 0L;
        long safeDivisor = Math.max(1L, divisor);
        return (value + safeDivisor - 1L) / safeDivisor;
    }
}
