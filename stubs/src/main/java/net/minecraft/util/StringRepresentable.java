// Part of the host stand-in (Minecraft 1.20.1 with Forge): a value with a serialized (lower-case) name, e.g. for block state properties.
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
