// Part of the host stand-in (Minecraft 1.20.1 with Forge): picks random standable positions around a mob (anywhere, or toward a point).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private static final int ATTEMPTS = 10;

    /** A random standable position within horizontalRange blocks (and verticalRange up or down), or null. */
    public static Vec3 m_148403_(PathfinderMob mob, int horizontalRange, int verticalRange) {
        RandomSource random = mob.m_217043_();
        return pick(mob, verticalRange, () -> {
            int dx = random.m_188503_(2 * horizontalRange + 1) - horizontalRange;
            int dz = random.m_188503_(2 * horizontalRange + 1) - horizontalRange;
            return new int[] {dx, dz};
        });
    }

    /** Like m_148403_, but within maxAngle radians of the direction from the mob to the given point. */
    public static Vec3 m_148412_(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 towards, double maxAngle) {
        RandomSource random = mob.m_217043_();
        double base = Math.atan2(towards.f_82481_ - mob.m_20189_(), towards.f_82479_ - mob.m_20185_());
        return pick(mob, verticalRange, () -> {
            double angle = base + (random.m_188500_() * 2.0D - 1.0D) * maxAngle;
            double distance = Math.sqrt(random.m_188500_()) * horizontalRange;
            return new int[] {(int) Math.round(Math.cos(angle) * distance), (int) Math.round(Math.sin(angle) * distance)};
        });
    }

    private static Vec3 pick(PathfinderMob mob, int verticalRange, java.util.function.Supplier<int[]> offsets) {
        BlockPos origin = mob.m_20183_();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < ATTEMPTS; i++) {
            int[] offset = offsets.get();
            // Minecraft also skips spots outside the mob's home restriction or the world's height
            // limits; this stub only wants free space above a solid block.
            BlockPos pos = standable(mob.m_9236_(), origin.m_123341_() + offset[0], origin.m_123342_(), origin.m_123343_() + offset[1], verticalRange);
            if (pos == null) continue;
            float value = mob.m_21692_(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : new Vec3(best.m_123341_() + 0.5D, best.m_123342_(), best.m_123343_() + 0.5D);
    }

    /** The nearest height (within range) where the block is free and the block below is solid. */
    private static BlockPos standable(Level level, int x, int y, int z, int verticalRange) {
        for (int d = 0; d <= verticalRange; d++) {
            for (int dy : d == 0 ? new int[] {0} : new int[] {d, -d}) {
                BlockPos pos = new BlockPos(x, y + dy, z);
                if (free(level, pos) && free(level, pos.m_7494_()) && !free(level, pos.m_7495_())) return pos;
            }
        }
        return null;
    }

    private static boolean free(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
