/*
 * Keeps client-side blood moon visuals in static state. applyFromServer stores the active flag, a
 * tint scale clamped to the range 0 to 2, and the window's start and end times. clientTick turns
 * the time of day into a sine pulse across that window and writes colorRatio, skyRedAdd and
 * fogRemove, which the getters read back. All three drop to zero when field_1687 is null, when the
 * moon is inactive or the scale is 0, or when the time falls outside the window.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class BloodMoonClientState {
  private static boolean networkActive;
  /**
   * Until the first applyFromServer call, a scale of 1.0 and a window from 12300 to 23600 apply,
   * while networkActive stays false.
   */
  private static float serverTintScale = 1.0f;
  private static long startTime = 12_300L;
  private static long endTime = 23_600L;

  private static float colorRatio;
  private static float skyRedAdd;
  private static float fogRemove;

  private BloodMoonClientState() {
    // Utility class
  }

  public static void applyFromServer(boolean active, float clientVisualScale, long scheduleStart, long scheduleEnd) {
    networkActive = active;
    serverTintScale = class_3532.method_15363(clientVisualScale, 0.0f, 2.0f);
    startTime = scheduleStart;
    endTime = scheduleEnd;
  }

  public static void clientTick() {
    class_310 minecraft = class_310.method_1551();
    if (minecraft.field_1687 == null) {
      resetComputedValues();
      return;
    }

    if (!networkActive || serverTintScale <= 0.0f) {
      resetComputedValues();
      return;
    }

    long relative = minecraft.field_1687.method_8532() % BloodMoonSchedule.DAY_LENGTH;
    if (relative < startTime || relative > endTime) {
      resetComputedValues();
      return;
    }

    // Math.max keeps the span at least 1, so an end equal to start cannot divide by zero. Example:
    // at relative time 18000 with start 12300 and end 23600, the span is 11300 and the phase is
    // 5700·π/11300 ≈ 0.504π. The sine is then ≈ 1.0, so the pulse peaks mid-window and is 0 at
    // both ends.
    double span = Math.max(1.0, endTime - startTime);
    double phase = (relative - startTime) * (Math.PI / span);
    float pulse = class_3532.method_15363((float) Math.sin(phase), 0.0f, 1.0f);

    // At the peak with scale 2, colorRatio is 2, skyRedAdd is 0.2 and fogRemove is 0.8.
    colorRatio = pulse * serverTintScale;
    skyRedAdd = colorRatio * 0.10f;
    fogRemove = colorRatio * 0.40f;
  }

  public static float getColorRatio() {
    return colorRatio;
  }

  public static float getSkyRedAdd() {
    return skyRedAdd;
  }

  public static float getFogRemove() {
    return fogRemove;
  }

  public static float getMoonTintStrength() {
    return colorRatio;
  }

  public static boolean isVisualActive() {
    return networkActive && serverTintScale > 0.0f;
  }

  private static void resetComputedValues() {
    colorRatio = 0.0f;
    skyRedAdd = 0.0f;
    fogRemove = 0.0f;
  }

  public static void reset() {
    networkActive = false;
    resetComputedValues();
  }
}
