/*
 * Client-side banner drawn a quarter of the way down the screen. show sets a title, description
 * and colour for 70 ticks, showFailure a red one for 80 ticks, tick counts down once per call, and
 * render draws while time remains. All state is static, so a new toast replaces the current one.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class QuestToastOverlay {
    private static String title = "";
    private static String description = "";
    private static int ticksRemaining = 0;
    private static boolean green = false;
    private static boolean red = false;

    private QuestToastOverlay() {}

    public static void show(NpcQuest quest) {
        show(quest.name, ClientQuestTracker.displayQuestDescription(quest));
    }

    public static void show(String toastTitle, String toastDescription) {
        show(toastTitle, toastDescription, false);
    }

    public static void show(String toastTitle, String toastDescription, boolean successGreen) {
        title = safe(toastTitle, Component.m_237115_("gui.examplemod.quests.unnamed").getString());
        description = safe(toastDescription, "");
        ticksRemaining = 70;
        green = successGreen;
        red = false;
    }

    public static void showFailure(String toastTitle, String toastDescription) {
        title = safe(toastTitle, Component.m_237115_("gui.examplemod.quests.unnamed").getString());
        description = safe(toastDescription, Component.m_237115_("gui.examplemod.quest.failed").getString());
        ticksRemaining = 80;
        green = false;
        red = true;
    }

    public static void tick() {
        if (ticksRemaining > 0) ticksRemaining--;
    }

    public static void render(GuiGraphics g, int w, int h) {
        // Nothing is drawn while the GUI is hidden, though tick keeps counting down.
        if (ticksRemaining <= 0 || Minecraft.m_91087_().f_91066_.f_92062_) return;

        Font font = Minecraft.m_91087_().f_91062_;
        // Full opacity until the last 15 ticks, then a linear fade; at 6 ticks left alpha is 6 *
        // 255 / 15 = 102.
        int alpha = ticksRemaining < 15 ? Math.max(0, ticksRemaining * 255 / 15) : 255;

        // Alpha goes in the top byte; red takes priority over green, and the gold colour is used
        // when neither is set.
        int titleColor = (alpha << 24) | (red ? 0xFF5555 : green ? 0x55FF66 : 0xF2B84B);
        int descColor = (alpha << 24) | 0xE5FAFF;
        // The black panel is never more than 160 of 255 opaque.
        int panel = (Math.min(alpha, 160) << 24);

        int cx = w / 2;
        int y = h / 4;

        int titleScale = 2;
        // The measured width is doubled to match the scale applied below.
        int titleW = font.m_92895_(title) * titleScale;

        g.m_280509_(
                cx - titleW / 2 - 18,
                y - 16,
                cx + titleW / 2 + 18,
                y + 42,
                panel
        );

        g.m_280168_().m_85836_();
        // Translating before scaling puts the title at double size, centred on cx; popping the
        // pose keeps later drawing unscaled.
        g.m_280168_().m_252880_(cx - titleW / 2.0F, y, 0.0F);
        g.m_280168_().m_85841_(titleScale, titleScale, 1.0F);
        g.m_280614_(font, Component.m_237113_(title), 0, 0, titleColor, false);
        g.m_280168_().m_85849_();

        if (!description.isBlank()) {
            g.m_280653_(
                    font,
                    Component.m_237113_(description),
                    cx,
                    y + 30,
                    descColor
            );
        }
    }

    private static String safe(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value;
    }
}
