// Part of the host stand-in (Minecraft 1.20.1 with Forge): who runs a command: where feedback goes, the level, the server and the entity (a player or none).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, ServerLevel level, MinecraftServer server, Entity entity) {
        this.source = source;
        this.level = level;
        this.server = server;
        this.entity = entity;
    }

    /** getEntity: null for the server console. */
    public Entity m_81373_() {
        return this.entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (this.entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return this.level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return this.server;
    }

    /** sendFailure: shown in red. */
    public void m_81352_(Component message) {
        // Always sends here; the game skips sources that refuse failures, and silent stacks.
        this.source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
