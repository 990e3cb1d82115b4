/*
 * Adds extra spawns around players during a blood moon. tick returns early on null input, when
 * method_8407 is field_5801, or for any level other than field_25179. It then makes five attempts
 * for each player whose method_5805 is true and method_7325 is false. Each attempt picks a random
 * column within four chunks and keeps it only at 24 to 64 blocks away, and under open sky when
 * surfaceSpawnOnly is set. It then draws a weighted field_6302 entry filtered by whitelist or
 * blacklist, checks placement, tags the entity, hands living ones to BloodMoonSpecialSpawns and
 * adds the entity to the level.
 */
package net.zennenix.betterdifficulty.common.bloodmoon;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5483;
import net.minecraft.class_5819;
import net.minecraft.class_6012;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;

public final class BloodMoonSpawner {
  public static final int SPAWN_INTERVAL_TICKS = 20;
  public static final int ATTEMPTS_PER_PLAYER = 5;
  public static final int SPAWN_RADIUS_CHUNKS = 4;
  /**
   * Distances are compared squared: 576 and 4096 correspond to 24 and 64 blocks.
   */
  public static final int MIN_DISTANCE_SQ = 24 * 24;
  public static final int MAX_DISTANCE_SQ = 64 * 64;
  public static final String BLOOD_MOON_SPAWN_TAG = "bd_bloodmoon_spawned";

  private BloodMoonSpawner() {
  }

  public static void tick(class_3218 serverLevel, DifficultyConfig.BloodMoon config, Consumer<String> warningSink) {
    if (serverLevel == null || config == null) {
      return;
    }
    if (serverLevel.method_8407() == class_1267.field_5801) {
      return;
    }
    if (serverLevel.method_27983() != class_1937.field_25179) {
      return;
    }

    // A null sink becomes a no-op, so warning calls further down need no null checks.
    Consumer<String> warnings = warningSink == null ? message -> {
    } : warningSink;
    Set<class_2960> whitelist = toResourceLocationSet(config.spawnWhitelist);
    // A non-empty whitelist overrides the blacklist, which is then not parsed at all; both sets
    // are rebuilt from the config strings on every tick call.
    Set<class_2960> blacklist = whitelist.isEmpty() ? toResourceLocationSet(config.spawnBlacklist) : Set.of();

    class_5819 random = serverLevel.field_9229;

    for (class_3222 player : serverLevel.method_18456()) {
      if (!player.method_5805() || player.method_7325()) {
        continue;
      }
      for (int attempt = 0; attempt < ATTEMPTS_PER_PLAYER; attempt++) {
        // Each attempt is wrapped on its own, so a RuntimeException only produces a warning while
        // the remaining attempts and players still run.
        try {
          trySpawnNearPlayer(serverLevel, player, config, whitelist, blacklist, random, warnings);
        } catch (RuntimeException error) {
          warnings.accept("Blood Moon spawner failed for one spawn attempt: " + error.getMessage());
        }
      }
    }
  }

  private static void trySpawnNearPlayer(
      class_3218 serverLevel,
      class_3222 player,
      DifficultyConfig.BloodMoon config,
      Set<class_2960> whitelist,
      Set<class_2960> blacklist,
      class_5819 random,
      Consumer<String> warningSink) {
    // With a draw r from method_43048(9), the chunk offset is r - 4; for example, player chunk 10
    // with r = 0 gives chunk 6.
    int chunkX = player.method_31476().field_9181 + random.method_43048(SPAWN_RADIUS_CHUNKS * 2 + 1) - SPAWN_RADIUS_CHUNKS;
    int chunkZ = player.method_31476().field_9180 + random.method_43048(SPAWN_RADIUS_CHUNKS * 2 + 1) - SPAWN_RADIUS_CHUNKS;

    // Shifting left by 4 turns a chunk index into its first block coordinate, so chunk 6 gives x =
    // 96 plus a draw from method_43048(16).
    int x = (chunkX << 4) + random.method_43048(16);
    int z = (chunkZ << 4) + random.method_43048(16);
    int y = serverLevel.method_8624(class_2902.class_2903.field_13203, x, z);
    class_2338 spawnPos = new class_2338(x, y, z);

    boolean canSeeSky = serverLevel.method_22348(spawnPos);
    double distanceSq = player.method_24515().method_10262(spawnPos);

    // The cheap distance and sky checks run before the biome and spawner lookups, so rejected
    // columns go no further.
    if (!isEligiblePosition(distanceSq, config.surfaceSpawnOnly, canSeeSky)) {
      return;
    }

    class_6880<class_1959> biomeHolder = serverLevel.method_23753(spawnPos);
    class_6012<class_5483.class_1964> possibleSpawns = biomeHolder.comp_349()
        .method_30966()
        .method_31004(class_1311.field_6302);
    Optional<class_5483.class_1964> selected = selectSpawner(possibleSpawns, whitelist, blacklist, random);
    if (selected.isEmpty()) {
      return;
    }

    class_1299<?> entityType = selected.get().field_9389;
    if (!class_1317.method_20638(entityType, serverLevel, class_3730.field_16459, spawnPos, random)) {
      return;
    }

    class_1297 entity = entityType.method_5883(serverLevel);
    if (entity == null) {
      return;
    }

    // Adding 0.5 to x and z places the entity at the centre of the chosen block.
    entity.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, random.method_43057() * 360.0f, 0.0f);

    if (entity instanceof class_1308 mob) {
      mob.method_5943(
          serverLevel,
          serverLevel.method_8404(spawnPos),
          class_3730.field_16459,
          null);
    }

    // The tag and the special-spawn step are both applied before method_8649 adds the entity to
    // the level.
    entity.method_5780(BLOOD_MOON_SPAWN_TAG);
    if (entity instanceof class_1309 livingEntity) {
      BloodMoonSpecialSpawns.tryApply(serverLevel, livingEntity, config, true, warningSink);
    }

    serverLevel.method_8649(entity);
  }

  /**
   * For example, distanceSq 400 (20 blocks) fails, while 1600 (40 blocks) passes unless
   * surfaceSpawnOnly is set and seesSky is false.
   */
  static boolean isEligiblePosition(double distanceSq, boolean surfaceSpawnOnly, boolean seesSky) {
    if (distanceSq < MIN_DISTANCE_SQ || distanceSq > MAX_DISTANCE_SQ) {
      return false;
    }
    return !surfaceSpawnOnly || seesSky;
  }

  private static Optional<class_5483.class_1964> selectSpawner(
      class_6012<class_5483.class_1964> possibleSpawns,
      Set<class_2960> whitelist,
      Set<class_2960> blacklist,
      class_5819 random) {
    List<class_5483.class_1964> filtered = possibleSpawns.method_34994()
        .stream()
        .filter(spawner -> isAllowedEntityType(class_7923.field_41177.method_10221(spawner.field_9389), whitelist, blacklist))
        .toList();
    // An empty filtered list returns empty here instead of making a weighted pick from nothing.
    if (filtered.isEmpty()) {
      return Optional.empty();
    }
    return class_6012.method_34988(filtered).method_34992(random);
  }

  /**
   * This overload takes raw strings and parses both lists on every call.
   */
  static boolean isAllowedEntityType(class_2960 entityId, List<String> whitelist, List<String> blacklist) {
    return isAllowedEntityType(entityId, toResourceLocationSet(whitelist), toResourceLocationSet(blacklist));
  }

  static boolean isAllowedEntityType(class_2960 entityId, Set<class_2960> whitelist, Set<class_2960> blacklist) {
    // A null id is never allowed; with a whitelist only listed ids pass, otherwise every id not on
    // the blacklist passes.
    if (entityId == null) {
      return false;
    }
    if (!whitelist.isEmpty()) {
      return whitelist.contains(entityId);
    }
    return !blacklist.contains(entityId);
  }

  /**
   * Skips null, blank and unparseable entries, where method_12829 returns null; trims surrounding
   * whitespace, and duplicates collapse in the set.
   */
  static Set<class_2960> toResourceLocationSet(List<String> values) {
    Set<class_2960> parsed = new HashSet<>();
    if (values == null) {
      return parsed;
    }
    for (String raw : values) {
      if (raw == null || raw.isBlank()) {
        continue;
      }
      class_2960 id = class_2960.method_12829(raw.trim());
      if (id != null) {
        parsed.add(id);
      }
    }
    return parsed;
  }
}
