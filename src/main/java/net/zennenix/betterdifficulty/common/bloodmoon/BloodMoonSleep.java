/*
 * Decides whether a player's sleep is blocked. It is blocked only when the blood moon and
 * preventSleep are both enabled and the moon is active. The player's level key must also equal
 * class_1937.field_25179. Finally, the time of day must fall inside the configured start to end
 * range, with both ends included.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;

public final class BloodMoonSleep {
  private BloodMoonSleep() {
  }

  public static boolean shouldBlockSleep(class_3222 player, DifficultyConfig config, WorldStateStore worldState) {
    if (!config.bloodMoon.enabled || !config.bloodMoon.preventSleep || !worldState.bloodMoonActive()) {
      return false;
    }

    if (player.method_37908().method_27983() != class_1937.field_25179) {
      return false;
    }

    long timeOfDay = player.method_51469().method_8532() % BloodMoonSchedule.DAY_LENGTH;
    return timeOfDay >= config.bloodMoon.startTime && timeOfDay <= config.bloodMoon.endTime;
  }
}
