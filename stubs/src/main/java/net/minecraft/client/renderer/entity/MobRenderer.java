// Part of the host stand-in (Minecraft 1.20.1 with Forge): renderer base for mobs.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /** shouldShowName: a mob shows its name only when it asks to (a visible custom name). */
    @Override
    protected boolean m_6512_(T entity) {
        // Lacks the game's named-mob-under-crosshair case.
        return super.m_6512_(entity) && entity.m_6052_();
    }
}
