// Part of the host stand-in (Minecraft 1.20.1 with Forge): network events; Context is what a message handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Executor workQueue;
        private boolean packetHandled;

        /**
         * sender: the server player who sent a PLAY_TO_SERVER message, null on the client.
         * workQueue: the receiving side's main-thread queue (Runnable::run when delivering on that thread).
         */
        public Context(NetworkDirection direction, ServerPlayer sender, Executor workQueue) {
            this.direction = direction;
            this.sender = sender;
            this.workQueue = workQueue;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            workQueue.execute(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
