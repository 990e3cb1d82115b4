/*
 * Defines two server-to-client payloads under protocol version "1": per-bag treasure progress
 * counts and Blood Moon state. Server-side methods reduce runtime state to plain values and send
 * them either to one player or to everyone online. The client handlers queue the update with
 * enqueueWork. Treasure counts land in the runtime's CLIENT_PROGRESS map, and Blood Moon values go
 * to BloodMoonClientState. registerPayloads is attached to the mod bus by BetterDifficultyMod.
 */
package net.zennenix.betterdifficulty;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSyncView;

public final class BetterDifficultyNetworking {
    private static final String PROTOCOL_VERSION = "1";

    private BetterDifficultyNetworking() {
    }

    /**
     * Both payloads are registered as play-to-client only, so neither is accepted from a client.
     */
    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        registrar.playToClient(
                TreasureProgressSyncPayload.TYPE,
                TreasureProgressSyncPayload.STREAM_CODEC,
                BetterDifficultyNetworking::handleTreasureProgressSync
        );
        registrar.playToClient(
                BloodMoonSyncPayload.TYPE,
                BloodMoonSyncPayload.STREAM_CODEC,
                BetterDifficultyNetworking::handleBloodMoonSync
        );
    }

    /**
     * Sends one packet per bag type the player has progress for. Types with no entry in the
     * player's bag map are skipped rather than sent as zero.
     */
    public static void syncAllTreasureProgress(final ServerPlayer player) {
        for (final TreasureBagType bagType : TreasureBagType.values()) {
            final PlayerTreasureProgress.BagProgress bagProgress = BetterDifficultyRuntime.playerProgress(player.getUUID()).bags().get(bagType);
            if (bagProgress == null) {
                continue;
            }

            syncTreasureProgress(player, bagType, bagProgress);
        }
    }

    /**
     * Sends only counts, not the item list. For example, a bag with 5 items of which 2 are
     * unlocked is sent as unlocked=2, total=5.
     */
    public static void syncTreasureProgress(
            final ServerPlayer player,
            final TreasureBagType bagType,
            final PlayerTreasureProgress.BagProgress bagProgress
    ) {
        final int unlocked = (int) bagProgress.items().stream().filter(PlayerTreasureProgress.ItemProgress::unlocked).count();
        final int total = bagProgress.items().size();

        PacketDistributor.sendToPlayer(
                player,
                new TreasureProgressSyncPayload(
                        player.getUUID(),
                        bagType,
                        unlocked,
                        total
                )
        );
    }

    /**
     * enqueueWork defers the write to the client's main thread instead of running it in the
     * network handler.
     */
    private static void handleTreasureProgressSync(final TreasureProgressSyncPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> BetterDifficultyRuntime.updateClientSnapshot(
                payload.playerId(),
                payload.bagType(),
                payload.unlocked(),
                payload.total()
        ));
    }

    private static void handleBloodMoonSync(final BloodMoonSyncPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> BloodMoonClientState.applyFromServer(
                payload.active(),
                payload.clientTint(),
                payload.scheduleStart(),
                payload.scheduleEnd()
        ));
    }

    /**
     * Builds the view from the current config and world state at call time, so the player receives
     * the values as they are now.
     */
    public static void syncBloodMoonState(final ServerPlayer player) {
        final BloodMoonSyncView view = BloodMoonSyncView.from(BetterDifficultyRuntime.CONFIG, BetterDifficultyRuntime.WORLD_STATE);
        PacketDistributor.sendToPlayer(player, new BloodMoonSyncPayload(
                view.active(),
                view.clientTint(),
                view.scheduleStart(),
                view.scheduleEnd()
        ));
    }

    /**
     * Builds the payload once and sends the same instance to every player currently in the player
     * list.
     */
    public static void broadcastBloodMoonState(final MinecraftServer server) {
        final BloodMoonSyncView view = BloodMoonSyncView.from(BetterDifficultyRuntime.CONFIG, BetterDifficultyRuntime.WORLD_STATE);
        final BloodMoonSyncPayload payload = new BloodMoonSyncPayload(
                view.active(),
                view.clientTint(),
                view.scheduleStart(),
                view.scheduleEnd()
        );

        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
