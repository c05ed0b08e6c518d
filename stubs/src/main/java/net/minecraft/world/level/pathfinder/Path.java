// Part of the host stand-in (Minecraft 1.20.1 with Forge): a walk to one target; the stand-in walks it in a straight line.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final BlockPos target;
    private final Vec3 end;
    private boolean done;

    public Path(Vec3 end) {
        this.end = end;
        this.target = BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_);
    }

    public BlockPos m_77406_() { return target; }
    public Vec3 end() { return end; }
    public boolean m_77392_() { return done; }
    public void m_77374_() { this.done = true; }
    /**
     * Always true here; Minecraft's is false when the target was unreachable.
     */
    public boolean m_77403_() { return true; }
}
