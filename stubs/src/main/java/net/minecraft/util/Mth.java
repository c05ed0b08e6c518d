// Part of the host stand-in (Minecraft 1.20.1 with Forge): the game's math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin(float) */
    public static float m_14031_(float value) {
        // Exact Math.sin here; the game's Mth.sin reads a lookup table.
        return (float) Math.sin(value);
    }

    /** cos(float) */
    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** wrapDegrees(float): into [-180, 180). */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** rotLerp: interpolates angles the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }
}
