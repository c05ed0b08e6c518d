// Part of the host stand-in (Minecraft 1.20.1 with Forge): the game's packet buffer: a Netty ByteBuf (by delegation) plus game-type codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            this.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        this.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = this.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            // Throws IllegalStateException here; the game throws Netty's EncoderException for text
            // that is too long.
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        this.writeBytes(bytes);
        return this;
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        // Both length checks and the negative-length check throw IllegalStateException here; the
        // game throws Netty's DecoderException with the same messages.
        if (byteLength > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[byteLength];
        this.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** readUtf */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        this.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(this.readLong());
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        this.writeLong(id.getMostSignificantBits());
        this.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(this.readLong(), this.readLong());
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeNbt: a single 0 byte for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            this.writeByte(0);
        } else {
            try {
                NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
            } catch (IOException e) {
                // Wraps the failure in IllegalStateException; the game wraps it in Netty's
                // EncoderException.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    /** readNbt: null when a 0 byte was written. */
    public CompoundTag m_130260_() {
        int start = this.readerIndex();
        if (this.readByte() == 0) return null;
        this.readerIndex(start);
        try {
            // Reads with no size limit and wraps failures in IllegalStateException; the game's
            // readNbt stops input past 2097152 bytes through an NbtAccounter and wraps failures in
            // EncoderException.
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writeItem: presence, item id, count and the stack's tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            this.writeBoolean(false);
        } else {
            this.writeBoolean(true);
            // The item goes out as its registry name string, its count as a VarInt and its tag
            // always, so the bytes differ from the game's, which writes the numeric registry id as
            // a VarInt, the count as one byte, and the tag only for some items.
            m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
            m_130130_(stack.m_41613_());
            m_130079_(stack.m_41783_());
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!this.readBoolean()) return ItemStack.f_41583_;
        // Expects the layout written above, so it cannot read item bytes in the game's format.
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        int count = m_130242_();
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(m_130260_());
        return stack;
    }

    /** writeComponent: contents, style and siblings. */
    public FriendlyByteBuf m_130083_(Component component) {
        // Components go out in a binary layout of this stub: a marker byte, 1 for translatable
        // contents with key, optional fallback and arguments, 0 for anything else as plain text,
        // then style and siblings; the game writes the component as a JSON string of at most
        // 262144 characters, so neither side can read the other's bytes.
        ComponentContents contents = component.m_214077_();
        if (contents instanceof TranslatableContents t) {
            this.writeByte(1);
            m_130070_(t.m_237508_());
            this.writeBoolean(t.fallback() != null);
            if (t.fallback() != null) m_130070_(t.fallback());
            m_130130_(t.m_237523_().length);
            for (Object arg : t.m_237523_()) {
                if (arg instanceof Component c) {
                    this.writeBoolean(true);
                    m_130083_(c);
                } else {
                    this.writeBoolean(false);
                    m_130070_(String.valueOf(arg));
                }
            }
        } else {
            this.writeByte(0);
            // Contents other than translatable ones, such as a score or keybind in the game, are
            // flattened to the text resolveText gives and come back as a literal component.
            m_130070_(contents.resolveText());
        }
        Style style = component.m_7383_();
        // Only the colour, five on/off flags and the click event are written; hover events,
        // insertion text and font, which the game's JSON carries, are not sent and come back
        // absent.
        this.writeBoolean(style.m_131135_() != null);
        if (style.m_131135_() != null) this.writeInt(style.m_131135_().m_131265_());
        writeFlag(style.m_131154_());
        writeFlag(style.m_131161_());
        writeFlag(style.m_131168_());
        writeFlag(style.m_131171_());
        writeFlag(style.m_131176_());
        ClickEvent click = style.m_131182_();
        this.writeBoolean(click != null);
        if (click != null) {
            m_130068_(click.m_130622_());
            m_130070_(click.m_130623_());
        }
        m_130130_(component.m_7360_().size());
        for (Component sibling : component.m_7360_()) m_130083_(sibling);
        return this;
    }

    private void writeFlag(boolean value) {
        this.writeBoolean(value);
    }

    /** readComponent */
    public MutableComponent m_130238_() {
        MutableComponent component;
        if (this.readByte() == 1) {
            String key = m_130277_();
            String fallback = this.readBoolean() ? m_130277_() : null;
            Object[] args = new Object[m_130242_()];
            for (int i = 0; i < args.length; i++) args[i] = this.readBoolean() ? m_130238_() : m_130277_();
            component = MutableComponent.m_237204_(new TranslatableContents(key, fallback, args));
        } else {
            component = Component.m_237113_(m_130277_());
        }
        Style style = Style.f_131099_;
        if (this.readBoolean()) style = style.m_131148_(TextColor.m_131266_(this.readInt()));
        if (this.readBoolean()) style = style.m_131136_(true);
        if (this.readBoolean()) style = style.m_131155_(true);
        if (this.readBoolean()) style = style.m_131162_(true);
        if (this.readBoolean()) style = style.m_178522_(true);
        if (this.readBoolean()) style = style.m_178524_(true);
        if (this.readBoolean()) style = style.m_131142_(new ClickEvent(m_130066_(ClickEvent.Action.class), m_130277_()));
        component.m_6270_(style);
        int siblings = m_130242_();
        for (int i = 0; i < siblings; i++) component.m_7220_(m_130238_());
        return component;
    }

    /** The wrapped buffer. */
    public ByteBuf source() {
        return this.source;
    }

    // ---- ByteBuf, delegated to the wrapped buffer ----
    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return this.source.alloc();
    }
    @Override
    public byte[] array() {
        return this.source.array();
    }
    @Override
    public int arrayOffset() {
        return this.source.arrayOffset();
    }
    @Override
    public io.netty.buffer.ByteBuf asReadOnly() {
        return this.source.asReadOnly();
    }
    @Override
    public int bytesBefore(byte a0) {
        return this.source.bytesBefore(a0);
    }
    @Override
    public int bytesBefore(int a0, byte a1) {
        return this.source.bytesBefore(a0, a1);
    }
    @Override
    public int bytesBefore(int a0, int a1, byte a2) {
        return this.source.bytesBefore(a0, a1, a2);
    }
    @Override
    public int capacity() {
        return this.source.capacity();
    }
    @Override
    public FriendlyByteBuf capacity(int a0) {
        this.source.capacity(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf clear() {
        this.source.clear();
        return this;
    }
    @Override
    public int compareTo(io.netty.buffer.ByteBuf a0) {
        return this.source.compareTo(a0);
    }
    @Override
    public io.netty.buffer.ByteBuf copy() {
        return this.source.copy();
    }
    @Override
    public io.netty.buffer.ByteBuf copy(int a0, int a1) {
        return this.source.copy(a0, a1);
    }
    @Override
    public FriendlyByteBuf discardReadBytes() {
        this.source.discardReadBytes();
        return this;
    }
    @Override
    public FriendlyByteBuf discardSomeReadBytes() {
        this.source.discardSomeReadBytes();
        return this;
    }
    @Override
    public io.netty.buffer.ByteBuf duplicate() {
        return this.source.duplicate();
    }
    @Override
    public int ensureWritable(int a0, boolean a1) {
        return this.source.ensureWritable(a0, a1);
    }
    @Override
    public FriendlyByteBuf ensureWritable(int a0) {
        this.source.ensureWritable(a0);
        return this;
    }
    @Override
    public boolean equals(java.lang.Object a0) {
        return this.source.equals(a0);
    }
    @Override
    public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return this.source.forEachByte(a0, a1, a2);
    }
    @Override
    public int forEachByte(io.netty.util.ByteProcessor a0) {
        return this.source.forEachByte(a0);
    }
    @Override
    public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return this.source.forEachByteDesc(a0, a1, a2);
    }
    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor a0) {
        return this.source.forEachByteDesc(a0);
    }
    @Override
    public boolean getBoolean(int a0) {
        return this.source.getBoolean(a0);
    }
    @Override
    public byte getByte(int a0) {
        return this.source.getByte(a0);
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, byte[] a1, int a2, int a3) {
        this.source.getBytes(a0, a1, a2, a3);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, byte[] a1) {
        this.source.getBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) {
        this.source.getBytes(a0, a1, a2, a3);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) {
        this.source.getBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) {
        this.source.getBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException {
        this.source.getBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf getBytes(int a0, java.nio.ByteBuffer a1) {
        this.source.getBytes(a0, a1);
        return this;
    }
    @Override
    public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return this.source.getBytes(a0, a1, a2, a3);
    }
    @Override
    public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException {
        return this.source.getBytes(a0, a1, a2);
    }
    @Override
    public char getChar(int a0) {
        return this.source.getChar(a0);
    }
    @Override
    public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) {
        return this.source.getCharSequence(a0, a1, a2);
    }
    @Override
    public double getDouble(int a0) {
        return this.source.getDouble(a0);
    }
    @Override
    public float getFloat(int a0) {
        return this.source.getFloat(a0);
    }
    @Override
    public int getInt(int a0) {
        return this.source.getInt(a0);
    }
    @Override
    public int getIntLE(int a0) {
        return this.source.getIntLE(a0);
    }
    @Override
    public long getLong(int a0) {
        return this.source.getLong(a0);
    }
    @Override
    public long getLongLE(int a0) {
        return this.source.getLongLE(a0);
    }
    @Override
    public int getMedium(int a0) {
        return this.source.getMedium(a0);
    }
    @Override
    public int getMediumLE(int a0) {
        return this.source.getMediumLE(a0);
    }
    @Override
    public short getShort(int a0) {
        return this.source.getShort(a0);
    }
    @Override
    public short getShortLE(int a0) {
        return this.source.getShortLE(a0);
    }
    @Override
    public short getUnsignedByte(int a0) {
        return this.source.getUnsignedByte(a0);
    }
    @Override
    public long getUnsignedInt(int a0) {
        return this.source.getUnsignedInt(a0);
    }
    @Override
    public long getUnsignedIntLE(int a0) {
        return this.source.getUnsignedIntLE(a0);
    }
    @Override
    public int getUnsignedMedium(int a0) {
        return this.source.getUnsignedMedium(a0);
    }
    @Override
    public int getUnsignedMediumLE(int a0) {
        return this.source.getUnsignedMediumLE(a0);
    }
    @Override
    public int getUnsignedShort(int a0) {
        return this.source.getUnsignedShort(a0);
    }
    @Override
    public int getUnsignedShortLE(int a0) {
        return this.source.getUnsignedShortLE(a0);
    }
    @Override
    public boolean hasArray() {
        return this.source.hasArray();
    }
    @Override
    public boolean hasMemoryAddress() {
        return this.source.hasMemoryAddress();
    }
    @Override
    public int hashCode() {
        return this.source.hashCode();
    }
    @Override
    public int indexOf(int a0, int a1, byte a2) {
        return this.source.indexOf(a0, a1, a2);
    }
    @Override
    public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) {
        return this.source.internalNioBuffer(a0, a1);
    }
    @Override
    public boolean isDirect() {
        return this.source.isDirect();
    }
    @Override
    public boolean isReadOnly() {
        return this.source.isReadOnly();
    }
    @Override
    public boolean isReadable() {
        return this.source.isReadable();
    }
    @Override
    public boolean isReadable(int a0) {
        return this.source.isReadable(a0);
    }
    @Override
    public boolean isWritable() {
        return this.source.isWritable();
    }
    @Override
    public boolean isWritable(int a0) {
        return this.source.isWritable(a0);
    }
    @Override
    public FriendlyByteBuf markReaderIndex() {
        this.source.markReaderIndex();
        return this;
    }
    @Override
    public FriendlyByteBuf markWriterIndex() {
        this.source.markWriterIndex();
        return this;
    }
    @Override
    public int maxCapacity() {
        return this.source.maxCapacity();
    }
    @Override
    public int maxWritableBytes() {
        return this.source.maxWritableBytes();
    }
    @Override
    public long memoryAddress() {
        return this.source.memoryAddress();
    }
    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return this.source.nioBuffer();
    }
    @Override
    public java.nio.ByteBuffer nioBuffer(int a0, int a1) {
        return this.source.nioBuffer(a0, a1);
    }
    @Override
    public int nioBufferCount() {
        return this.source.nioBufferCount();
    }
    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return this.source.nioBuffers();
    }
    @Override
    public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) {
        return this.source.nioBuffers(a0, a1);
    }
    @Override
    public java.nio.ByteOrder order() {
        return this.source.order();
    }
    @Override
    public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) {
        return this.source.order(a0);
    }
    @Override
    public boolean readBoolean() {
        return this.source.readBoolean();
    }
    @Override
    public byte readByte() {
        return this.source.readByte();
    }
    @Override
    public FriendlyByteBuf readBytes(byte[] a0, int a1, int a2) {
        this.source.readBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(byte[] a0) {
        this.source.readBytes(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) {
        this.source.readBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) {
        this.source.readBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0) {
        this.source.readBytes(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException {
        this.source.readBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf readBytes(java.nio.ByteBuffer a0) {
        this.source.readBytes(a0);
        return this;
    }
    @Override
    public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return this.source.readBytes(a0, a1, a2);
    }
    @Override
    public io.netty.buffer.ByteBuf readBytes(int a0) {
        return this.source.readBytes(a0);
    }
    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException {
        return this.source.readBytes(a0, a1);
    }
    @Override
    public char readChar() {
        return this.source.readChar();
    }
    @Override
    public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) {
        return this.source.readCharSequence(a0, a1);
    }
    @Override
    public double readDouble() {
        return this.source.readDouble();
    }
    @Override
    public float readFloat() {
        return this.source.readFloat();
    }
    @Override
    public int readInt() {
        return this.source.readInt();
    }
    @Override
    public int readIntLE() {
        return this.source.readIntLE();
    }
    @Override
    public long readLong() {
        return this.source.readLong();
    }
    @Override
    public long readLongLE() {
        return this.source.readLongLE();
    }
    @Override
    public int readMedium() {
        return this.source.readMedium();
    }
    @Override
    public int readMediumLE() {
        return this.source.readMediumLE();
    }
    @Override
    public io.netty.buffer.ByteBuf readRetainedSlice(int a0) {
        return this.source.readRetainedSlice(a0);
    }
    @Override
    public short readShort() {
        return this.source.readShort();
    }
    @Override
    public short readShortLE() {
        return this.source.readShortLE();
    }
    @Override
    public io.netty.buffer.ByteBuf readSlice(int a0) {
        return this.source.readSlice(a0);
    }
    @Override
    public short readUnsignedByte() {
        return this.source.readUnsignedByte();
    }
    @Override
    public long readUnsignedInt() {
        return this.source.readUnsignedInt();
    }
    @Override
    public long readUnsignedIntLE() {
        return this.source.readUnsignedIntLE();
    }
    @Override
    public int readUnsignedMedium() {
        return this.source.readUnsignedMedium();
    }
    @Override
    public int readUnsignedMediumLE() {
        return this.source.readUnsignedMediumLE();
    }
    @Override
    public int readUnsignedShort() {
        return this.source.readUnsignedShort();
    }
    @Override
    public int readUnsignedShortLE() {
        return this.source.readUnsignedShortLE();
    }
    @Override
    public int readableBytes() {
        return this.source.readableBytes();
    }
    @Override
    public int readerIndex() {
        return this.source.readerIndex();
    }
    @Override
    public FriendlyByteBuf readerIndex(int a0) {
        this.source.readerIndex(a0);
        return this;
    }
    @Override
    public int refCnt() {
        return this.source.refCnt();
    }
    @Override
    public boolean release() {
        return this.source.release();
    }
    @Override
    public boolean release(int a0) {
        return this.source.release(a0);
    }
    @Override
    public FriendlyByteBuf resetReaderIndex() {
        this.source.resetReaderIndex();
        return this;
    }
    @Override
    public FriendlyByteBuf resetWriterIndex() {
        this.source.resetWriterIndex();
        return this;
    }
    @Override
    public FriendlyByteBuf retain() {
        this.source.retain();
        return this;
    }
    @Override
    public FriendlyByteBuf retain(int a0) {
        this.source.retain(a0);
        return this;
    }
    @Override
    public io.netty.buffer.ByteBuf retainedDuplicate() {
        return this.source.retainedDuplicate();
    }
    @Override
    public io.netty.buffer.ByteBuf retainedSlice() {
        return this.source.retainedSlice();
    }
    @Override
    public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) {
        return this.source.retainedSlice(a0, a1);
    }
    @Override
    public FriendlyByteBuf setBoolean(int a0, boolean a1) {
        this.source.setBoolean(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setByte(int a0, int a1) {
        this.source.setByte(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, byte[] a1, int a2, int a3) {
        this.source.setBytes(a0, a1, a2, a3);
        return this;
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, byte[] a1) {
        this.source.setBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) {
        this.source.setBytes(a0, a1, a2, a3);
        return this;
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) {
        this.source.setBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) {
        this.source.setBytes(a0, a1);
        return this;
    }
    @Override
    public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2);
    }
    @Override
    public FriendlyByteBuf setBytes(int a0, java.nio.ByteBuffer a1) {
        this.source.setBytes(a0, a1);
        return this;
    }
    @Override
    public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2, a3);
    }
    @Override
    public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2);
    }
    @Override
    public FriendlyByteBuf setChar(int a0, int a1) {
        this.source.setChar(a0, a1);
        return this;
    }
    @Override
    public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) {
        return this.source.setCharSequence(a0, a1, a2);
    }
    @Override
    public FriendlyByteBuf setDouble(int a0, double a1) {
        this.source.setDouble(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setFloat(int a0, float a1) {
        this.source.setFloat(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setIndex(int a0, int a1) {
        this.source.setIndex(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setInt(int a0, int a1) {
        this.source.setInt(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setIntLE(int a0, int a1) {
        this.source.setIntLE(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setLong(int a0, long a1) {
        this.source.setLong(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setLongLE(int a0, long a1) {
        this.source.setLongLE(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setMedium(int a0, int a1) {
        this.source.setMedium(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setMediumLE(int a0, int a1) {
        this.source.setMediumLE(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setShort(int a0, int a1) {
        this.source.setShort(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setShortLE(int a0, int a1) {
        this.source.setShortLE(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf setZero(int a0, int a1) {
        this.source.setZero(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf skipBytes(int a0) {
        this.source.skipBytes(a0);
        return this;
    }
    @Override
    public io.netty.buffer.ByteBuf slice() {
        return this.source.slice();
    }
    @Override
    public io.netty.buffer.ByteBuf slice(int a0, int a1) {
        return this.source.slice(a0, a1);
    }
    @Override
    public java.lang.String toString() {
        return this.source.toString();
    }
    @Override
    public java.lang.String toString(java.nio.charset.Charset a0) {
        return this.source.toString(a0);
    }
    @Override
    public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) {
        return this.source.toString(a0, a1, a2);
    }
    @Override
    public FriendlyByteBuf touch() {
        this.source.touch();
        return this;
    }
    @Override
    public FriendlyByteBuf touch(java.lang.Object a0) {
        this.source.touch(a0);
        return this;
    }
    @Override
    public io.netty.buffer.ByteBuf unwrap() {
        return this.source.unwrap();
    }
    @Override
    public int writableBytes() {
        return this.source.writableBytes();
    }
    @Override
    public FriendlyByteBuf writeBoolean(boolean a0) {
        this.source.writeBoolean(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeByte(int a0) {
        this.source.writeByte(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeBytes(byte[] a0, int a1, int a2) {
        this.source.writeBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf writeBytes(byte[] a0) {
        this.source.writeBytes(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) {
        this.source.writeBytes(a0, a1, a2);
        return this;
    }
    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) {
        this.source.writeBytes(a0, a1);
        return this;
    }
    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0) {
        this.source.writeBytes(a0);
        return this;
    }
    @Override
    public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException {
        return this.source.writeBytes(a0, a1);
    }
    @Override
    public FriendlyByteBuf writeBytes(java.nio.ByteBuffer a0) {
        this.source.writeBytes(a0);
        return this;
    }
    @Override
    public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return this.source.writeBytes(a0, a1, a2);
    }
    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException {
        return this.source.writeBytes(a0, a1);
    }
    @Override
    public FriendlyByteBuf writeChar(int a0) {
        this.source.writeChar(a0);
        return this;
    }
    @Override
    public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) {
        return this.source.writeCharSequence(a0, a1);
    }
    @Override
    public FriendlyByteBuf writeDouble(double a0) {
        this.source.writeDouble(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeFloat(float a0) {
        this.source.writeFloat(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeInt(int a0) {
        this.source.writeInt(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeIntLE(int a0) {
        this.source.writeIntLE(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeLong(long a0) {
        this.source.writeLong(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeLongLE(long a0) {
        this.source.writeLongLE(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeMedium(int a0) {
        this.source.writeMedium(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeMediumLE(int a0) {
        this.source.writeMediumLE(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeShort(int a0) {
        this.source.writeShort(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeShortLE(int a0) {
        this.source.writeShortLE(a0);
        return this;
    }
    @Override
    public FriendlyByteBuf writeZero(int a0) {
        this.source.writeZero(a0);
        return this;
    }
    @Override
    public int writerIndex() {
        return this.source.writerIndex();
    }
    @Override
    public FriendlyByteBuf writerIndex(int a0) {
        this.source.writerIndex(a0);
        return this;
    }
}
