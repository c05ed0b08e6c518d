// Part of the host stand-in (Minecraft 1.20.1 with Forge): a mod-bus lifecycle event whose enqueued work runs on the loading thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    /** The loader posts on its own thread, so the work runs here and now; its exceptions reach the loader. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge runs enqueued work later, on the main thread, once dispatch ends; this stub runs
        // it at once.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
