// Part of the host stand-in (Minecraft 1.20.1 with Forge): the point the world is viewed from, and where it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() { return position; }

    public void setPosition(Vec3 position) { this.position = position; }

    /** setup, first person: at the entity's eyes, turned as it looks. */
    public void m_90575_(Entity entity) {
        // Unlike Minecraft's, no partial-tick blending or third-person pull-back.
        this.position = entity.m_146892_();
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
        // Turning by -yaw about Y, then pitch about X, so billboards (name tags) face the viewer.
        this.rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    /** rotation. */
    public Quaternionf m_253121_() { return rotation; }

    /** The unit vector the camera looks along (yaw 0 looks to +Z, pitch 90 looks down). */
    public Vec3 lookVector() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
