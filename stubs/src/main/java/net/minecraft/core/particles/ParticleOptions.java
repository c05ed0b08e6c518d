// Part of the host stand-in (Minecraft 1.20.1 with Forge): what a particle spawn asks for (drawn by nobody here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
