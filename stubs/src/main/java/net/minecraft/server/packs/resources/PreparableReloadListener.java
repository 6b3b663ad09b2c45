// Stand-in for Minecraft's PreparableReloadListener: only the members this mod calls.
// Something reloaded with the data packs.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** reload: prepare in the background, wait at the barrier, then apply on the game thread. */
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
            ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        /** wait */
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
