// Part of the host stand-in (Minecraft 1.20.1 with Forge): a named render state (with its texture); the key of a buffer batch.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and an optional texture, with none of the vertex format, shader or render
 * state setup the game's render types carry.
 */
public final class RenderType {
    private static final Map<RenderType, RenderType> INTERNED = new ConcurrentHashMap<>();
    private static final RenderType LINES = of("lines", null);
    private static final RenderType LINE_STRIP = of("line_strip", null);

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        RenderType type = new RenderType(name, texture);
        return INTERNED.computeIfAbsent(type, t -> t);
    }

    /** lines. */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** lineStrip. */
    public static RenderType m_173247_() {
        return LINE_STRIP;
    }

    /** entityCutout. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    /** entityCutoutNoCull. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    /** entityTranslucent. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    /** Stand-in: the texture this state binds, or null. */
    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
