// Part of the host stand-in (Minecraft 1.20.1 with Forge): the logical side (client or server) a piece of code runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}
