/*
 * Client screen over BankerSettingsMenu that edits a banker's day span, slot step, currency count,
 * grace seconds, symbol and price wand mode; the currency item comes from the menu's price slot.
 * Toggling the mode updates the local menu, tells the server at once with SetBankerPriceModePacket
 * and shows or hides the symbol box. The other values reach the server only on save, as a
 * SyncBankSettingsPacket with the NPC's id and a new BankRentSnapshot. Typed text survives m_7856_
 * running again because each box's old text is read before the box is replaced.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class BankerSettingsScreen extends AbstractContainerScreen<BankerSettingsMenu> {
    private boolean usePriceWandEconomy;

    private EditBox dayBox;
    private EditBox slotBox;
    private EditBox countBox;
    private EditBox symbolBox;
    private EditBox graceBox;

    public BankerSettingsScreen(BankerSettingsMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Sized to cover both the settings column and the player inventory grid, which the menu
        // places at x 196.
        this.f_97726_ = 366;
        this.f_97727_ = 154;
        this.f_97730_ = 196;
        this.f_97731_ = 32;
        // Local copy of the mode; the menu keeps its own, and the toggle button updates both
        // together.
        this.usePriceWandEconomy = menu.snapshot().priceWandEconomy();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        BankRentSnapshot snapshot = this.f_97732_.snapshot();

        // Coming back from the whitelist runs init again: the typed values stay.
        dayBox = numberBox(this.f_97735_ + 18, this.f_97736_ + 50, 44, typedOr(dayBox, snapshot.daySpan()));
        slotBox = numberBox(this.f_97735_ + 72, this.f_97736_ + 50, 44, typedOr(slotBox, snapshot.slotStep()));
        countBox = numberBox(this.f_97735_ + 50, this.f_97736_ + 94, 38, typedOr(countBox, snapshot.currencyCount()));
        graceBox = numberBox(this.f_97735_ + 126, this.f_97736_ + 50, 44, typedOr(graceBox, snapshot.graceSeconds()));
        // Read before symbolBox is replaced below; on the first run symbolBox is still null, so
        // the snapshot's symbol is used.
        String symbol = typedOr(symbolBox, snapshot.symbol());
        symbolBox = new EditBox(this.f_96547_, this.f_97735_ + 18, this.f_97736_ + 116, 74, 18, Component.m_237115_("gui.examplemod.bank.symbol"));
        symbolBox.m_94199_(6);
        symbolBox.m_94144_(symbol);

        m_142416_(dayBox);
        m_142416_(slotBox);
        m_142416_(countBox);
        m_142416_(graceBox);
        m_142416_(symbolBox);

        // Order matters: flip the flag, update the menu so PriceSlot judges items by the new rule,
        // notify the server, then refresh the symbol box and the button label.
        m_142416_(ThemedButton.of(this.f_97735_ + 18, this.f_97736_ + 20, 152, 18, modeText(), button -> {
            usePriceWandEconomy = !usePriceWandEconomy;
            this.f_97732_.setPriceWandMode(usePriceWandEconomy);
            PacketHandler.INSTANCE.sendToServer(new SetBankerPriceModePacket(usePriceWandEconomy));
            updateSymbolBoxVisibility();
            button.m_93666_(modeText());
        }));
        // Run once after creation so the symbol box matches the starting mode.
        updateSymbolBoxVisibility();
        // This screen is passed along so the whitelist screen can return to it.
        m_142416_(ThemedButton.of(this.f_97735_ + 18, this.f_97736_ + 136, 72, 18, Component.m_237115_("gui.examplemod.thief.whitelist"), button -> Minecraft.m_91087_().m_91152_(new ThiefWhitelistScreen(this, this.f_97732_.getNpc()))));
        m_142416_(ThemedButton.of(this.f_97735_ + 98, this.f_97736_ + 136, 62, 18, Component.m_237115_("gui.examplemod.common.save"), button -> save()));
        m_142416_(ThemedButton.of(this.f_97735_ + 286, this.f_97736_ + 120, 62, 18, Component.m_237115_("gui.examplemod.common.back"), button -> this.m_7379_()));
    }

    private EditBox numberBox(int x, int y, int width, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, width, 18, Component.m_237113_(""));
        box.m_94199_(6);
        // The filter accepts only zero to six digits, so a box may be empty but never holds a sign
        // or letters; typing "12a" is rejected.
        box.m_94153_(text -> text.matches("\\d{0,6}"));
        box.m_94144_(value);
        return box;
    }

    private static String typedOr(EditBox box, Object saved) {
        // The first setup has no box yet and shows the saved value; later setups keep whatever was
        // typed, even empty text.
        return box == null ? String.valueOf(saved) : box.m_94155_();
    }

    private Component modeText() {
        return Component.m_237110_("gui.examplemod.bank.price_wand_mode",
                Component.m_237115_(usePriceWandEconomy ? "gui.examplemod.common.on" : "gui.examplemod.common.off"));
    }

    private void updateSymbolBoxVisibility() {
        if (symbolBox != null) {
            // Both flags are the inverse of the mode, matching the render code, which labels the
            // symbol only outside price wand mode.
            symbolBox.f_93624_ = !usePriceWandEconomy;
            symbolBox.f_93623_ = !usePriceWandEconomy;
        }
    }

    private void save() {
        ItemStack currency = this.f_97732_.currency();
        // Unparsable boxes fall back to the defaults' values 1, 5, 10 and 30; the snapshot
        // constructor clamps the result once more.
        BankRentSnapshot snapshot = new BankRentSnapshot(
                usePriceWandEconomy,
                parse(dayBox.m_94155_(), 1),
                parse(slotBox.m_94155_(), 5),
                currency,
                parse(countBox.m_94155_(), 10),
                symbolBox.m_94155_(),
                parseClamped(graceBox.m_94155_(), 30, 1, 30));
        PacketHandler.INSTANCE.sendToServer(new SyncBankSettingsPacket(this.f_97732_.getNpc().m_19879_(), snapshot));
        this.m_7379_();
    }

    /**
     * Zero or any smaller parsed number becomes 1; only unparsable text, such as an empty box,
     * takes the fallback. Six digits at most always fit in an int.
     */
    private int parse(String text, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * For example, grace "45" parses to 45 and is clamped to 30, while "" takes the fallback 30.
     */
    private int parseClamped(String text, int fallback, int min, int max) {
        return Math.max(min, Math.min(max, parse(text, fallback)));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, this.f_97735_ - 4, this.f_97736_ - 4, this.f_97726_ + 8, this.f_97727_ + 8);
        // Two translucent backdrops: one behind the settings column, and one behind the player
        // inventory that starts at x 195, one pixel left of the slots at 196.
        g.m_280509_(this.f_97735_ + 10, this.f_97736_ + 18, this.f_97735_ + 188, this.f_97736_ + 144, 0xAA07131E);
        g.m_280509_(this.f_97735_ + 195, this.f_97736_ + 43, this.f_97735_ + 357, this.f_97736_ + 120, 0xAA07131E);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        // The labels are drawn after the superclass call so they appear above what it draws.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.day"), this.f_97735_ + 18, this.f_97736_ + 40, 0xA9E9F6, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.slot_count"), this.f_97735_ + 72, this.f_97736_ + 40, 0xA9E9F6, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.grace"), this.f_97735_ + 126, this.f_97736_ + 40, 0xA9E9F6, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.grace_range"), this.f_97735_ + 126, this.f_97736_ + 70, 0x7FB8C8, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.price"), this.f_97735_ + 34, this.f_97736_ + 70, 0xA9E9F6, false);
        if (!usePriceWandEconomy) {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.symbol"), this.f_97735_ + 18, this.f_97736_ + 106, 0xA9E9F6, false);
        } else {
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.bank.price_wand_hint"), this.f_97735_ + 18, this.f_97736_ + 116, 0xA9E9F6, false);
        }
        // Called last so its output sits on top of every label.
        this.m_280072_(g, mouseX, mouseY);
    }
}
