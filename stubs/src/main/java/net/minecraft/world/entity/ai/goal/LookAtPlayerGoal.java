// Part of the host stand-in (Minecraft 1.20.1 with Forge): now and then a mob looks at the nearest entity of a class for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * With the given chance per check, picks the mob's attack target, or else the nearest living
 * non-spectator entity of the class within range, and looks at its eyes for 40 to 79 ticks.
 */
public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected Entity f_25513_;
    protected final float f_25514_;
    private int lookTime;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.f_25512_ = mob;
        this.f_25517_ = lookAtType;
        this.f_25514_ = lookDistance;
        this.f_25516_ = probability;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= f_25516_) return false;
        if (f_25512_.m_5448_() != null) {
            this.f_25513_ = f_25512_.m_5448_();
        } else {
            this.f_25513_ = nearest();
        }
        return this.f_25513_ != null;
    }

    private Entity nearest() {
        List<? extends LivingEntity> candidates = f_25512_.m_9236_().m_45976_(f_25517_,
                f_25512_.m_20191_().m_82377_(f_25514_, 3.0D, f_25514_));
        Entity best = null;
        double bestDistance = (double) f_25514_ * f_25514_;
        for (LivingEntity candidate : candidates) {
            if (candidate == f_25512_ || !candidate.m_6084_() || candidate.m_5833_()) continue;
            double distance = candidate.m_20280_(f_25512_);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public boolean m_8045_() {
        if (!f_25513_.m_6084_()) return false;
        if (f_25512_.m_20280_(f_25513_) > (double) (f_25514_ * f_25514_)) return false;
        return this.lookTime > 0;
    }

    @Override
    public void m_8056_() { this.lookTime = 40 + f_25512_.m_217043_().m_188503_(40); }

    @Override
    public void m_8041_() { this.f_25513_ = null; }

    @Override
    public void m_8037_() {
        if (f_25513_.m_6084_()) {
            f_25512_.m_21563_().m_24946_(f_25513_.m_20185_(), f_25513_.m_20188_(), f_25513_.m_20189_());
            this.lookTime--;
        }
    }
}
