// Part of the host stand-in (Minecraft 1.20.1 with Forge): the collision context; only the empty one (no entity) is used.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
    /** EMPTY */
    protected static final CollisionContext f_82868_ = new EntityCollisionContext();

    protected EntityCollisionContext() {
    }
}
