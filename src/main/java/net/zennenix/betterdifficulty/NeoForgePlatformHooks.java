/*
 * Connects the common code's platform hooks to the NeoForge runtime. Dirty marking goes straight
 * to BetterDifficultyRuntime. A treasure progress sync reaches a player only when a server is
 * bound and that player is online on it.
 */
package net.zennenix.betterdifficulty;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.zennenix.betterdifficulty.common.api.PlatformHooks;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class NeoForgePlatformHooks implements PlatformHooks {
    @Override
    public void markWorldStateDirty() {
        BetterDifficultyRuntime.markDataDirty();
    }

    @Override
    public void sendTreasureProgressSync(UUID playerId, TreasureBagType bagType, PlayerTreasureProgress.BagProgress bagProgress, int[] newlyUnlockedIndices) {
        MinecraftServer server = BetterDifficultyRuntime.server();
        // With no server bound there is no player list to search, so the sync is dropped.
        if (server == null) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // A player who is offline gets no packet.
        if (player == null) {
            return;
        }

        BetterDifficultyNetworking.syncTreasureProgress(player, bagType, bagProgress);
    }
}
