// Part of the host stand-in (Minecraft 1.20.1 with Forge): a vertex buffer; nothing is drawn, it only counts finished vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertexCount;

    /**
     * These setters discard their values; Minecraft's BufferBuilder writes them into the buffer.
     */
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    public void m_5752_() {
        vertexCount++;
    }

    public int vertexCount() {
        return vertexCount;
    }
}
