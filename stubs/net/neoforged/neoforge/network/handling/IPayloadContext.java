// Stand-in for NeoForge's IPayloadContext: what a payload handler gets; only enqueueWork (run on the main thread) is modelled.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
