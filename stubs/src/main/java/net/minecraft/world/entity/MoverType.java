// Part of the host stand-in (Minecraft 1.20.1 with Forge): what moves an entity in Entity.move.
package net.minecraft.world.entity;

/**
 * The game also has PISTON, SHULKER_BOX and SHULKER.
 */
public enum MoverType {
    SELF,
    PLAYER
}
