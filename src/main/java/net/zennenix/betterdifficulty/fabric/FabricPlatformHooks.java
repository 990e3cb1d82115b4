/*
 * Fabric implementation of PlatformHooks. Marking the world state dirty is forwarded to
 * FabricDifficultyRuntime.markDataDirty, and a treasure progress sync goes to FabricNetworking
 * when the player can be found.
 */
package net.zennenix.betterdifficulty.fabric;

import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.common.api.PlatformHooks;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class FabricPlatformHooks implements PlatformHooks {
    @Override
    public void markWorldStateDirty() {
        FabricDifficultyRuntime.markDataDirty();
    }

    @Override
    public void sendTreasureProgressSync(UUID playerId, TreasureBagType bagType, PlayerTreasureProgress.BagProgress bagProgress, int[] newlyUnlockedIndices) {
        MinecraftServer server = FabricDifficultyRuntime.server();
        if (server == null) {
            return;
        }

        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) {
            return;
        }

        FabricNetworking.syncTreasureProgress(player, bagType, bagProgress);
    }
}
