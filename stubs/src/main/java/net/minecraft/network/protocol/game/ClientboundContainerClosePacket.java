// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server closed a menu; the client closes its screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleContainerClose(this);
    }
}
