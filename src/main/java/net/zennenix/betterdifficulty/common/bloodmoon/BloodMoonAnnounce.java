/*
 * Builds the text for blood moon messages from the key constants through class_2561.method_43471.
 * started, ended and noSleep also pass class_124.field_1061 to method_27692, while forced and
 * stopped return the text with no extra formatting call. Each method builds a new class_5250 on
 * every call, so callers may change the result without affecting later messages.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class BloodMoonAnnounce {
  public static final String NOTIFY_KEY = "text.bloodmoon.notify";
  public static final String END_KEY = "betterdifficulty.blood_moon.ended";
  public static final String NO_SLEEP_KEY = "text.bloodmoon.nosleep";
  public static final String FORCE_KEY = "text.bloodmoon.force";
  public static final String STOP_KEY = "text.bloodmoon.stop";

  private BloodMoonAnnounce() {
  }

  public static class_5250 started() {
    return class_2561.method_43471(NOTIFY_KEY).method_27692(class_124.field_1061);
  }

  public static class_5250 ended() {
    return class_2561.method_43471(END_KEY).method_27692(class_124.field_1061);
  }

  public static class_5250 noSleep() {
    return class_2561.method_43471(NO_SLEEP_KEY).method_27692(class_124.field_1061);
  }

  public static class_5250 forced() {
    return class_2561.method_43471(FORCE_KEY);
  }

  public static class_5250 stopped() {
    return class_2561.method_43471(STOP_KEY);
  }
}
