// Part of the host stand-in (Minecraft 1.20.1 with Forge): what a component itself says (literal text or a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = new net.minecraft.network.chat.contents.LiteralContents("");

    /** The text of these contents alone, translated through the current Language. */
    String resolveText();
}
