/*
 * Packs the values sent to clients: active is true only when the feature is enabled and the world
 * flag is set. It also carries the configured visual intensity and start and end times, in the
 * same order as the parameters of BloodMoonClientState.applyFromServer.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;

public record BloodMoonSyncView(boolean active, float clientTint, long scheduleStart, long scheduleEnd) {
  public static BloodMoonSyncView from(DifficultyConfig config, WorldStateStore worldState) {
    DifficultyConfig.BloodMoon bm = config.bloodMoon;
    boolean active = bm.enabled && worldState.bloodMoonActive();
    return new BloodMoonSyncView(active, bm.clientVisualIntensity, bm.startTime, bm.endTime);
  }
}
