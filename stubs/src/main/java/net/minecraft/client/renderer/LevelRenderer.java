// Part of the host stand-in (Minecraft 1.20.1 with Forge): the world renderer; here only its line-box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** renderLineBox: the 12 edges of the box as line vertex pairs, each with its edge direction as normal. */
    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        double[] xs = {box.f_82288_, box.f_82291_};
        double[] ys = {box.f_82289_, box.f_82292_};
        double[] zs = {box.f_82290_, box.f_82293_};
        int r = (int) (red * 255.0F), g = (int) (green * 255.0F), b = (int) (blue * 255.0F), a = (int) (alpha * 255.0F);
        for (int corner = 0; corner < 8; corner++) {
            for (int axis = 0; axis < 3; axis++) {
                int bit = 1 << axis;
                if ((corner & bit) != 0) {
                    continue;
                }
                int other = corner | bit;
                float nx = axis == 0 ? 1.0F : 0.0F, ny = axis == 1 ? 1.0F : 0.0F, nz = axis == 2 ? 1.0F : 0.0F;
                for (int end : new int[] {corner, other}) {
                    consumer.m_252986_(pose, (float) xs[end & 1], (float) ys[end >> 1 & 1], (float) zs[end >> 2 & 1])
                            .m_6122_(r, g, b, a).m_252939_(normal, nx, ny, nz).m_5752_();
                }
            }
        }
    }
}
