// Part of the host stand-in (Minecraft 1.20.1 with Forge): packets sent and not yet delivered, in send order; the host drains it when it pumps.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkQueue {
    /** A packet on its way: to the client of player (PLAY_TO_CLIENT) or to the server (PLAY_TO_SERVER: player is the sender). */
    public interface Packet {
        NetworkDirection direction();

        ServerPlayer player();
    }

    private static final Deque<Packet> QUEUE = new ArrayDeque<>();

    private NetworkQueue() {
    }

    public static synchronized void add(Packet packet) {
        QUEUE.addLast(packet);
    }

    /** The oldest waiting packet, or null. */
    public static synchronized Packet poll() {
        return QUEUE.pollFirst();
    }

    /** Drops every waiting packet (a new server starts). */
    public static synchronized void clear() {
        QUEUE.clear();
    }

    public static synchronized boolean isEmpty() {
        return QUEUE.isEmpty();
    }
}
