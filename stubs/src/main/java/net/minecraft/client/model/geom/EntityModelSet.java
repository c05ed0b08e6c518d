// Part of the host stand-in (Minecraft 1.20.1 with Forge): the known model layers; baking one builds a fresh part tree.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = new HashMap<>();

    /** The player layers (body and both armour layers) share the humanoid part tree. */
    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, EntityModelSet::humanoid);
        roots.put(ModelLayers.f_171164_, EntityModelSet::humanoid);
        roots.put(ModelLayers.f_171165_, EntityModelSet::humanoid);
    }

    /** bakeLayer. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Supplier<ModelPart> root = roots.get(layer);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return root.get();
    }

    /**
     * Unlike the game, there are no hat or player overlay parts, so getting one throws.
     */
    private static ModelPart humanoid() {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0.0F, 0.0F, 0.0F));
        parts.put("body", part(0.0F, 0.0F, 0.0F));
        parts.put("right_arm", part(-5.0F, 2.0F, 0.0F));
        parts.put("left_arm", part(5.0F, 2.0F, 0.0F));
        parts.put("right_leg", part(-1.9F, 12.0F, 0.0F));
        parts.put("left_leg", part(1.9F, 12.0F, 0.0F));
        return new ModelPart(parts);
    }

    private static ModelPart part(float x, float y, float z) {
        ModelPart part = new ModelPart(Map.of());
        part.m_104227_(x, y, z);
        return part;
    }
}
