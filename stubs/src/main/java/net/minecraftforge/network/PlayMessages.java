// Part of the host stand-in (Minecraft 1.20.1 with Forge): Forge's own play packets (opening a menu screen on the client).
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

public class PlayMessages {
    /**
     * Tells player's client to open the screen of a menu: the client creates its menu with
     * type.create(windowId, inventory, additionalData) and opens the screen registered for type.
     */
    public record OpenContainer(ServerPlayer player, MenuType<?> type, int windowId, Component name,
            FriendlyByteBuf additionalData) implements NetworkQueue.Packet {
        @Override
        public NetworkDirection direction() {
            return NetworkDirection.PLAY_TO_CLIENT;
        }
    }
}
