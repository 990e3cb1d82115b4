// Stand-in for Fabric Loader's ClientModInitializer: the client-only mod entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
