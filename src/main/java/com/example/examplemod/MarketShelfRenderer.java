/*
 * Draws each shelf's offer results and price tags, turned to match the block's facing. m_6922_
 * reads the SLOT_COUNT offers through shelf.getOffer and skips empty results. It lays the items
 * out on a two-column, three-row grid. For offers with a non-empty cost it asks
 * ClientEconomyCache.format for a price string and draws a textured tag only when that string is
 * non-empty. Pose pushes and pops come in pairs, so each slot starts from the block's rotated
 * frame.
 */
package com.example.examplemod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class MarketShelfRenderer implements BlockEntityRenderer<MarketShelfBlockEntity> {
    /**
     * drawTagQuad samples only an 80 by 48 region of this texture, measured on a 256 grid.
     */
    private static final ResourceLocation PRICE_TAG_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/block/price_tag.png");

    // Packed light value for full brightness
    private static final int FULL_BRIGHT = 15728880;

    /**
     * The context is accepted but nothing is stored from it.
     */
    public MarketShelfRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(MarketShelfBlockEntity shelf, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        Font font = Minecraft.m_91087_().f_91062_;
        // States without f_54117_ are drawn as if facing NORTH.
        Direction facing = shelf.m_58900_().m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? shelf.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        // Rotates about the block centre: move to (0.5, 0, 0.5), turn by rotationForFacing, move
        // back. The layout below can then use one set of coordinates for all facings.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationForFacing(facing)));
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);

        for (int i = 0; i < MarketShelfBlockEntity.SLOT_COUNT; i++) {
            ShelfTradeOffer offer = shelf.getOffer(i);
            ItemStack stack = offer.result();
            if (stack.m_41619_()) {
                continue;
            }

            // Slot 3 gives column 1 and row 1, so x 0.68 and y 0.98; slots 4 and 5 fall to the
            // default row height 1.61.
            int col = i % 2;
            int row = i / 2;
            double x = col == 0 ? 0.32D : 0.68D;
            double y = switch (row) {
                case 0 -> 0.29D;
                case 1 -> 0.98D;
                default -> 1.61D;
            };
            double z = 0.82D;

            // Each item gets its own push and pop, a 180-degree turn and 0.24 scale. It is drawn
            // with FULL_BRIGHT instead of packedLight, and the slot index is the last argument.
            poseStack.m_85836_();
            poseStack.m_85837_(x, y, z);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            poseStack.m_85841_(0.24F, 0.24F, 0.24F);
            itemRenderer.m_269128_(
                    stack,
                    ItemDisplayContext.FIXED,
                    FULL_BRIGHT,
                    packedOverlay,
                    poseStack,
                    buffer,
                    shelf.m_58904_(),
                    i
            );
            poseStack.m_85849_();

            // The tag sits 0.15 below the item and at z 1.035, further out than the item's 0.82.
            if (!offer.cost().m_41619_()) {
                String price = ClientEconomyCache.format(offer.cost(), offer.costCount());
                if (!price.isEmpty()) {
                    String name = stack.m_41786_().getString();
                    renderPriceTag(poseStack, buffer, font, x, y - 0.15D, 1.035D, name, price);
                }
            }
        }

        poseStack.m_85849_();
    }

    /**
     * Draws the quad, then two centred lines: the name cut to 18 characters at y 0.038, and the
     * price at y 0.002 with a larger base scale.
     */
    private static void renderPriceTag(PoseStack poseStack, MultiBufferSource buffer, Font font,
                                       double x, double y, double z, String productName, String price) {
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        drawTagQuad(poseStack, buffer);
        drawCenteredTagText(poseStack, buffer, font, compact(productName, 18), 0.038D, 0.0045F, 26);
        drawCenteredTagText(poseStack, buffer, font, price, 0.002D, 0.0058F, 28);
        poseStack.m_85849_();
    }

    /**
     * Text is offset 0.006 along negative z from the tag plane. It is centred by starting at minus
     * half its width, and x and y are scaled by -scale.
     */
    private static void drawCenteredTagText(PoseStack poseStack, MultiBufferSource buffer, Font font,
                                            String text, double y, float baseScale, int maxWidth) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, y, -0.006D);
        float scale = baseScale;
        int textWidth = font.m_92895_(text);
        // Shrink text that would overflow the tag
        if (textWidth > maxWidth) {
            scale *= (float) maxWidth / (float) textWidth;
        }
        poseStack.m_85841_(-scale, -scale, scale);
        font.m_271703_(
                text,
                -font.m_92895_(text) / 2.0F,
                0.0F,
                0xFF151B22,
                false,
                poseStack.m_85850_().m_252922_(),
                buffer,
                Font.DisplayMode.NORMAL,
                0,
                FULL_BRIGHT
        );
        poseStack.m_85849_();
    }

    /**
     * A 0.34 by 0.20 quad centred on the origin at z 0. Its four vertices run bottom-left,
     * bottom-right, top-right, top-left, with v1 on the bottom edge.
     */
    private static void drawTagQuad(PoseStack poseStack, MultiBufferSource buffer) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(PRICE_TAG_TEXTURE));
        float w = 0.34F;
        float h = 0.20F;
        float x0 = -w / 2.0F;
        float x1 = w / 2.0F;
        float y0 = -h / 2.0F;
        float y1 = h / 2.0F;
        float z = 0.0F;
        float u0 = 0.0F;
        float v0 = 0.0F;
        float u1 = 80.0F / 256.0F;
        float v1 = 48.0F / 256.0F;

        vertex(vc, matrix, normal, x0, y0, z, u0, v1);
        vertex(vc, matrix, normal, x1, y0, z, u1, v1);
        vertex(vc, matrix, normal, x1, y1, z, u1, v0);
        vertex(vc, matrix, normal, x0, y1, z, u0, v0);
    }

    /**
     * Every vertex is opaque white with a fixed overlay and FULL_BRIGHT light. The normal (0, 0,
     * -1) is passed through the pose's normal matrix.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v) {
        vc.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }

    /**
     * Null gives "". Longer text keeps max - 1 characters plus ".", so a 25-character name with
     * max 18 becomes 17 characters and a dot; at least one character is always kept.
     */
    private static String compact(String text, int max) {
        if (text == null) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(1, max - 1)) + ".";
    }

    /**
     * UP and DOWN, like SOUTH, map to 0 degrees.
     */
    private static float rotationForFacing(Direction facing) {
        return switch (facing) {
            case SOUTH -> 0.0F;
            case EAST -> 90.0F;
            case NORTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }
}
