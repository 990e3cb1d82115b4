/*
 * Declares reading and setting a global stage and per-player stages keyed by UUID, plus increase
 * calls for each that report a boolean result.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.UUID;

public interface DifficultyStageService {
  GameStage getGlobalStage();

  GameStage getPlayerStage(UUID playerId);

  void setGlobalStage(GameStage stage);

  void setPlayerStage(UUID playerId, GameStage stage);

  boolean increaseGlobalStage(GameStage stage);

  boolean increasePlayerStage(UUID playerId, GameStage stage);
}
