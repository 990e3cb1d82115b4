package net.zennenix.betterdifficulty.common.bloodmoon;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;

public final class BloodMoonSpecialSpawns {
  /**
   * Parsed nbt tags by their SNBT text, kept until clearParseCache.
   */
  private static final Map<String, class_2487> PARSED_TAGS = new HashMap<>();

  private BloodMoonSpecialSpawns() {
  }

  /**
   * While the blood moon is active, each entry whose entity_type is the entity's type applies its
   * nbt_tag with its chance, as /summon applies NBT: merged into the entity's saved data, which is
   * then loaded back. A tag that does not parse is reported and leaves the entity as it was.
   */
  public static void tryApply(class_3218 level, class_1309 entity, DifficultyConfig.BloodMoon config, boolean bloodMoonActive,
                              Consumer<String> warningSink) {
    if (!bloodMoonActive) {
      return;
    }

    class_2960 typeId = class_7923.field_41177.method_10221(entity.method_5864());
    for (DifficultyConfig.SpecialSpawn entry : config.specialSpawns) {
      if (!typeId.equals(class_2960.method_12829(entry.entityType)) || level.field_9229.method_43057() >= entry.chance) {
        continue;
      }

      class_2487 tag = PARSED_TAGS.get(entry.nbtTag);
      if (tag == null) {
        try {
          tag = class_2522.method_10718(entry.nbtTag);
        } catch (CommandSyntaxException exception) {
          warningSink.accept("Invalid nbt_tag for special spawn " + entry.entityType + ": " + exception.getMessage());
          continue;
        }
        PARSED_TAGS.put(entry.nbtTag, tag);
      }

      class_2487 data = entity.method_5647(new class_2487());
      data.method_10543(tag);
      entity.method_5651(data);
    }
  }

  public static void clearParseCache() {
    PARSED_TAGS.clear();
  }
}
