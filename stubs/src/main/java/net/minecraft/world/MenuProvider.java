// Part of the host stand-in (Minecraft 1.20.1 with Forge): something that names and creates a container menu for a player.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    /** getDisplayName: the title of the screen. */
    Component m_5446_();
}
