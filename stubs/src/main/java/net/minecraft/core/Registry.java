// Part of the host stand-in (Minecraft 1.20.1 with Forge): a registry of game objects by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** key: the key of this registry. */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey: the id of a registered value. */
    ResourceLocation m_7981_(T value);

    /** get: the value registered under an id. */
    T m_7745_(ResourceLocation id);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);
}
