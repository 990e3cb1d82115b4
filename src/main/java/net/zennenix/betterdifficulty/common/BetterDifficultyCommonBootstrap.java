/*
 * Runs one-time common setup: the first call to init sets the static flag and logs the given
 * target name, and every later call returns at once without logging again.
 */
package net.zennenix.betterdifficulty.common;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class BetterDifficultyCommonBootstrap {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static boolean initialized;

  private BetterDifficultyCommonBootstrap() {
  }

  public static void init(String targetProject) {
    if (initialized) {
      return;
    }
    initialized = true;
    LOGGER.info("BetterDifficulty common bootstrap initialized on {}", targetProject);
  }
}
