// Part of the host stand-in (Minecraft 1.20.1 with Forge): listener order on a bus, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
