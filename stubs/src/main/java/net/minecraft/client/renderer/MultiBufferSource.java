// Part of the host stand-in (Minecraft 1.20.1 with Forge): hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    /** The immediate source: batches per render type until endBatch; drawing a batch is a plain no-op. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> batches = new LinkedHashMap<>();
        private final Set<RenderType> drawn = new LinkedHashSet<>();

        public VertexConsumer m_6299_(RenderType type) {
            return batches.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** endBatch for one render type. */
        public void m_109912_(RenderType type) {
            if (batches.remove(type) != null) drawn.add(type);
        }

        /** endBatch: every open batch. */
        public void m_109911_() {
            drawn.addAll(batches.keySet());
            batches.clear();
        }

        /** Stand-in: the render types whose batches were drawn since the last clearDrawn (a frame clears it first). */
        public Set<RenderType> drawn() {
            return drawn;
        }

        public void clearDrawn() {
            drawn.clear();
        }
    }
}
