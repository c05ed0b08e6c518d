// Part of the host stand-in (Minecraft 1.20.1 with Forge): every slot of a menu and the carried stack, server to client.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks the state id of the game's packet.
 */
public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items, ItemStack carried)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleContainerContent(this);
    }
}
