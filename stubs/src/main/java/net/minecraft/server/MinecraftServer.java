// Part of the host stand-in (Minecraft 1.20.1 with Forge): the game server: its level, its players and their permissions.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList;
    private final ServerLevel overworld;
    private final Commands commands = new Commands();

    public MinecraftServer() {
        this.playerList = new PlayerList(this);
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    // The permission level of a profile: its operator level, 0 for others.
    public int m_129944_(GameProfile profile) {
        return playerList.opLevel(profile);
    }
}
