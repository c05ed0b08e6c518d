// Part of the host stand-in (Minecraft 1.20.1 with Forge): the player as the client sees itself.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    /** connection */
    public final ClientPacketListener f_108617_;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        // Starts at the origin with yaw 0; the game starts it at the level's shared spawn point
        // and angle.
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_108617_ = connection;
    }

    /** The game mode the server last told this client. */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    /** The permission level the server last told this client. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** closeContainer: tells the server, then closes here. */
    @Override
    public void m_6915_() {
        f_108617_.m_104955_(new ServerboundContainerClosePacket(f_36096_.f_38840_));
        clientSideCloseContainer();
    }

    /** clientSideCloseContainer: back to the inventory menu, no screen. */
    public void clientSideCloseContainer() {
        super.m_6915_();
        f_108617_.minecraft().m_91152_(null);
    }
}
