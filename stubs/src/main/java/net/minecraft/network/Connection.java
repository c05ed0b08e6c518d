// Part of the host stand-in (Minecraft 1.20.1 with Forge): a network connection endpoint (both sides share one JVM here).
package net.minecraft.network;

/**
 * Empty here; the game's Connection is a Netty channel handler carrying packets.
 */
public class Connection {
}
