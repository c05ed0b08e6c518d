// Part of the host stand-in (Minecraft 1.20.1 with Forge): an NBT int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        // New tag per call; the game caches values from -128 to 1024.
        return new IntTag(data);
    }

    @Override
    public Integer m_8103_() {
        return this.data;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(this.data);
    }
}
