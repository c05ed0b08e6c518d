// Part of the host stand-in (Minecraft 1.20.1 with Forge): an event bus (listeners by event type, post).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its public static @SubscribeEvent methods, any other object its public instance ones. */
    void register(Object target);

    /** The event type is resolved from the consumer (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Calls every listener whose type the event is an instance of; returns true if the event was cancelled. */
    boolean post(Event event);
}
