// Part of the host stand-in (Minecraft 1.20.1 with Forge): a mob's line-of-sight checks, cached for one tick.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Sensing {
    private static final double MAX_DISTANCE = 128.0D;
    private static final double RAY_STEP = 0.25D;

    private final Mob mob;
    private final Map<Integer, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void m_26789_() { seen.clear(); }

    public boolean m_148306_(Entity entity) {
        return seen.computeIfAbsent(entity.m_19879_(), id -> hasLineOfSight(entity));
    }

    /** True when no block with a collision shape lies on the line between the two eye positions. */
    private boolean hasLineOfSight(Entity entity) {
        Level level = mob.m_9236_();
        if (entity.m_9236_() != level) return false;
        double x0 = mob.m_20185_(), y0 = mob.m_20188_(), z0 = mob.m_20189_();
        double dx = entity.m_20185_() - x0, dy = entity.m_20188_() - y0, dz = entity.m_20189_() - z0;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > MAX_DISTANCE) return false;
        int steps = (int) Math.ceil(length / RAY_STEP);
        // Quarter-block samples, not Minecraft's exact ray clip, so a ray grazing a block corner
        // may pass.
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.m_274561_(x0 + dx * t, y0 + dy * t, z0 + dz * t);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return false;
        }
        return true;
    }
}
