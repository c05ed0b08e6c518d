// Part of the host stand-in (Minecraft 1.20.1 with Forge): why an entity was spawned.
package net.minecraft.world.entity;

/**
 * The game has many more reasons, such as SPAWNER and BREEDING.
 */
public enum MobSpawnType {
    NATURAL,
    SPAWN_EGG,
    COMMAND,
    EVENT
}
