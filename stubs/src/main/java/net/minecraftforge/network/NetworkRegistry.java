// Part of the host stand-in (Minecraft 1.20.1 with Forge): creates the network channels, one per name.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Set<ResourceLocation> NAMES = new HashSet<>();
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (!NAMES.add(name)) {
            throw new IllegalArgumentException("Network Channel {" + name + "} already registered.");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    /** The channels made so far, in creation order. */
    public static synchronized List<SimpleChannel> channels() {
        return List.copyOf(CHANNELS);
    }
}
