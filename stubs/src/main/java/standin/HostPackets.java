// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server's own small packets to a client (game mode, held slot, block entity data).
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;

final class HostPackets {
    private HostPackets() {
    }

    private static Minecraft minecraft(ClientGamePacketListener listener) {
        return ((ClientPacketListener) listener).minecraft();
    }

    /** The player's game mode, selected hotbar slot and permission level, sent when they change. */
    record PlayerState(GameType gameMode, int selectedSlot, int permissionLevel) implements Packet<ClientGamePacketListener> {
        /**
         * The game sends these three in separate packets; here one record carries them and goes
         * out again when any of them differs.
         */
        static PlayerState of(ServerPlayer player) {
            return new PlayerState(player.gameMode(), player.m_150109_().f_35977_, player.f_8924_.m_129944_(player.m_36316_()));
        }

        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            Minecraft minecraft = minecraft(listener);
            minecraft.f_91074_.setGameMode(gameMode);
            minecraft.f_91074_.setPermissionLevel(permissionLevel);
            minecraft.f_91074_.m_150109_().f_35977_ = selectedSlot;
        }
    }

    /** A block entity's update tag, as sent with the chunk (handleUpdateTag). */
    record BlockEntityTag(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            BlockEntity blockEntity = minecraft(listener).f_91073_.m_7702_(pos);
            if (blockEntity != null) blockEntity.handleUpdateTag(tag);
        }
    }
}
