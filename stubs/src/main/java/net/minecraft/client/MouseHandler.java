// Part of the host stand-in (Minecraft 1.20.1 with Forge): where the mouse cursor is, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() { return xpos; }

    public double m_91594_() { return ypos; }

    public void moveTo(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
