// Part of the host stand-in (Minecraft 1.20.1 with Forge): an NBT long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long data) {
        // New tag per call; the game caches values from -128 to 1024.
        return new LongTag(data);
    }

    @Override
    public Long m_8103_() {
        return this.data;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(this.data);
    }
}
