/*
 * Shows one class as a centred panel, with the class's display name as the title and its
 * description wrapped beneath. The "x" button and the close hook both return to the parent screen
 * that opened it.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 260x110 panel with a top-right ✕ and wrapped description text. */
public class ClassDescriptionScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 110;

    private final Screen parent;
    private final String classId;

    public ClassDescriptionScreen(Screen parent, String classId) {
        super(NpcClassRegistry.displayName(classId));
        this.parent = parent;
        // The title is built from the raw id, while the description uses this sanitized copy.
        this.classId = NpcClassRegistry.sanitize(classId);
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Close button placed 28 px in from the panel's right edge, near the top.
        this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 28, top + 8, 18, 18, Component.m_237113_("x"),
                b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 14, 0xD9F7FF);
        // Wraps text to 260 - 28 = 232 px, leaving a 14 px margin on each side.
        g.m_280554_(this.f_96547_, NpcClassRegistry.description(classId), left + 14, top + 42, PANEL_WIDTH - 28, 0xB7E8F2);

        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent instead of leaving the GUI.
        Minecraft.m_91087_().m_91152_(parent);
    }
}
