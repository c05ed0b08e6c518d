// Part of the host stand-in (Minecraft 1.20.1 with Forge): one joined player's client: its Minecraft, level, local player and connection.
package standin;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public record ClientSide(ServerPlayer serverPlayer, Minecraft minecraft, ClientLevel level, LocalPlayer player,
        ClientPacketListener connection, List<Object> received) {
    /** The mod's messages this client received, oldest first. */
    public List<Object> received() {
        return received;
    }
}
