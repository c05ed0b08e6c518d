// Part of the host stand-in (Minecraft 1.20.1 with Forge): literal component text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String resolveText() {
        return this.text;
    }

    @Override
    public String toString() {
        return "literal{" + this.text + "}";
    }
}
