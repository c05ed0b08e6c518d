// Part of the host stand-in (Minecraft 1.20.1 with Forge): base entity renderer (culling, name tag); drawing is a plain no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
        this.font = context.m_174028_();
    }

    /** shouldRender: the entity's box is inside the view volume. */
    public boolean m_5523_(T entity, Frustum camera, double camX, double camY, double camZ) {
        // Unlike the game, there is no distance check and no noCulling, and the box is not grown
        // by 0.5.
        return camera.m_113029_(entity.m_20191_());
    }

    /**
     * render: the base part offers the name tag to RenderNameTagEvent (Forge), which may replace its content, then
     * draws it when the entity shows its name.
     */
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_());
        MinecraftForge.EVENT_BUS.post(event);
        // The event result is ignored; in Forge, ALLOW forces the tag and DENY hides it.
        if (m_6512_(entity)) {
            m_7649_(entity, event.getContent(), poseStack, buffer, packedLight);
        }
    }

    /** shouldShowName. */
    protected boolean m_6512_(T entity) {
        return entity.m_6052_();
    }

    /** renderNameTag: centred above the entity, facing the camera. */
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        String text = name.getString();
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        font.m_271703_(text, -font.m_92895_(text) / 2.0F, 0.0F, 0xFFFFFFFF, false, poseStack.m_85850_().m_252922_(),
                buffer, Font.DisplayMode.NORMAL, 0, packedLight);
        poseStack.m_85849_();
    }

    /** getTextureLocation. */
    public abstract ResourceLocation m_5478_(T entity);

    /** getFont. */
    public Font m_114481_() {
        return font;
    }
}
