// Part of the host stand-in (Minecraft 1.20.1 with Forge): a kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
