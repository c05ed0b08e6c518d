// Part of the host stand-in (Minecraft 1.20.1 with Forge): opens a menu on the server and sends its screen, with extra data, to the client.
package net.minecraftforge.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    private static final Map<ServerPlayer, Integer> CONTAINER_COUNTERS = new WeakHashMap<>();

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().m_5776_()) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        if (extraData.readableBytes() > 32600) {
            throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + extraData.readableBytes() + " bytes");
        }
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        int windowId = nextContainerId(player);
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        NetworkQueue.add(new PlayMessages.OpenContainer(player, menu.m_6772_(), windowId, provider.m_5446_(), extraData));
        player.f_36096_ = menu;
        // Forge also posts PlayerContainerEvent.Open on its event bus once the menu is
        // initialised; this stub posts no event.
        player.m_143399_(menu);
    }

    private static synchronized int nextContainerId(ServerPlayer player) {
        int next = CONTAINER_COUNTERS.getOrDefault(player, 0) % 100 + 1;
        CONTAINER_COUNTERS.put(player, next);
        return next;
    }
}
