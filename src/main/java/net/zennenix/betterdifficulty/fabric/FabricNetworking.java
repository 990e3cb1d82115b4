/*
 * Registers two server-to-client payload types and sends them: per-bag treasure progress as
 * unlocked and total counts, and blood moon state built from FabricDifficultyRuntime.CONFIG and
 * WORLD_STATE. init has to run before any send so both types are registered, and a static flag
 * turns repeat calls into no-ops. The blood moon payload is built the same way whether it goes to
 * one player or to everyone.
 */
package net.zennenix.betterdifficulty.fabric;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.BloodMoonSyncPayload;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSyncView;

public final class FabricNetworking {
    private static boolean initialized;

    private FabricNetworking() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        PayloadTypeRegistry.playS2C().register(
                FabricTreasureProgressSyncPayload.TYPE,
                FabricTreasureProgressSyncPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                BloodMoonSyncPayload.TYPE,
                BloodMoonSyncPayload.STREAM_CODEC
        );
    }

    /**
     * Walks every bag type in declaration order and sends a payload only for bags the player
     * already has progress for; types with no entry send nothing.
     */
    public static void syncAllTreasureProgress(class_3222 player) {
        for (TreasureBagType bagType : TreasureBagType.values()) {
            PlayerTreasureProgress.BagProgress bagProgress = FabricDifficultyRuntime
                    .playerProgress(player.method_5667())
                    .bags()
                    .get(bagType);
            if (bagProgress != null) {
                syncTreasureProgress(player, bagType, bagProgress);
            }
        }
    }

    public static void syncTreasureProgress(class_3222 player, TreasureBagType bagType, PlayerTreasureProgress.BagProgress bagProgress) {
        // Counts the items flagged unlocked against all items in the bag. For example, 5 items
        // with 2 unlocked sends 2 and 5.
        int unlocked = (int) bagProgress.items().stream().filter(PlayerTreasureProgress.ItemProgress::unlocked).count();
        int total = bagProgress.items().size();
        ServerPlayNetworking.send(
                player,
                new FabricTreasureProgressSyncPayload(player.method_5667(), bagType, unlocked, total)
        );
    }

    public static void syncBloodMoonState(class_3222 player) {
        BloodMoonSyncView view = BloodMoonSyncView.from(FabricDifficultyRuntime.CONFIG, FabricDifficultyRuntime.WORLD_STATE);
        ServerPlayNetworking.send(
                player,
                new BloodMoonSyncPayload(
                        view.active(),
                        view.clientTint(),
                        view.scheduleStart(),
                        view.scheduleEnd()
                )
        );
    }

    /**
     * Builds the payload once and sends that same object to every player in method_14571, instead
     * of rebuilding the view for each player.
     */
    public static void broadcastBloodMoonState(MinecraftServer server) {
        BloodMoonSyncView view = BloodMoonSyncView.from(FabricDifficultyRuntime.CONFIG, FabricDifficultyRuntime.WORLD_STATE);
        BloodMoonSyncPayload payload = new BloodMoonSyncPayload(
                view.active(),
                view.clientTint(),
                view.scheduleStart(),
                view.scheduleEnd()
        );

        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
