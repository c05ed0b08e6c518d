// Part of the host stand-in (Minecraft 1.20.1 with Forge): the particle kinds the mod spawns (particles are not drawn here).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    public static final SimpleParticleType f_123769_ = new SimpleParticleType();
    public static final SimpleParticleType f_123795_ = new SimpleParticleType();
    public static final SimpleParticleType f_123816_ = new SimpleParticleType();

    private ParticleTypes() {
    }
}
