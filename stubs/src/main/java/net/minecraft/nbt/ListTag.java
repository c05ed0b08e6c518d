// Part of the host stand-in (Minecraft 1.20.1 with Forge): an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    /** getElementType */
    public int m_7264_() {
        return this.type;
    }

    private boolean accepts(Tag tag) {
        if (tag.m_7060_() == TAG_END) return false;
        if (this.type == TAG_END || this.list.isEmpty()) {
            this.type = tag.m_7060_();
            return true;
        }
        return this.type == tag.m_7060_();
    }

    @Override
    public Tag get(int index) {
        return this.list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = this.list.get(index);
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + this.type);
        this.list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + this.type);
        this.list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = this.list.remove(index);
        if (this.list.isEmpty()) this.type = TAG_END;
        return old;
    }

    @Override
    public int size() {
        return this.list.size();
    }

    /** getCompound: the element at the index, or an empty compound. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>(this.list.size());
        for (Tag t : this.list) copy.add(t.m_6426_());
        return new ListTag(copy, this.type);
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        this.type = this.list.isEmpty() ? TAG_END : this.list.get(0).m_7060_();
        out.writeByte(this.type);
        out.writeInt(this.list.size());
        for (Tag t : this.list) t.m_6434_(out);
    }

    @Override
    public String toString() {
        // Uses List's form, [a, b], with unsuffixed numbers; the game's form is [a,b] with
        // suffixes such as 1b.
        return this.list.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(this.list);
    }

    @Override
    public int hashCode() {
        return this.list.hashCode();
    }
}
