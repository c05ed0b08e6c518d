// Part of the host stand-in (Minecraft 1.20.1 with Forge): a texture the texture manager can hold.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
