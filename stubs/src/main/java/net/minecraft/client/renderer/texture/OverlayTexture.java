// Part of the host stand-in (Minecraft 1.20.1 with Forge): packed overlay texture coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY: u 0, v 10. */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack. */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }
}
