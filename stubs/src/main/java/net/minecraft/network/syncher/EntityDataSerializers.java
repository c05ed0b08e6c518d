// Part of the host stand-in (Minecraft 1.20.1 with Forge): the serializers of synched entity values.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;

/**
 * Holds only eight serializers, none registered under a numeric id, whereas the game defines many
 * more and registers each one in a fixed order for the wire format.
 */
public final class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = simple((buf, v) -> buf.writeByte(v), FriendlyByteBuf::readByte);
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = simple(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = simple(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    /** OPTIONAL_COMPONENT */
    public static final EntityDataSerializer<Optional<Component>> f_135032_ = optional(FriendlyByteBuf::m_130083_, FriendlyByteBuf::m_130238_);
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = simple(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    /** OPTIONAL_BLOCK_POS */
    public static final EntityDataSerializer<Optional<BlockPos>> f_135039_ = optional(FriendlyByteBuf::m_130064_, FriendlyByteBuf::m_130135_);
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = optional(FriendlyByteBuf::m_130077_, FriendlyByteBuf::m_130259_);

    /** POSE */
    public static final EntityDataSerializer<Pose> f_135043_ = simple(FriendlyByteBuf::m_130068_, buf -> buf.m_130066_(Pose.class));

    private EntityDataSerializers() {
    }

    interface Writer<T> {
        void write(FriendlyByteBuf buf, T value);
    }

    interface Reader<T> {
        T read(FriendlyByteBuf buf);
    }

    private static <T> EntityDataSerializer<T> simple(Writer<T> writer, Reader<T> reader) {
        return new EntityDataSerializer<>() {
            @Override
            public void m_6856_(FriendlyByteBuf buf, T value) {
                writer.write(buf, value);
            }

            @Override
            public T m_6709_(FriendlyByteBuf buf) {
                return reader.read(buf);
            }
        };
    }

    private static <T> EntityDataSerializer<Optional<T>> optional(Writer<T> writer, Reader<T> reader) {
        return simple((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> writer.write(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(reader.read(buf)) : Optional.empty());
    }
}
