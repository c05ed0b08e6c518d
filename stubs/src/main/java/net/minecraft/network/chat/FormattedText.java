// Part of the host stand-in (Minecraft 1.20.1 with Forge): text that can be read as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
