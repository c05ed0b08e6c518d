// Part of the host stand-in (Minecraft 1.20.1 with Forge): a slider with a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int color = this.f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, color | 0xFF000000);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Left and right arrows move the slider by one pixel's worth.
        if (keyCode == 263 || keyCode == 262) {
            double step = 1.0D / (f_93618_ - 8);
            setValue(f_93577_ + (keyCode == 263 ? -step : step));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        // The handle is 8 pixels wide, so the track runs from x + 4 to x + width - 4.
        setValue((mouseX - (m_252754_() + 4)) / (double) (f_93618_ - 8));
    }

    private void setValue(double value) {
        double old = this.f_93577_;
        this.f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
        if (old != this.f_93577_) {
            m_5697_();
        }
        m_5695_();
    }
}
