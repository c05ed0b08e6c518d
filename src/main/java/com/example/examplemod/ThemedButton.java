/*
 * Draws a button with its own look: a two-colour fill, a one-pixel border on each edge and centred
 * text, with every colour taken from one of three sets chosen by f_93623_ and the hover flag from
 * m_198029_. The static factory only forwards to the constructor, which passes f_252438_ as the
 * last superclass argument.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ThemedButton extends Button {
    public ThemedButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    public static ThemedButton of(int x, int y, int width, int height, Component message, OnPress onPress) {
        return new ThemedButton(x, y, width, height, message, onPress);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = this.f_93618_;
        int h = this.f_93619_;
        boolean hover = m_198029_();

        // Each ternary takes its first colour whenever f_93623_ is false, whatever the hover flag;
        // otherwise the hover flag picks between the other two.
        int borderColor = !this.f_93623_ ? 0xFF5A626D : hover ? 0xFF8BE7F6 : 0xFF5DCFE2;
        int top = !this.f_93623_ ? 0xFF2E333B : hover ? 0xFF204860 : 0xFF183748;
        int bottom = !this.f_93623_ ? 0xFF24282F : hover ? 0xFF173348 : 0xFF122B3B;

        graphics.m_280024_(x, y, x + w, y + h, top, bottom);
        // Four one-pixel strips: top row, bottom row at y + h - 1, left column, right column at x
        // + w - 1, drawn after the fill so they cover its edges.
        graphics.m_280509_(x, y, x + w, y + 1, borderColor);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, borderColor);
        graphics.m_280509_(x, y, x + 1, y + h, borderColor);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, borderColor);

        int textColor = !this.f_93623_ ? 0xFF9BA3AE : hover ? 0xFFF2FDFF : 0xFFD8F7FF;
        // Vertical placement assumes 8-pixel text: for h = 20 the text starts at y + 6.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
    }
}
