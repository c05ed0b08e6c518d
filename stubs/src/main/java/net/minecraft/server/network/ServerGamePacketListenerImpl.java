// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server's end of one player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkQueue;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    /** A game packet on its way to the player's client. */
    public record ToClient(ServerPlayer player, Packet<?> packet) implements NetworkQueue.Packet {
        @Override
        public NetworkDirection direction() {
            return NetworkDirection.PLAY_TO_CLIENT;
        }
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** send: queued, delivered to the client when the host pumps. */
    public void m_9829_(Packet<?> packet) {
        NetworkQueue.add(new ToClient(f_9743_, packet));
    }

    /** The same click on the server's menu; then its whole contents go back, so the server's contents win. */
    @Override
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        // The real handler also checks spectators and the slot index, and sends everything back
        // only when the client's state id is stale.
        AbstractContainerMenu menu = f_9743_.f_36096_;
        if (menu.f_38840_ != packet.containerId() || !menu.m_6875_(f_9743_)) return;
        menu.m_150399_(packet.slotId(), packet.button(), packet.clickType(), f_9743_);
        menu.m_150429_();
    }

    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (f_9743_.f_36096_.f_38840_ == packet.containerId()) f_9743_.m_9230_();
    }
}
