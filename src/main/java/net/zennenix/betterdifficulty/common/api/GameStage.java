/*
 * Orders stages by declaration; atLeast compares ordinals, so reordering the constants changes
 * every comparison.
 */
package net.zennenix.betterdifficulty.common.api;

public enum GameStage {
  NORMAL,
  EXPERT,
  MASTER;

  public boolean atLeast(GameStage other) {
    return this.ordinal() >= other.ordinal();
  }
}
