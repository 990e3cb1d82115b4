/*
 * Declares one call that syncs a player's progress for a single bag, along with the indices newly
 * unlocked.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.UUID;

public interface NetworkPackets {
  void syncTreasureProgress(UUID playerId, TreasureBagType bagType, PlayerTreasureProgress.BagProgress progress,
                            int[] newlyUnlockedIndices);
}
