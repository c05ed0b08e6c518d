// Part of the host stand-in (Minecraft 1.20.1 with Forge): a game packet, applied by the listener of the receiving side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** handle */
    void m_5797_(T listener);
}
