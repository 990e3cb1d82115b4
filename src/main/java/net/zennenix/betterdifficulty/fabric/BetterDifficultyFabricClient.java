/*
 * Handles the client side on Fabric. The treasure progress payload is stored per player and bag in
 * FabricDifficultyRuntime.CLIENT_PROGRESS. The blood moon payload and each end-of-tick event go to
 * BloodMoonClientState, and disconnecting resets that state.
 */
package net.zennenix.betterdifficulty.fabric;

import java.util.EnumMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.zennenix.betterdifficulty.BloodMoonSyncPayload;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;

/**
 * Fabric's client entrypoint: receives the two sync payloads and drives the blood moon visuals.
 */
public final class BetterDifficultyFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Each player gets an EnumMap the first time a payload names them. A later payload for the
        // same bag replaces the earlier snapshot rather than adding to it.
        ClientPlayNetworking.registerGlobalReceiver(FabricTreasureProgressSyncPayload.TYPE, (payload, context) ->
                FabricDifficultyRuntime.CLIENT_PROGRESS
                        .computeIfAbsent(payload.playerId(), ignored -> new EnumMap<>(TreasureBagType.class))
                        .put(payload.bagType(), new FabricDifficultyRuntime.ProgressSnapshot(payload.unlocked(), payload.total())));
        // All four fields are passed on unchanged, so the client shows whatever state the server
        // last sent.
        ClientPlayNetworking.registerGlobalReceiver(BloodMoonSyncPayload.TYPE, (payload, context) ->
                BloodMoonClientState.applyFromServer(payload.active(), payload.clientTint(), payload.scheduleStart(), payload.scheduleEnd()));
        // Runs once per client tick so the visuals can move toward the synced state.
        ClientTickEvents.END_CLIENT_TICK.register(client -> BloodMoonClientState.clientTick());
        // Leaving a server drops its blood moon state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BloodMoonClientState.reset());
    }
}
