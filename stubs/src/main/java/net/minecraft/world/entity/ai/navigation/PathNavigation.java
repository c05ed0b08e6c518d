// Part of the host stand-in (Minecraft 1.20.1 with Forge): a mob's navigation; walks straight toward its target (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks per tick walked on the ground for a move input s is about 2.2 * s * s (the game's walking). */
    private static final double WALK_FACTOR = 2.2D;

    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    private boolean haltMotion;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** A path to the position, or null when the position itself is inside a solid block. */
    public Path m_26524_(double x, double y, double z, int accuracy) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!f_26495_.m_8055_(pos).m_60812_(f_26495_, pos).m_83281_()) return null;
        return new Path(new Vec3(x, y, z));
    }

    public Path m_6570_(Entity entity, int accuracy) {
        return this.m_26524_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), accuracy);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return this.m_26536_(this.m_26524_(x, y, z, 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return this.m_26536_(this.m_6570_(entity, 1), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) {
            this.m_26573_();
            return false;
        }
        this.f_26496_ = path;
        this.f_26497_ = speed;
        this.haltMotion = false;
        return true;
    }

    public Path m_26570_() { return f_26496_; }
    public void m_26517_(double speed) { this.f_26497_ = speed; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public boolean m_26572_() { return !this.m_26571_(); }

    public void m_26573_() {
        if (this.f_26496_ != null) this.haltMotion = true;
        this.f_26496_ = null;
    }

    /** Sets the mob's motion for this tick toward the path's end (exactly onto it on the last step) and turns it that way. */
    public void m_7638_() {
        if (haltMotion) {
            Vec3 motion = f_26494_.m_20184_();
            f_26494_.m_20334_(0.0D, motion.f_82480_, 0.0D);
            haltMotion = false;
        }
        if (this.m_26571_()) return;
        Vec3 end = f_26496_.end();
        double dx = end.f_82479_ - f_26494_.m_20185_();
        double dy = end.f_82480_ - f_26494_.m_20186_();
        double dz = end.f_82481_ - f_26494_.m_20189_();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double input = f_26497_ * f_26494_.m_21133_(Attributes.f_22279_);
        double step = WALK_FACTOR * input * input;
        // Minecraft hands each path node to the mob's move control; this stub sets the velocity
        // itself and may land on the end point in one tick.
        if (distance <= step || distance < 1.0E-4D) {
            f_26494_.m_20334_(dx, dy, dz);
            f_26496_.m_77374_();
            haltMotion = true;
        } else {
            f_26494_.m_20334_(dx / distance * step, dy / distance * step, dz / distance * step);
        }
        if (dx * dx + dz * dz > 1.0E-6D) {
            f_26494_.m_146922_((float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F);
        }
    }
}
