// Part of the host stand-in (Minecraft 1.20.1 with Forge): how armour reduces damage.
package net.minecraft.world.damagesource;

public class CombatRules {
    public static float m_19272_(float damage, float armor, float toughness) {
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(0.0F, Math.min(20.0F, Math.max(armor - damage / f, armor * 0.2F)));
        return damage * (1.0F - g / 25.0F);
    }
}
