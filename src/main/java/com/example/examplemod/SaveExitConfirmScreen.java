/*
 * Shows a centred 260 by 110 dialog with a title, a message and two buttons that run the caller's
 * save-and-exit or don't-save callback. The buttons only run the callbacks, so any screen change
 * after a click is up to them. The close override switches straight back to parent without running
 * either one.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SaveExitConfirmScreen extends Screen {
    private final Screen parent;
    private final Component message;
    private final Runnable onSaveAndExit;
    private final Runnable onNotSave;

    public SaveExitConfirmScreen(Screen parent, Component message, Runnable onSaveAndExit, Runnable onNotSave) {
        super(Component.m_237115_("gui.examplemod.common.unsaved_confirm_title"));
        this.parent = parent;
        this.message = message;
        this.onSaveAndExit = onSaveAndExit;
        this.onNotSave = onNotSave;
    }

    @Override
    protected void m_7856_() {
        int dialogWidth = 260;
        int dialogHeight = 110;
        // Uses the same centring as the render method, so the buttons land inside the drawn panel;
        // for example, a width of 480 gives left 110. The two 116-wide buttons leave a 10-pixel
        // margin on each side and 8 pixels between them.
        int left = (this.f_96543_ - dialogWidth) / 2;
        int top = (this.f_96544_ - dialogHeight) / 2;
        this.m_142416_(ThemedButton.of(left + 10, top + 70, 116, 20,
                Component.m_237115_("gui.examplemod.common.save_and_close"),
                b -> onSaveAndExit.run()));
        this.m_142416_(ThemedButton.of(left + 134, top + 70, 116, 20,
                Component.m_237115_("gui.examplemod.common.not_save"),
                b -> onNotSave.run()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int dialogWidth = 260;
        int dialogHeight = 110;
        int left = (this.f_96543_ - dialogWidth) / 2;
        int top = (this.f_96544_ - dialogHeight) / 2;
        GuiTheme.drawPanel(g, left, top, dialogWidth, dialogHeight);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 14284799);
        g.m_280653_(this.f_96547_, message, this.f_96543_ / 2, top + 38, 12052722);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }
}
