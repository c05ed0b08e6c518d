// Part of the host stand-in (Minecraft 1.20.1 with Forge): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Every call makes a new source, while the game caches its generic and genericKill sources.
 */
public class DamageSources {
    public DamageSource m_269341_() { return new DamageSource("generic", null, null, false, false); }
    public DamageSource m_287172_() { return new DamageSource("genericKill", null, null, true, true); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, mob, false, false); }
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, player, false, false); }
    public DamageSource m_269104_(Entity projectile, Entity owner) { return new DamageSource("thrown", projectile, owner, false, false); }
}
