// Part of the host stand-in (Minecraft 1.20.1 with Forge): three rotation angles in degrees (e.g. a limb pose).
package net.minecraft.core;

public class Rotations {
    protected final float x;
    protected final float y;
    protected final float z;

    public Rotations(float x, float y, float z) {
        this.x = Float.isInfinite(x) || Float.isNaN(x) ? 0.0F : x % 360.0F;
        this.y = Float.isInfinite(y) || Float.isNaN(y) ? 0.0F : y % 360.0F;
        this.z = Float.isInfinite(z) || Float.isNaN(z) ? 0.0F : z % 360.0F;
    }

    /** getX */
    public float m_123156_() {
        return this.x;
    }

    /** getY */
    public float m_123157_() {
        return this.y;
    }

    /** getZ */
    public float m_123158_() {
        return this.z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rotations r && r.x == this.x && r.y == this.y && r.z == this.z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.x, this.y, this.z);
    }
}
