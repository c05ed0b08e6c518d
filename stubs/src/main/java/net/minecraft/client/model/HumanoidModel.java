// Part of the host stand-in (Minecraft 1.20.1 with Forge): the humanoid model (head, body, arms, legs) and its pose.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    /**
     * setupAnim: every rotation is set afresh each frame. The head follows yaw and pitch (degrees); arms and legs
     * swing opposite each other with the walk phase (limbSwing) by its strength (limbSwingAmount).
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Unlike the game, this stub ignores ageInTicks and the entity's state, so there is no arm
        // bob, crouch, swim or attack swing.
        float rad = (float) Math.PI / 180.0F;
        setRotation(f_102808_, headPitch * rad, netHeadYaw * rad, 0.0F);
        setRotation(f_102810_, 0.0F, 0.0F, 0.0F);
        float phase = limbSwing * 0.6662F;
        float forward = (float) Math.cos(phase);
        float back = (float) Math.cos(phase + Math.PI);
        setRotation(f_102811_, back * limbSwingAmount, 0.0F, 0.0F);
        setRotation(f_102812_, forward * limbSwingAmount, 0.0F, 0.0F);
        setRotation(f_102813_, forward * 1.4F * limbSwingAmount, 0.0F, 0.0F);
        setRotation(f_102814_, back * 1.4F * limbSwingAmount, 0.0F, 0.0F);
    }

    private static void setRotation(ModelPart part, float x, float y, float z) {
        part.f_104203_ = x;
        part.f_104204_ = y;
        part.f_104205_ = z;
    }
}
