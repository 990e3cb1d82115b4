/*
 * Declares storage of per-player treasure progress keyed by UUID: on-demand lookup, a snapshot
 * map, bulk replacement and clearing.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.Map;
import java.util.UUID;

public interface TreasureProgressRepository {
  PlayerTreasureProgress getOrCreate(UUID playerId);

  Map<UUID, PlayerTreasureProgress> snapshot();

  void replaceAll(Map<UUID, PlayerTreasureProgress> progressByPlayer);

  void clear();
}
