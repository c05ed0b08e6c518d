// Part of the host stand-in (Minecraft 1.20.1 with Forge): who asks for a collision shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() {
        return EntityCollisionContext.f_82868_;
    }
}
