// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client's options.
package net.minecraft.client;

public class Options {
    /** F1: the HUD and overlays are hidden. */
    public boolean f_92062_;
}
