// Part of the host stand-in (Minecraft 1.20.1 with Forge): whoever receives a command's feedback messages.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);
}
