// Part of the host stand-in (Minecraft 1.20.1 with Forge): what caused some damage: its kind and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Boolean flags stand in for the game's damage-type tags.
 */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesArmor;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesArmor, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesArmor = bypassesArmor;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public boolean bypassesArmor() { return bypassesArmor; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    /**
     * A causing entity adds ".player" here, but the game keeps that suffix for a kill credit when
     * the source has no entities.
     */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + msgId;
        return causingEntity == null
                ? Component.m_237110_(key, victim.m_5446_())
                : Component.m_237110_(key + ".player", victim.m_5446_(), causingEntity.m_5446_());
    }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
