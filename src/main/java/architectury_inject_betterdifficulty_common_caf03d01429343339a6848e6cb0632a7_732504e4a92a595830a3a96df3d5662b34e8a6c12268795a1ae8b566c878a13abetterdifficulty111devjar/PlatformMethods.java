/*
 * Returns a fixed platform target string, "fabric", from its single static method, with no lookup.
 */
package architectury_inject_betterdifficulty_common_caf03d01429343339a6848e6cb0632a7_732504e4a92a595830a3a96df3d5662b34e8a6c12268795a1ae8b566c878a13abetterdifficulty111devjar;

public final class PlatformMethods {
  public static String getCurrentTarget() {
    return "fabric";
  }
}
