// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server's end of one player's connection; game packets for the client wait here.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    // Packets sent to the client, in order, until the host delivers them.
    private final Queue<Packet<?>> outgoing = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) {
        outgoing.add(packet);
    }

    public Queue<Packet<?>> outgoing() {
        return outgoing;
    }
}
