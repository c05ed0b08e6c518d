// Part of the host stand-in (Minecraft 1.20.1 with Forge): an NBT short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /** valueOf */
    public static ShortTag m_129258_(short data) {
        // New tag per call; the game caches values from -128 to 1024.
        return new ShortTag(data);
    }

    @Override
    public Short m_8103_() {
        return this.data;
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeShort(this.data);
    }
}
