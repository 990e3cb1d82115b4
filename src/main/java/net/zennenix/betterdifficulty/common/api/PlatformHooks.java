/*
 * Declares platform callbacks for marking world state dirty and for sending a player's bag
 * progress together with its newly unlocked indices.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.UUID;

public interface PlatformHooks {
  void markWorldStateDirty();

  void sendTreasureProgressSync(UUID playerId, TreasureBagType bagType, PlayerTreasureProgress.BagProgress progress,
                                int[] newlyUnlockedIndices);
}
