// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client closed a menu's screen; the server closes the menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListener> {
    @Override
    public void m_5797_(ServerGamePacketListener listener) {
        listener.handleContainerClose(this);
    }
}
