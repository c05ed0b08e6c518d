// Part of the host stand-in (Minecraft 1.20.1 with Forge): a click on a menu slot, client to server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;

/**
 * No state id, changed slots or carried stack, unlike the real packet.
 */
public record ServerboundContainerClickPacket(int containerId, int slotId, int button, ClickType clickType)
        implements Packet<ServerGamePacketListener> {
    @Override
    public void m_5797_(ServerGamePacketListener listener) {
        listener.handleContainerClick(this);
    }
}
