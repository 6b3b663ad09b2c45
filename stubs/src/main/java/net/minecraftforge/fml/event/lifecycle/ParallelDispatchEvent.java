// Stand-in for net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

/** A lifecycle event on the mod bus; queued work runs at once, on the calling thread. */
public class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
