// Part of the host stand-in (Minecraft 1.20.1 with Forge): the kinds of click a player makes in a container menu.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
