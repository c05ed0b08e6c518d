// Part of the host stand-in (Minecraft 1.20.1 with Forge): the vanilla fluids the stand-in world uses.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid();
}
