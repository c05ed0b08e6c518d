// Part of the host stand-in (Minecraft 1.20.1 with Forge): the vanilla fluids the stand-in world uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid();
    /** WATER */
    public static final Fluid f_76193_ = new Fluid(FluidTags.f_13131_);
}
