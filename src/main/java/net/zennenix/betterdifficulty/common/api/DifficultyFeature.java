/*
 * Describes a feature by its id, with optional config hooks: by default configure does nothing and
 * isEnabled returns true for any config.
 */
package net.zennenix.betterdifficulty.common.api;

import net.zennenix.betterdifficulty.common.config.DifficultyConfig;

public interface DifficultyFeature {
  String id();

  default void configure(DifficultyConfig config) {
  }

  default boolean isEnabled(DifficultyConfig config) {
    return true;
  }
}
