// Part of the host stand-in (Minecraft 1.20.1 with Forge): the hand a living entity uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
