// Part of the host stand-in (Minecraft 1.20.1 with Forge): shared entity-render state: the camera and its orientation.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();
    public Camera f_114358_;

    /** prepare: the frame's camera; the orientation follows it. */
    public void m_114408_(Camera camera) {
        this.f_114358_ = camera;
        this.cameraOrientation.set(camera.m_253121_());
    }

    /** cameraOrientation: the live quaternion, set from the camera before a frame. */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
