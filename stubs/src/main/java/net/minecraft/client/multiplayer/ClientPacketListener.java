// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client's end of its connection: applies game packets, sends to the server.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkQueue;

/**
 * Handlers here apply each packet at once on the calling thread, while the game's handlers first
 * pass it to the client's main thread; menu updates also keep no state id, unlike the game's.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    /**
     * This connection is only handed out by m_104910_; sending never goes through it.
     */
    private final Connection connection = new Connection();
    // The server player this client plays (both sides share one JVM): the sender of what this client sends.
    private final ServerPlayer serverPlayer;

    /** A game packet on its way from this client to the server. */
    public record ToServer(ServerPlayer player, Packet<?> packet) implements NetworkQueue.Packet {
        @Override
        public NetworkDirection direction() {
            return NetworkDirection.PLAY_TO_SERVER;
        }
    }

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public Minecraft minecraft() { return minecraft; }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    public Connection m_104910_() { return connection; }

    /** send: queued, delivered to the server when the host pumps. */
    public void m_104955_(Packet<?> packet) {
        // Unlike the game, which writes to its network connection, this queues the packet with its
        // sending server player until the host pumps.
        NetworkQueue.add(new ToServer(serverPlayer, packet));
    }

    private ClientLevel level() { return minecraft.f_91073_; }

    private LocalPlayer player() { return minecraft.f_91074_; }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level().m_7731_(packet.m_131749_(), packet.m_131751_(), 19);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = level().m_7702_(packet.m_131703_());
        if (blockEntity != null) blockEntity.onDataPacket(connection, packet);
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu == null) return;
        List<ItemStack> items = packet.items();
        for (int i = 0; i < items.size() && i < menu.f_38839_.size(); i++) {
            menu.m_38853_(i).m_5852_(items.get(i).m_41777_());
        }
        menu.m_142503_(packet.carried().m_41777_());
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        LocalPlayer player = player();
        if (packet.containerId() == ClientboundContainerSetSlotPacket.CARRIED_ITEM) {
            player.f_36096_.m_142503_(packet.stack().m_41777_());
            return;
        }
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null && packet.slot() >= 0 && packet.slot() < menu.f_38839_.size()) {
            menu.m_38853_(packet.slot()).m_5852_(packet.stack().m_41777_());
        }
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        player().clientSideCloseContainer();
    }

    // The inventory menu (id 0) or the open menu with this id.
    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = player();
        if (containerId == 0) return player.f_36095_;
        return player.f_36096_.f_38840_ == containerId ? player.f_36096_ : null;
    }
}
