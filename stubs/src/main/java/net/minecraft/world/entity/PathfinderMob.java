// Part of the host stand-in (Minecraft 1.20.1 with Forge): a mob that walks to targets (the base of SteveNPC).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** How much the mob likes to walk to the position; random-position goals keep the best. */
    public float m_21692_(BlockPos pos) { return 0.0F; }

    public boolean m_21691_() { return !this.m_21573_().m_26571_(); }
}
