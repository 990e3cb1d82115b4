/*
 * Decides on each call whether the blood moon starts or stops, updates the WorldStateStore flags
 * to match and returns the transition, if any. Turning the feature off in config stops an active
 * moon on the next call. Otherwise a start is only considered in the 20 ticks from time of day
 * 12000, and at most once per day through bloodMoonLastRollDay. A night scheduled in advance
 * starts without a roll; otherwise the configured mode decides. An active moon stops once the time
 * of day leaves the range from 12000 to endTime.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;

public final class BloodMoonSchedule {
  static final long DAY_LENGTH = 24000L;
  // Night starts at 12000 ticks (sunset); a short window after it still counts as the night start.
  static final long NIGHT_START_TIME = 12000L;
  static final long NIGHT_START_WINDOW_TICKS = 20L;

  private BloodMoonSchedule() {
  }

  public enum Transition {
    STARTED,
    STOPPED
  }

  public static Optional<Transition> tick(MinecraftServer server, DifficultyConfig config, WorldStateStore worldState) {
    if (!config.bloodMoon.enabled) {
      if (worldState.bloodMoonActive()) {
        worldState.bloodMoonActive(false);
        return Optional.of(Transition.STOPPED);
      }
      return Optional.empty();
    }

    boolean active = worldState.bloodMoonActive();
    boolean scheduledForNextNight = worldState.bloodMoonScheduledForNextNight();

    long currentTime = server.method_30002().method_8532();
    long timeOfDay = currentTime % DAY_LENGTH;
    // floorDiv gives the day index; for example, time 36010 gives day 1 and timeOfDay 12010, which
    // is inside the start window.
    long absoluteDay = Math.floorDiv(currentTime, DAY_LENGTH);

    // Checked before the roll, so a scheduled night uses up that day's roll and clears the
    // scheduled flag.
    if (shouldStartScheduled(active, timeOfDay, absoluteDay, worldState.bloodMoonLastRollDay(), scheduledForNextNight)) {
      worldState.bloodMoonLastRollDay(absoluteDay);
      worldState.bloodMoonScheduledForNextNight(false);
      worldState.bloodMoonActive(true);
      return Optional.of(Transition.STARTED);
    }

    if (shouldAttemptStart(active, timeOfDay, absoluteDay, worldState.bloodMoonLastRollDay())) {
      // The day is recorded before rolling, so a failed roll is not retried during the remaining
      // window ticks of the same day.
      worldState.bloodMoonLastRollDay(absoluteDay);
      boolean start = shouldStartForMode(
          config.bloodMoon.scheduleMode,
          absoluteDay,
          config.bloodMoon.nightTriggerChance,
          config.bloodMoon.nthNight,
          server.method_30002().field_9229.method_43057());

      if (start) {
        worldState.bloodMoonActive(true);
        return Optional.of(Transition.STARTED);
      }
    } else if (active && isOutsideNightWindow(timeOfDay, config.bloodMoon.endTime)) {
      worldState.bloodMoonActive(false);
      return Optional.of(Transition.STOPPED);
    }

    return Optional.empty();
  }

  static boolean isNightStartTick(long timeOfDay) {
    return timeOfDay >= NIGHT_START_TIME && timeOfDay < NIGHT_START_TIME + NIGHT_START_WINDOW_TICKS;
  }

  static boolean shouldAttemptStart(boolean active, long timeOfDay, long absoluteDay, long lastRollDay) {
    return !active && isNightStartTick(timeOfDay) && lastRollDay != absoluteDay;
  }

  // A blood moon scheduled in advance starts at the next night start without rolling.
  static boolean shouldStartScheduled(
      boolean active,
      long timeOfDay,
      long absoluteDay,
      long lastRollDay,
      boolean scheduledForNextNight) {
    return !active && scheduledForNextNight && isNightStartTick(timeOfDay) && lastRollDay != absoluteDay;
  }

  static boolean shouldStartForMode(
      String scheduleMode,
      long absoluteDay,
      float chance,
      int nthNight,
      float randomRoll) {
    // The chance is clamped to the range 0 to 1, and a roll equal to the clamped value passes
    // because of <=.
    float clamped = Math.max(0.0f, Math.min(1.0f, chance));
    return switch (normalizeMode(scheduleMode)) {
      // For nth_night, nthNight 3 starts on days 0, 3 and 6; values below 1 become 1, which means
      // every night.
      case "nth_night" -> absoluteDay % Math.max(1, nthNight) == 0L;
      // For full_moon, only days 0, 8, 16 and so on are eligible, and the chance roll still
      // applies on those days.
      case "full_moon" -> (absoluteDay % 8L == 0L) && (randomRoll <= clamped);
      case "chance" -> randomRoll <= clamped;
      default -> randomRoll <= clamped;
    };
  }

  static boolean isOutsideNightWindow(long timeOfDay, long endTime) {
    // With endTime 23600, times 11999 and 23601 are outside, while 12000 through 23600 are inside.
    return timeOfDay < NIGHT_START_TIME || timeOfDay > endTime;
  }

  /**
   * Null or unknown modes become chance, so a typo in config behaves like the default branch
   * above.
   */
  private static String normalizeMode(String scheduleMode) {
    if (scheduleMode == null) {
      return "chance";
    }
    String normalized = scheduleMode.trim().toLowerCase(Locale.ROOT);
    return switch (normalized) {
      case "chance", "nth_night", "full_moon" -> normalized;
      default -> "chance";
    };
  }
}
