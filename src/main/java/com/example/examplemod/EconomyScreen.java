/*
 * Client editor for the currency ladder. It loads the cached entries into mutable drafts. The
 * player clicks one of their 36 inventory slots to pick an item. A left-click on a currency slot
 * then assigns a single-count copy of that item, and a right-click clears the slot. Amounts come
 * from one text field per slot, and symbols are edited on the names screen, which writes back
 * through applySymbols. Save turns the drafts into entries, sends them to the server and updates
 * the local cache before closing.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class EconomyScreen extends Screen {
    private static final int SLOT = 18;
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 190;

    /**
     * One mutable draft per slot. The names screen receives this list and copies it.
     */
    private final List<EconomyDraft> entries = new ArrayList<>();
    private final List<EditBox> amountFields = new ArrayList<>();

    /**
     * The item picked from the inventory: either empty or a copy with count 1.
     */
    private ItemStack selectedInventoryStack = ItemStack.f_41583_;

    public EconomyScreen() {
        super(Component.m_237115_("gui.examplemod.economy.title"));
        for (EconomyEntry entry : ClientEconomyCache.copyEntries()) {
            entries.add(new EconomyDraft(entry));
        }
        // Pads to SLOT_COUNT so that indexes 0 to 9 in init, render and click handling stay in
        // range.
        while (entries.size() < EconomyMath.SLOT_COUNT) {
            entries.add(new EconomyDraft());
        }
    }

    @Override
    protected void m_7856_() {
        // Cleared because init runs again on resize and on coming back from the names screen; the
        // typed amounts are kept in the drafts first.
        applyAmounts();
        amountFields.clear();
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        for (int i = 0; i < EconomyMath.SLOT_COUNT; i++) {
            int x = left + 14 + i * 24;
            EditBox field = new EditBox(this.f_96547_, x + 2, top + 62, 20, 12, Component.m_237119_());
            field.m_94199_(6);
            // Field text is rebuilt from the drafts, so a value that failed to parse shows as 1
            // after the next init.
            field.m_94144_(String.valueOf(entries.get(i).amountToNext));
            amountFields.add(field);
            m_142416_(field);
        }

        m_142416_(ThemedButton.of(left + 14, top + PANEL_HEIGHT - 36, 70, 18,
                Component.m_237115_("gui.examplemod.economy.names"), b -> Minecraft.m_91087_().m_91152_(new EconomyNamesScreen(this, entries))));
        m_142416_(ThemedButton.of(left + 95, top + PANEL_HEIGHT - 36, 70, 18,
                Component.m_237115_("gui.examplemod.common.save"), b -> saveEconomy()));
        m_142416_(ThemedButton.of(left + 176, top + PANEL_HEIGHT - 36, 70, 18,
                Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(null)));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        for (int i = 0; i < EconomyMath.SLOT_COUNT; i++) {
            int x = left + 14 + i * 24;
            // Slots sit 24 px apart starting at left + 14, so slot 3 covers x from left + 86 to
            // left + 104 on the row at top + 38.
            if (inside(mx, my, x, top + 38, SLOT, SLOT)) {
                // A right-click clears the slot. Any other button assigns a copy of the picked
                // item. With nothing picked, the click is still consumed.
                if (button == 1) {
                    entries.get(i).stack = ItemStack.f_41583_;
                } else if (!selectedInventoryStack.m_41619_()) {
                    entries.get(i).stack = selectedInventoryStack.m_41777_();
                }
                return true;
            }
        }

        // A click on the inventory grid picks a template. Clicks that miss both grids go on to the
        // widgets.
        if (clickInventory(mx, my, left + 49, top + 86)) {
            return true;
        }

        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 10, 0xD9F7FF);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.economy.inventory"), this.f_96543_ / 2, top + 76, 0xA9E9F6);

        for (int i = 0; i < EconomyMath.SLOT_COUNT; i++) {
            int x = left + 14 + i * 24;
            drawSlot(g, x, top + 38, entries.get(i).stack);
            String symbol = entries.get(i).symbol;
            if (!symbol.isEmpty()) {
                g.m_280653_(this.f_96547_, Component.m_237113_(symbol), x + 9, top + 28, 0xFFE7D38A);
            }
        }

        drawPlayerInventory(g, left + 49, top + 88);
        if (!selectedInventoryStack.m_41619_()) {
            String selected = selectedInventoryStack.m_41786_().getString();
            // Names longer than 24 characters are cut to 23 plus a period, so the label fits on
            // the panel.
            if (selected.length() > 24) {
                selected = selected.substring(0, 23) + ".";
            }
            g.m_280614_(this.f_96547_, Component.m_237113_(selected), left + 14, top + 140, 0xA9E9F6, false);
        }

        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Copies only the symbols, matched by index; items and amounts keep the values edited here.
     */
    void applySymbols(List<EconomyDraft> namedEntries) {
        for (int i = 0; i < entries.size() && i < namedEntries.size(); i++) {
            entries.get(i).symbol = namedEntries.get(i).symbol;
        }
    }

    /**
     * On the first init the field list is still empty, so no draft is changed. Blank or
     * non-numeric text becomes 1, and values below 1 are raised to 1.
     */
    private void applyAmounts() {
        for (int i = 0; i < amountFields.size() && i < entries.size(); i++) {
            entries.get(i).amountToNext = parse(amountFields.get(i).m_94155_(), 1);
        }
    }

    private void saveEconomy() {
        // Read again because the text may have changed since the last init.
        applyAmounts();
        List<EconomyEntry> saved = new ArrayList<>();
        for (EconomyDraft entry : entries) {
            saved.add(entry.toEntry());
        }
        PacketHandler.INSTANCE.sendToServer(new SyncEconomyPacket(saved));
        // The local cache is updated as well, and the constructor reads from it, so reopening
        // shows the saved ladder.
        ClientEconomyCache.setEntries(saved);
        Minecraft.m_91087_().m_91152_(null);
    }

    private boolean clickInventory(double mx, double my, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return false;
        }
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        // Returns false when there is no client player. Indexes 0 to 35 fill a 9-wide grid row by
        // row, so index 9 starts the second row.
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            if (inside(mx, my, x, y, SLOT, SLOT)) {
                selectedInventoryStack = inv.m_8020_(i).m_41777_();
                if (!selectedInventoryStack.m_41619_()) {
                    // Count is set to 1 so the picked item acts as a single-unit template for a
                    // currency slot.
                    selectedInventoryStack.m_41764_(1);
                }
                return true;
            }
        }
        return false;
    }

    private void drawPlayerInventory(GuiGraphics g, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            drawSlot(g, x, y, inv.m_8020_(i));
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
        }
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * Any parse failure, including empty text or a number past the int range, returns the
     * fallback. Parsed values are at least 1.
     */
    private static int parse(String raw, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Mutable working copy of one slot. The EconomyEntry constructor keeps the record's stack as
     * it is. toEntry goes through the record constructor, which copies the stack and applies its
     * limits.
     */
    static class EconomyDraft {
        ItemStack stack = ItemStack.f_41583_;
        int amountToNext = 1;
        String symbol = "";

        EconomyDraft() {
        }

        EconomyDraft(EconomyEntry entry) {
            this.stack = entry.stack();
            this.amountToNext = entry.amountToNext();
            this.symbol = entry.symbol();
        }

        EconomyEntry toEntry() {
            return new EconomyEntry(stack, amountToNext, symbol);
        }
    }
}
