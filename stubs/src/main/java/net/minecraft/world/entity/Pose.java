// Part of the host stand-in (Minecraft 1.20.1 with Forge): an entity's body pose, kept in its synched data.
package net.minecraft.world.entity;

/**
 * The game has more poses, such as FALL_FLYING and SITTING.
 */
public enum Pose {
    STANDING,
    SLEEPING,
    SWIMMING,
    CROUCHING,
    DYING
}
