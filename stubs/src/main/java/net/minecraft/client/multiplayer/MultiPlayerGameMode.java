// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client's side of the player's actions: menu clicks go to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handleInventoryMouseClick: the click on the client's menu, then the same click is sent to the server. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ != containerId) return;
        menu.m_150399_(slotId, button, type, player);
        ClientPacketListener connection = minecraft.m_91403_();
        if (connection != null) connection.m_104955_(new ServerboundContainerClickPacket(containerId, slotId, button, type));
    }
}
