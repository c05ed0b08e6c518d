// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server side's handler of a player's game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void handleContainerClose(ServerboundContainerClosePacket packet);

    void handleContainerClick(ServerboundContainerClickPacket packet);
}
