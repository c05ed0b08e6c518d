// Part of the host stand-in (Minecraft 1.20.1 with Forge): mod-bus setup event posted on the client only.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
