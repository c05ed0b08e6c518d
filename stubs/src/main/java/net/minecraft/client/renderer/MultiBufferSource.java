// Part of the host stand-in (Minecraft 1.20.1 with Forge): hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    /** The immediate source: batches per render type until endBatch; drawing a batch is a plain no-op. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> batches = new LinkedHashMap<>();

        public VertexConsumer m_6299_(RenderType type) {
            return batches.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** endBatch for one render type. */
        public void m_109912_(RenderType type) {
            batches.remove(type);
        }

        /** endBatch: every open batch. */
        public void m_109911_() {
            batches.clear();
        }
    }
}
