// Part of the host stand-in (Minecraft 1.20.1 with Forge): shared entity-render state, here the camera's orientation.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** cameraOrientation: the live quaternion; the client sets it from its camera before a frame. */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
