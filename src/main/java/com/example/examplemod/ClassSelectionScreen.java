/*
 * Lists a "no class" row followed by every registered class id, at most seven rows at a time, with
 * arrow buttons and mouse-wheel scrolling only when the rows overflow. scrollOffset counts rows
 * with the "no class" row included, and layout derives from it which rows appear. Picking a row
 * sanitizes the id, passes it to the callback and returns to the parent. Each class row's "+"
 * opens its description with this screen as parent.
 */
package com.example.examplemod;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Scrollable class list in a 240x250 panel, with the back button at the bottom.
 */
public class ClassSelectionScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 250;
    private static final int VISIBLE_ROWS = 7;

    private final Screen parent;
    private final Consumer<String> onClassSelected;
    private String selectedClassId;
    private int scrollOffset;

    public ClassSelectionScreen(Screen parent, String selectedClassId, Consumer<String> onClassSelected) {
        super(Component.m_237115_("gui.examplemod.class_wand.select_title"));
        this.parent = parent;
        this.selectedClassId = NpcClassRegistry.sanitize(selectedClassId);
        this.onClassSelected = onClassSelected;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int y = top + 40;
        // One extra row for the "no class" entry.
        int totalRows = NpcClassRegistry.classIds().size() + 1;
        // Narrows the rows by 24 px to leave room for the arrow column when scrolling is possible.
        int arrowInset = totalRows > VISIBLE_ROWS ? 24 : 0;
        // Clamped before layout so a shrunken class list cannot leave the offset past the end.
        clampScroll();

        // The first row is the "no class" entry, shown only when scrolled to the top.
        if (scrollOffset == 0) {
            this.m_142416_(ThemedButton.of(left + 10, y, PANEL_WIDTH - 20 - arrowInset, 18, NpcClassRegistry.displayName(""), b -> selectAndReturn("")));
            y += 22;
        }

        // Row index 0 is "no class", so class i sits at row i + 1; e.g. offset 0 shows 6 classes
        // from 0, offset 2 shows 7 classes from index 1.
        int firstClass = Math.max(0, scrollOffset - 1);
        int visibleClassRows = VISIBLE_ROWS - (scrollOffset == 0 ? 1 : 0);
        for (int i = firstClass; i < NpcClassRegistry.classIds().size() && i < firstClass + visibleClassRows; i++) {
            String classId = NpcClassRegistry.classIds().get(i);
            this.m_142416_(ThemedButton.of(left + 10, y, PANEL_WIDTH - 50 - arrowInset, 18, NpcClassRegistry.displayName(classId), b -> selectAndReturn(classId)));
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 35 - arrowInset, y, 25, 18, Component.m_237113_("+"), b ->
                    Minecraft.m_91087_().m_91152_(new ClassDescriptionScreen(this, classId))));
            y += 22;
        }

        if (totalRows > VISIBLE_ROWS) {
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 28, top + 40, 18, 18, Component.m_237113_("^"), b -> scrollBy(-1)));
            // Down arrow at top + 188, level with the last row.
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 28, top + PANEL_HEIGHT - 62, 18, 18, Component.m_237113_("v"), b -> scrollBy(1)));
        }

        // Leaving without a pick sends nothing to the callback.
        this.m_142416_(ThemedButton.of(left + 10, top + PANEL_HEIGHT - 32, PANEL_WIDTH - 20, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    /**
     * Clamps after every change so the offset stays between 0 and the last full page.
     */
    private void scrollBy(int amount) { scrollOffset += amount; clampScroll(); this.m_232761_(); }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int totalRows = NpcClassRegistry.classIds().size() + 1;
        // Without overflow the wheel is left to the default handling.
        if (totalRows <= VISIBLE_ROWS) return super.m_6050_(mx, my, delta);
        // Moves one row per wheel event whatever the delta's size: negative scrolls down, positive
        // scrolls up.
        scrollBy(delta < 0 ? 1 : -1);
        return true;
    }

    /**
     * Highest offset is total rows minus 7; for example 10 classes give 11 rows and a maximum
     * offset of 4.
     */
    private void clampScroll() { scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, (NpcClassRegistry.classIds().size() + 1) - VISIBLE_ROWS))); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.classes.current", NpcClassRegistry.displayName(selectedClassId)), left + 10, top + 26, 0xA9E9F6, false);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    /**
     * The sanitized id is both stored and handed to the callback, so the parent sees the same form
     * this screen displays.
     */
    private void selectAndReturn(String classId) {
        selectedClassId = NpcClassRegistry.sanitize(classId);
        onClassSelected.accept(selectedClassId);
        Minecraft.m_91087_().m_91152_(parent);
    }
}
