// Part of the host stand-in (Minecraft 1.20.1 with Forge): a player as the server sees it: its server, its connection, its permissions.
package net.minecraft.server.level;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameMode = GameType.SURVIVAL;
    // Sends the open menu's slots and carried stack to this player's client.
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void m_142589_(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
            send(new ClientboundContainerSetContentPacket(menu.f_38840_, List.copyOf(items), carried));
        }

        @Override
        public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            send(new ClientboundContainerSetSlotPacket(menu.f_38840_, slot, stack));
        }

        @Override
        public void m_142529_(AbstractContainerMenu menu, ItemStack stack) {
            send(new ClientboundContainerSetSlotPacket(-1, -1, stack));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
    }

    private void send(Packet<?> packet) {
        if (f_8906_ != null) f_8906_.m_9829_(packet);
    }

    /** initMenu: the menu's contents go to the client now and after each change. */
    public void m_143399_(AbstractContainerMenu menu) {
        menu.m_150416_(containerSynchronizer);
    }

    /** closeContainer: tells the client, then closes the menu here. */
    @Override
    public void m_6915_() {
        send(new ClientboundContainerClosePacket(f_36096_.f_38840_));
        m_9230_();
    }

    /** doCloseContainer: the open menu is removed and the inventory menu is open again. */
    public void m_9230_() {
        // No Forge container-close event is posted here and the inventory menu takes over no state
        // from the closed menu, unlike the real method.
        f_36096_.m_6877_(this);
        super.m_6915_();
    }

    /** Stand-in: the player's game mode (the host tells the client when it changes). */
    public GameType gameMode() {
        return gameMode;
    }

    /**
     * Only stores the mode. The real method also sends the client a game event and updates
     * abilities.
     */
    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }
}
