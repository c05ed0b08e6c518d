// Part of the host stand-in (Minecraft 1.20.1 with Forge): one slot of a menu, server to client (container -1, slot -1: the carried stack).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * No state id, unlike the real packet.
 */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack stack)
        implements Packet<ClientGamePacketListener> {
    public static final int CARRIED_ITEM = -1;

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleContainerSetSlot(this);
    }
}
