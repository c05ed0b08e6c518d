// Part of the host stand-in (Minecraft 1.20.1 with Forge): rotations about the X, Y and Z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XN */
    Axis f_252495_ = r -> new Quaternionf().rotationX(-r);
    /** XP */
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    /** YN */
    Axis f_252392_ = r -> new Quaternionf().rotationY(-r);
    /** YP */
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    /** ZN */
    Axis f_252393_ = r -> new Quaternionf().rotationZ(-r);
    /** ZP */
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
