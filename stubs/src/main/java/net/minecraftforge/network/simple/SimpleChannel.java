// Part of the host stand-in (Minecraft 1.20.1 with Forge): a network channel of indexed message types (encoder, decoder, handler).
package net.minecraftforge.network.simple;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkQueue;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** A registered message type. */
    public record MessageType<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
    }

    /** An encoded message on its way (payload: index byte, then the encoder's bytes); player: receiver, or sender to the server. */
    public record Payload(NetworkDirection direction, ServerPlayer player, SimpleChannel channel, FriendlyByteBuf buf)
            implements NetworkQueue.Packet {
    }

    private final ResourceLocation name;
    private final Supplier<String> protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, MessageType<?>> byIndex = new TreeMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** True when both sides accept this channel's protocol version (the join handshake). */
    public boolean acceptsOwnVersion() {
        String version = protocolVersion.get();
        return clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index out of range 0..255: " + index);
        }
        MessageType<?> atIndex = byIndex.get(index);
        MessageType<?> ofClass = byClass.get(messageType);
        if ((atIndex != null && atIndex.type() != messageType) || (ofClass != null && ofClass.index() != index)) {
            throw new IllegalArgumentException("Conflicting registration of " + messageType.getName() + " at index " + index
                    + " in channel " + name);
        }
        MessageType<MSG> type = new MessageType<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, type);
        byClass.put(messageType, type);
    }

    /** The registered message types, in index order. */
    public synchronized Collection<MessageType<?>> getMessageTypes() {
        return Collections.unmodifiableCollection(byIndex.values());
    }

    @SuppressWarnings("unchecked")
    public synchronized <MSG> FriendlyByteBuf encode(MSG message) {
        MessageType<MSG> type = (MessageType<MSG>) byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " for channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(type.index());
        type.encoder().accept(message, buf);
        return buf;
    }

    /** Encodes now; one copy is queued for each receiving player (or one for the server). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        FriendlyByteBuf buf = encode(message);
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            NetworkQueue.add(new Payload(NetworkDirection.PLAY_TO_SERVER, currentClientPlayer(), this, buf));
            return;
        }
        for (ServerPlayer player : target.players()) {
            NetworkQueue.add(new Payload(NetworkDirection.PLAY_TO_CLIENT, player, this, new FriendlyByteBuf(buf.copy())));
        }
    }

    /** The server player of the client that is current (the one sending), or null. */
    private static ServerPlayer currentClientPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc == null ? null : mc.m_91403_();
        return connection == null ? null : connection.serverPlayer();
    }

    public <MSG> void sendToServer(MSG message) {
        send(PacketDistributor.SERVER.noArg(), message);
    }

    /** Decodes a payload and calls its handler; returns the decoded message. */
    @SuppressWarnings("unchecked")
    public <MSG> MSG receive(FriendlyByteBuf payload, NetworkEvent.Context context) {
        int index = payload.readUnsignedByte();
        MessageType<MSG> type;
        synchronized (this) {
            type = (MessageType<MSG>) byIndex.get(index);
        }
        if (type == null) {
            // An unknown discriminator throws here, whereas Forge logs an error and drops the
            // packet without calling any handler.
            throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
        }
        MSG message = type.decoder().apply(payload);
        type.handler().accept(message, () -> context);
        return message;
    }
}
