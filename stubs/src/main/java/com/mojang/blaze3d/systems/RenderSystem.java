// Part of the host stand-in (Minecraft 1.20.1 with Forge): the render-state entry point; drawing is a plain no-op here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * Does nothing here; Minecraft stores this colour for later draws.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
