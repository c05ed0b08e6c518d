/*
 * Secondary editor for the 10 currency symbols, opened from the economy screen. It works on its
 * own copies of the parent's drafts. Each slot's item sits in a 5-by-2 grid with a six-character
 * text field beside it. Save trims the typed symbols into the copies and hands them to the parent,
 * which takes only the symbols. Escape returns to the parent without applying anything.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class EconomyNamesScreen extends Screen {
    private static final int SLOT = 18;
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 150;

    private final EconomyScreen parent;
    private final List<EconomyScreen.EconomyDraft> entries = new ArrayList<>();
    private final List<EditBox> fields = new ArrayList<>();

    public EconomyNamesScreen(EconomyScreen parent, List<EconomyScreen.EconomyDraft> source) {
        super(Component.m_237115_("gui.examplemod.economy.names_title"));
        this.parent = parent;
        // Each draft is copied, stack included, so edits here reach the parent only through
        // applySymbols on Save.
        for (EconomyScreen.EconomyDraft draft : source) {
            EconomyScreen.EconomyDraft copy = new EconomyScreen.EconomyDraft();
            copy.stack = draft.stack.m_41777_();
            copy.amountToNext = draft.amountToNext;
            copy.symbol = draft.symbol;
            entries.add(copy);
        }
    }

    @Override
    protected void m_7856_() {
        // Init can run again on the same screen, for example on resize. Without clearing, old
        // fields would stay at the front of the list, and saveNames would read those instead of
        // the visible ones.
        fields.clear();
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Needs at least SLOT_COUNT drafts; the parent pads its list to that count. Index 7 lands
        // in column 2, row 1, at left + 114 and top + 76.
        for (int i = 0; i < EconomyMath.SLOT_COUNT; i++) {
            int col = i % 5;
            int row = i / 5;
            int x = left + 18 + col * 48;
            int y = top + 36 + row * 40;
            EditBox field = new EditBox(this.f_96547_, x + 20, y + 3, 24, 12, Component.m_237119_());
            // Matches the six-character cap that EconomyEntry applies, so a symbol typed here is
            // not cut later.
            field.m_94199_(6);
            field.m_94144_(entries.get(i).symbol);
            fields.add(field);
            m_142416_(field);
        }
        m_142416_(ThemedButton.of(left + 70, top + PANEL_HEIGHT - 32, 120, 18,
                Component.m_237115_("gui.examplemod.common.save"), b -> saveNames()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 10, 0xD9F7FF);
        // Uses the same grid math as init, so each item appears beside its own symbol field.
        for (int i = 0; i < EconomyMath.SLOT_COUNT; i++) {
            int col = i % 5;
            int row = i / 5;
            int x = left + 18 + col * 48;
            int y = top + 36 + row * 40;
            drawSlot(g, x, y, entries.get(i).stack);
        }
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        // Escape goes back to the parent without calling applySymbols, so typed symbols are
        // dropped.
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void saveNames() {
        for (int i = 0; i < fields.size() && i < entries.size(); i++) {
            entries.get(i).symbol = fields.get(i).m_94155_().trim();
        }
        parent.applySymbols(entries);
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
        }
    }
}
