// Part of the host stand-in (Minecraft 1.20.1 with Forge): one frame of a client: the world (entity and block entity
// renderers, RenderLevelStageEvent), then the HUD overlays, then the open screen. Nothing is drawn; the strings are kept.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

final class ClientFrame {
    /** Full sky and block light: the flat world has no lighting. */
    static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Every entity and block entity farther than this many blocks from the camera is skipped,
     * whatever its size or the options. The game instead scales each entity's cutoff by its
     * bounding box and the entity distance setting.
     */
    static final double RENDER_DISTANCE = 64.0D;
    private static final Map<Minecraft, ClientFrame> FRAMES = new WeakHashMap<>();

    private final Minecraft mc;
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final ForgeGui gui;
    /** The GUI strings of the last frame, where they were drawn. */
    List<GuiGraphics.DrawnString> lastGui = List.of();
    /** The GUI item stacks of the last frame, where they were drawn. */
    List<GuiGraphics.DrawnItem> lastGuiItems = List.of();

    private ClientFrame(Minecraft mc) {
        this.mc = mc;
        this.context = new EntityRendererProvider.Context(dispatcher, new ModelManager(), new EntityModelSet(), mc.f_91062_);
        this.gui = new ForgeGui(mc);
    }

    static synchronized ClientFrame of(Minecraft mc) {
        return FRAMES.computeIfAbsent(mc, ClientFrame::new);
    }

    /** Renders one frame; returns the strings drawn: the world's first, then the HUD's and the screen's. */
    List<String> render(float partialTick) {
        List<String> out = new ArrayList<>();
        mc.f_91062_.clearDrawnInWorld();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            renderLevel(partialTick);
        }
        out.addAll(mc.f_91062_.drawnInWorld());
        mc.f_91062_.clearDrawnInWorld();

        GuiGraphics graphics = new GuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        double scale = mc.m_91268_().m_85449_();
        int mouseX = (int) (mc.f_91067_.m_91589_() / scale);
        int mouseY = (int) (mc.f_91067_.m_91594_() / scale);
        if (mc.f_91073_ != null && !mc.f_91066_.f_92062_) {
            for (IGuiOverlay overlay : ModLoader.guiOverlays().values()) {
                overlay.render(gui, graphics, partialTick, width, height);
            }
        }
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        lastGui = List.copyOf(graphics.strings());
        lastGuiItems = List.copyOf(graphics.items());
        for (GuiGraphics.DrawnString s : lastGui) out.add(s.text());
        return out;
    }

    /** The world seen from the local player's eyes: entities and block entities inside the view, the stage events. */
    private void renderLevel(float partialTick) {
        Camera camera = new Camera();
        camera.m_90575_(mc.f_91074_);
        dispatcher.m_114408_(camera);
        Vec3 cam = camera.m_90583_();
        Matrix4f view = new Matrix4f()
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F));
        float aspect = (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_();
        // The field of view is fixed at 70 degrees, while the game takes it from the player's
        // options (70 by default) and applies FOV effects on top.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D), aspect, 0.05F, 256.0F);
        Frustum frustum = new Frustum(view, projection);
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.clearDrawn();

        // Only six stages are posted, each carrying just the stage, pose stack and camera. Forge's
        // own renderer also posts the cutout, tripwire, particle and weather stages, and fills in
        // the matrices, frustum and partial tick.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, camera);
        for (Entity entity : List.copyOf(mc.f_91073_.entityList())) {
            // First person: the viewing player is not drawn.
            if (entity == mc.f_91074_ || entity.m_213877_()) continue;
            if (entity.m_20182_().m_82557_(cam) > RENDER_DISTANCE * RENDER_DISTANCE) continue;
            renderEntity(entity, frustum, cam, partialTick, poseStack, buffers);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, camera);
        for (BlockEntity be : List.copyOf(mc.f_91073_.blockEntityList())) {
            renderBlockEntity(be, frustum, cam, partialTick, poseStack, buffers);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, camera);
        buffers.m_109911_();
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntity(Entity entity, Frustum frustum, Vec3 cam, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffers) {
        EntityRenderer renderer = entityRenderer(entity);
        if (!renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) return;
        poseStack.m_85836_();
        // The current position and yaw are used here, not values lerped by partialTick from the
        // previous tick as in the game, and the light is always full brightness instead of the
        // light at the entity.
        poseStack.m_85837_(entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_, entity.m_20189_() - cam.f_82481_);
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
        poseStack.m_85849_();
    }

    /** The renderer made from the provider registered for the type; players and unregistered types get plain ones. */
    private EntityRenderer<?> entityRenderer(Entity entity) {
        return entityRenderers.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = ModLoader.entityRenderers().get(type);
            if (provider != null) return provider.m_174009_(context);
            if (entity instanceof Player) return new PlayerRenderer(context);
            return new PlainRenderer(context);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntity(BlockEntity be, Frustum frustum, Vec3 cam, float partialTick, PoseStack poseStack,
                                   MultiBufferSource buffers) {
        BlockEntityRendererProvider<?> provider = ModLoader.blockEntityRenderers().get(be.m_58903_());
        if (provider == null) return;
        AABB box = new AABB(be.m_58899_());
        if (Vec3.m_82512_(be.m_58899_()).m_82557_(cam) > RENDER_DISTANCE * RENDER_DISTANCE || !frustum.m_113029_(box)) return;
        BlockEntityRenderer renderer = blockEntityRenderers.computeIfAbsent(be.m_58903_(),
                type -> provider.m_173570_(new BlockEntityRendererProvider.Context()));
        poseStack.m_85836_();
        poseStack.m_85837_(be.m_58899_().m_123341_() - cam.f_82479_, be.m_58899_().m_123342_() - cam.f_82480_,
                be.m_58899_().m_123343_() - cam.f_82481_);
        renderer.m_6922_(be, partialTick, poseStack, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    /** For entity types without a registered renderer: only the base part (the name tag). */
    private static final class PlainRenderer extends EntityRenderer<Entity> {
        private static final ResourceLocation NONE = ResourceLocation.withDefaultNamespace("textures/misc/unknown.png");

        PlainRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(Entity entity) {
            return NONE;
        }
    }
}
