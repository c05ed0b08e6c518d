// Part of the host stand-in (Minecraft 1.20.1 with Forge): mod-bus setup event posted on both distributions.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
