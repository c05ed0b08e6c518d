// Part of the host stand-in (Minecraft 1.20.1 with Forge): keeps the textures registered under their ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** register: a texture registered again under the same id replaces (and closes) the old one. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** getTexture: the texture registered under the id, or null when none was. */
    public AbstractTexture m_118506_(ResourceLocation id) {
        // The game loads a missing one, never null.
        return byPath.get(id);
    }
}
