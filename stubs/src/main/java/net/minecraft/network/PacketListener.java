// Part of the host stand-in (Minecraft 1.20.1 with Forge): something that handles packets.
package net.minecraft.network;

public interface PacketListener {
}
