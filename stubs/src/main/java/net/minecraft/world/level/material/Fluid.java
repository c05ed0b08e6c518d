// Part of the host stand-in (Minecraft 1.20.1 with Forge): a kind of fluid, with the fluid tags it belongs to.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags = new HashSet<>();
    private final FluidState defaultState = new FluidState(this);

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) {
        this.tags.addAll(Set.of(tags));
    }

    public FluidState m_76145_() {
        return defaultState;
    }

    public boolean m_205067_(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
