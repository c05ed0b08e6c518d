// Part of the host stand-in (Minecraft 1.20.1 with Forge): finds resources by id (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);
}
