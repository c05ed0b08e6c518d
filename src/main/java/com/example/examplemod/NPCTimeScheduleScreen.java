/*
 * Edits which of four day periods an NPC is scheduled for, stored as a 4-bit mask: morning 1, noon
 * 2, evening 4, night 8. Each period gets a wide label button and a narrow [x]/[ ] button, and
 * both flip the same bit. After a flip, the mask is written to the NPC and given to
 * onScheduleChanged, and then m_232761_ is called. Checkbox labels are computed only when
 * addTimeToggle creates the buttons. The back button and m_7379_ return to the parent.
 */
package com.example.examplemod;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCTimeScheduleScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 190;

    private static final int MORNING = 1 << 0;
    private static final int NOON = 1 << 1;
    private static final int EVENING = 1 << 2;
    private static final int NIGHT = 1 << 3;

    private final Screen parent;
    private final SteveNPC npc;
    private final IntConsumer onScheduleChanged;

    private int scheduleMask;

    public NPCTimeScheduleScreen(Screen parent, SteveNPC npc, int scheduleMask, IntConsumer onScheduleChanged) {
        super(Component.m_237115_("gui.examplemod.extra.schedule_title"));
        this.parent = parent;
        this.npc = npc;
        // Keeps only the low four bits, e.g. 0x13 becomes 0x3, which is morning and noon.
        this.scheduleMask = scheduleMask & 0xF;
        this.onScheduleChanged = onScheduleChanged;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        this.addTimeToggle(left, top + 40, MORNING, "gui.examplemod.extra.time_morning");
        this.addTimeToggle(left, top + 68, NOON, "gui.examplemod.extra.time_noon");
        this.addTimeToggle(left, top + 96, EVENING, "gui.examplemod.extra.time_evening");
        this.addTimeToggle(left, top + 124, NIGHT, "gui.examplemod.extra.time_night");

        this.m_142416_(ThemedButton.of(left + 10, top + 156, 220, 20,
                Component.m_237115_("gui.examplemod.common.back"),
                b -> Minecraft.m_91087_().m_91152_(this.parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);

        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void addTimeToggle(int left, int y, int bit, String labelKey) {
        this.m_142416_(ThemedButton.of(left + 10, y, 176, 20, Component.m_237115_(labelKey), b -> {
            this.toggleBit(bit);
            this.m_232761_();
        }));

        this.m_142416_(ThemedButton.of(left + 196, y, 34, 20, this.checkboxText(bit), b -> {
            this.toggleBit(bit);
            this.m_232761_();
        }));
    }

    private void toggleBit(int bit) {
        // XOR flips just this bit: mask 0b0101 toggled with NOON (2) becomes 0b0111, and toggling
        // again gives 0b0101. This screen sends no packet itself; the mask leaves only through
        // setTimeScheduleMask and onScheduleChanged.
        this.scheduleMask ^= bit;
        this.npc.setTimeScheduleMask(this.scheduleMask);
        this.onScheduleChanged.accept(this.scheduleMask);
    }

    private Component checkboxText(int bit) {
        return Component.m_237113_((this.scheduleMask & bit) != 0 ? "[x]" : "[ ]");
    }
}
