package net.zennenix.betterdifficulty.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Config lifecycle helper: loads JSON, applies defaults on missing fields, and writes a defaults file when none exists.
 * 
 * This class serves as the bridge between external JSON config files and runtime configuration objects.
 * It handles defensive parsing, validation, and graceful fallback to defaults when fields are missing,
 * invalid, or malformed. Invalid config entries are skipped with a warning but loading continues.
 */
public final class DifficultyConfigFiles {
    /** The config file name. */
    public static final String FILE_NAME = "difficulty.json";
    
    /**
     * Config schema version written to the JSON file.
     */
    private static final int VERSION = 1;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Static helpers only; never instantiated.
     */
    private DifficultyConfigFiles() {
    }

    /**
     * Result returned after loading/creating a config file.
     * <p>
     * Provides metadata about the loading process, allowing callers to detect
     * when a new config was created or when issues occurred.
     */
    public record LoadResult(Path filePath, boolean created, int warningCount) {
    }

    /**
     * Loads config into target, creating defaults file if missing.
     * 
     * This is the main entry point for loading configs. If the file doesn't exist, it creates
     * it with defaults. If it exists, it parses the JSON and applies values,
     * falling back to defaults for any missing fields.
     */
    public static LoadResult load(Path filePath, DifficultyConfig target, Consumer<String> warningSink) {
        WarningCollector warnings = new WarningCollector(warningSink);
        // Reset first so that every field the file leaves out, and every early return below,
        // leaves target holding defaults rather than values from an earlier load.
        target.resetToDefaults();

        boolean created = false;
        try {
            // Ensure parent directory exists.
            Path parent = filePath.getParent();
            // getParent() is null for a bare relative file name, and then there is no directory to
            // create.
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // If file doesn't exist, create it with defaults.
            if (!Files.exists(filePath)) {
                Files.writeString(filePath, toJson(target), StandardCharsets.UTF_8);
                created = true;
                // A freshly written file is not read back, because target already holds the exact
                // values that were serialized.
                return new LoadResult(filePath, created, warnings.count());
            }
        } catch (IOException exception) {
            // created stays false if the write itself threw. target keeps its defaults and no
            // parse is attempted.
            warnings.warn("Config: failed to create config file " + filePath + ": " + exception.getMessage());
            return new LoadResult(filePath, created, warnings.count());
        }

        // A null root means the file was unreadable, malformed or not an object. The warning has
        // already been counted and the defaults stand.
        JsonObject root = parseRoot(filePath, warnings);
        if (root == null) {
            return new LoadResult(filePath, created, warnings.count());
        }

        applyGameStages(root, target.gameStages, warnings);
        applyDifficultyFeatures(root, target.difficultyFeatures, warnings);
        applyBloodMoon(root, target.bloodMoon, warnings);
        applyTreasureBags(root, target.treasureBags, warnings);

        return new LoadResult(filePath, created, warnings.count());
    }

    /**
     * Parses JSON config file from disk.
     * <p>
     * Reads the file, parses it as JSON, and validates the root is an object (not an array or primitive).
     * Any parsing errors are reported as warnings and null is returned, leaving the defaults in place.
     */
    private static JsonObject parseRoot(Path filePath, WarningCollector warnings) {
        try {
            String content = Files.readString(filePath, StandardCharsets.UTF_8);
            JsonElement element = JsonParser.parseString(content);
            if (!element.isJsonObject()) {
                warnings.warn("Config: root must be a JSON object in " + filePath);
                return null;
            }
            return element.getAsJsonObject();
        } catch (Exception exception) {
            warnings.warn("Config: failed to parse " + filePath + ": " + exception.getMessage());
            return null;
        }
    }

    /**
     * Applies GameStages section from JSON to config object.
     * <p>
     * Reads all GameStages fields from the JSON, falling back to current values (the defaults
     * after resetToDefaults()) for any missing or invalid fields, so partial configs still work.
     */
    private static void applyGameStages(JsonObject root, DifficultyConfig.GameStages target, WarningCollector warnings) {
        JsonObject section = getObject(root, "game_stages", warnings);
        if (section == null) {
            return;
        }

        // Read each field, using current value as fallback for missing/invalid fields.
        target.perPlayerEnabled = getBoolean(section, "per_player_enabled", target.perPlayerEnabled, warnings);
        target.crdPenaltyExpert = getFloat(section, "crd_penalty_expert", target.crdPenaltyExpert, warnings);
        target.crdPenaltyMaster = getFloat(section, "crd_penalty_master", target.crdPenaltyMaster, warnings);
    }

    /**
     * Applies DifficultyFeatures section from JSON to config object.
     * <p>
     * Reads base spawn rate multiplier settings and all feature toggles.
     * Feature toggles are optional - only specified toggles override defaults.
     */
    private static void applyDifficultyFeatures(JsonObject root, DifficultyConfig.DifficultyFeatures target, WarningCollector warnings) {
        JsonObject section = getObject(root, "difficulty_features", warnings);
        if (section == null) {
            return;
        }

        // Read base spawn rate settings.
        target.spawnRateIncreaserEnabled = getBoolean(section, "spawn_rate_increaser_enabled", target.spawnRateIncreaserEnabled, warnings);
        target.spawnRateExpertMultiplier = getFloat(section, "spawn_rate_expert_multiplier", target.spawnRateExpertMultiplier, warnings);
        target.spawnRateMasterMultiplier = getFloat(section, "spawn_rate_master_multiplier", target.spawnRateMasterMultiplier, warnings);

        // Read feature toggles (optional - only override specified toggles).
        JsonObject toggles = getObject(section, "feature_toggles", warnings);
        if (toggles == null) {
            return;
        }

        // Apply each toggle that's explicitly set in the JSON.
        // Missing toggles fall back to defaults (already set by resetToDefaults()).
        for (Map.Entry<String, JsonElement> entry : toggles.entrySet()) {
            JsonElement value = entry.getValue();
            if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())) {
                warnings.warn("Config: difficulty_features.feature_toggles." + entry.getKey() + " must be boolean");
                continue;
            }
            target.featureToggles.put(entry.getKey(), value.getAsBoolean());
        }
    }

    /**
     * Applies BloodMoon section from JSON to config object.
     * <p>
     * Reads all BloodMoon fields including special spawns array.
     * <p>
     * <b>Special Spawns Handling:</b>
     * <p>
     * Special spawns are stored as a JsonArray, which we parse entry-by-entry. Invalid entries
     * (non-objects or missing entity_type) are skipped with warnings, but valid entries
     * are still loaded.
     */
    private static void applyBloodMoon(JsonObject root, DifficultyConfig.BloodMoon target, WarningCollector warnings) {
        JsonObject section = getObject(root, "blood_moon", warnings);
        if (section == null) {
            return;
        }

        // Read scalar fields with validation and clamping.
        target.enabled = getBoolean(section, "enabled", target.enabled, warnings);
        
        // Clamp times to valid Minecraft day time range (0-23999).
        target.startTime = clamp(getLong(section, "start_time", target.startTime, warnings), 0L, 23999L);
        target.endTime = clamp(getLong(section, "end_time", target.endTime, warnings), 0L, 23999L);
        
        // Clamp chance to valid probability range.
        target.nightTriggerChance = clamp(getFloat(section, "night_trigger_chance", target.nightTriggerChance, warnings), 0.0f, 1.0f);
        
        // Parse schedule mode with validation (invalid values fall back to chance).
        target.scheduleMode = parseScheduleMode(getString(section, "schedule_mode", target.scheduleMode, warnings), warnings);
        
        // Ensure minimum values to prevent invalid configurations.
        target.nthNight = Math.max(1, getInt(section, "nth_night", target.nthNight, warnings));
        // Values below 1.0 are raised to 1.0, so 0.5 becomes 1.0.
        target.spawnRateMultiplier = Math.max(1.0f, getFloat(section, "spawn_rate_multiplier", target.spawnRateMultiplier, warnings));
        
        target.surfaceSpawnOnly = getBoolean(section, "surface_spawn_only", target.surfaceSpawnOnly, warnings);
        
        // Read string lists (whitelist/blacklist).
        // Clear existing lists and populate from JSON.
        target.spawnWhitelist.clear();
        target.spawnWhitelist.addAll(readStringArray(section, "spawn_whitelist", warnings));
        target.spawnBlacklist.clear();
        target.spawnBlacklist.addAll(readStringArray(section, "spawn_blacklist", warnings));
        
        target.mobsDropLoot = getBoolean(section, "mobs_drop_loot", target.mobsDropLoot, warnings);
        target.preventSleep = getBoolean(section, "prevent_sleep", target.preventSleep, warnings);
        target.clientVisualIntensity = clamp(getFloat(section, "client_visual_intensity", target.clientVisualIntensity, warnings), 0.0f, 1.0f);
        target.crdPenalty = getFloat(section, "crd_penalty", target.crdPenalty, warnings);

        // Parse special spawns array.
        // Special spawns need special handling because they're nested objects in an array.
        JsonArray specialSpawns = getArray(section, "special_spawns", warnings);
        if (specialSpawns == null) {
            return;
        }

        // Clear existing special spawns and rebuild from JSON.
        target.specialSpawns.clear();
        for (JsonElement element : specialSpawns) {
            // Each special spawn entry must be an object.
            if (!element.isJsonObject()) {
                warnings.warn("Config: blood_moon.special_spawns entries must be objects");
                continue;
            }
            JsonObject ruleObject = element.getAsJsonObject();
            
            // entity_type is required - skip entries without it.
            String entityType = getString(ruleObject, "entity_type", "", warnings);
            if (entityType.isBlank()) {
                warnings.warn("Config: blood_moon.special_spawns entry missing non-empty entity_type");
                continue;
            }
            
            // Parse the special spawn entry with defaults for optional fields.
            DifficultyConfig.SpecialSpawn rule = new DifficultyConfig.SpecialSpawn();
            rule.entityType = entityType;
            // Values outside 0 to 1 are clamped. For example, 1.5 becomes 1.0 and -0.2 becomes
            // 0.0.
            rule.chance = clamp(getFloat(ruleObject, "chance", rule.chance, warnings), 0.0f, 1.0f);
            rule.nbtTag = getString(ruleObject, "nbt_tag", rule.nbtTag, warnings);
            target.specialSpawns.add(rule);
        }
    }

    /**
     * Applies TreasureBags section from JSON to config object.
     * <p>
     * Reads treasure bags settings including fishing requirement and tooltip display option.
     */
    private static void applyTreasureBags(JsonObject root, DifficultyConfig.TreasureBags target, WarningCollector warnings) {
        JsonObject section = getObject(root, "treasure_bags", warnings);
        if (section == null) {
            return;
        }

        // Ensure a fishing requirement of at least 1.
        target.fishingRequirement = Math.max(1, getInt(section, "fishing_requirement", target.fishingRequirement, warnings));
        target.showProgressTooltip = getBoolean(section, "show_progress_tooltip", target.showProgressTooltip, warnings);
    }

    /**
     * Returns the nested object under key, or null if absent or not an object.
     */
    private static JsonObject getObject(JsonObject parent, String key, WarningCollector warnings) {
        // An absent key is silent, and only a key of the wrong type produces a warning. The
        // message names the key alone, not its section.
        if (!parent.has(key)) {
            return null;
        }
        JsonElement value = parent.get(key);
        if (!value.isJsonObject()) {
            warnings.warn("Config: field '" + key + "' must be an object");
            return null;
        }
        return value.getAsJsonObject();
    }

    /**
     * Returns the array under key, or null if absent or not an array.
     */
    private static JsonArray getArray(JsonObject parent, String key, WarningCollector warnings) {
        if (!parent.has(key)) {
            return null;
        }
        JsonElement value = parent.get(key);
        if (!value.isJsonArray()) {
            warnings.warn("Config: field '" + key + "' must be an array");
            return null;
        }
        return value.getAsJsonArray();
    }

    /**
     * Reads a boolean field, returning fallback if absent or of the wrong type.
     */
    private static boolean getBoolean(JsonObject parent, String key, boolean fallback, WarningCollector warnings) {
        if (!parent.has(key)) {
            return fallback;
        }
        JsonElement value = parent.get(key);
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())) {
            warnings.warn("Config: field '" + key + "' must be boolean");
            return fallback;
        }
        return value.getAsBoolean();
    }

    /**
     * Reads a string field, returning fallback if absent or of the wrong type.
     */
    private static String getString(JsonObject parent, String key, String fallback, WarningCollector warnings) {
        if (!parent.has(key)) {
            return fallback;
        }
        JsonElement value = parent.get(key);
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isString())) {
            warnings.warn("Config: field '" + key + "' must be string");
            return fallback;
        }
        return value.getAsString();
    }

    /**
     * Reads an int field, returning fallback if absent or not a number.
     */
    private static int getInt(JsonObject parent, String key, int fallback, WarningCollector warnings) {
        if (!parent.has(key)) {
            return fallback;
        }
        JsonElement value = parent.get(key);
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber())) {
            warnings.warn("Config: field '" + key + "' must be number");
            return fallback;
        }
        // Any JSON number passes the check above, so a fractional value is narrowed by Gson
        // instead of being rejected.
        return value.getAsInt();
    }

    /**
     * Reads a long field, returning fallback if absent or not a number.
     */
    private static long getLong(JsonObject parent, String key, long fallback, WarningCollector warnings) {
        if (!parent.has(key)) {
            return fallback;
        }
        JsonElement value = parent.get(key);
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber())) {
            warnings.warn("Config: field '" + key + "' must be number");
            return fallback;
        }
        return value.getAsLong();
    }

    /**
     * Reads a float field, returning fallback if absent or not a number.
     */
    private static float getFloat(JsonObject parent, String key, float fallback, WarningCollector warnings) {
        if (!parent.has(key)) {
            return fallback;
        }
        JsonElement value = parent.get(key);
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber())) {
            warnings.warn("Config: field '" + key + "' must be number");
            return fallback;
        }
        return value.getAsFloat();
    }

    /**
     * Normalizes the schedule mode; empty or unknown values become "chance".
     */
    private static String parseScheduleMode(String value, WarningCollector warnings) {
        // Null and blank both map to "chance". Matching ignores case and surrounding spaces, so "
        // Full_Moon " yields "full_moon".
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty() || normalized.equals("chance") || normalized.equals("nth_night") || normalized.equals("full_moon")) {
            return normalized.isEmpty() ? "chance" : normalized;
        }
        warnings.warn("Config: field 'schedule_mode' must be one of chance|nth_night|full_moon");
        return "chance";
    }

    /**
     * Returns an empty list when the key is absent or not an array. Each non-string entry costs
     * one warning and is skipped. Entries are trimmed, blank ones are dropped, and duplicates are
     * kept.
     */
    private static List<String> readStringArray(JsonObject parent, String key, WarningCollector warnings) {
        JsonArray array = getArray(parent, key, warnings);
        if (array == null) {
            return List.of();
        }
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            if (!(element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())) {
                warnings.warn("Config: field '" + key + "' entries must be strings");
                continue;
            }
            String value = element.getAsString().trim();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Bounds are inclusive. This assumes min <= max, which holds for every call here.
     */
    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Converts a DifficultyConfig object to a pretty-printed JSON string.
     * 
     * This is used when creating a new config file. The output is human-readable with:
     * - Proper indentation (pretty-printed)
     * - Comment fields explaining valid values (like _schedule_mode_comment)
     * - All fields with their current values
     * 
     * @param config The config object to serialize
     * @return A pretty-printed JSON string with all config values
     */
    private static String toJson(DifficultyConfig config) {
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);

        // Serialize GameStages section.
        JsonObject gameStages = new JsonObject();
        gameStages.addProperty("per_player_enabled", config.gameStages.perPlayerEnabled);
        gameStages.addProperty("crd_penalty_expert", config.gameStages.crdPenaltyExpert);
        gameStages.addProperty("crd_penalty_master", config.gameStages.crdPenaltyMaster);
        root.add("game_stages", gameStages);

        // Serialize DifficultyFeatures section.
        JsonObject difficultyFeatures = new JsonObject();
        difficultyFeatures.addProperty("spawn_rate_increaser_enabled", config.difficultyFeatures.spawnRateIncreaserEnabled);
        difficultyFeatures.addProperty("spawn_rate_expert_multiplier", config.difficultyFeatures.spawnRateExpertMultiplier);
        difficultyFeatures.addProperty("spawn_rate_master_multiplier", config.difficultyFeatures.spawnRateMasterMultiplier);
        
        // Serialize feature toggles as a nested object.
        JsonObject toggles = new JsonObject();
        for (Map.Entry<String, Boolean> entry : config.difficultyFeatures.featureToggles.entrySet()) {
            toggles.addProperty(entry.getKey(), entry.getValue());
        }
        difficultyFeatures.add("feature_toggles", toggles);
        root.add("difficulty_features", difficultyFeatures);

        // Serialize BloodMoon section (most complex).
        JsonObject bloodMoon = new JsonObject();
        bloodMoon.addProperty("enabled", config.bloodMoon.enabled);
        bloodMoon.addProperty("start_time", config.bloodMoon.startTime);
        bloodMoon.addProperty("end_time", config.bloodMoon.endTime);
        bloodMoon.addProperty("night_trigger_chance", config.bloodMoon.nightTriggerChance);
        
        // Add comment explaining valid schedule mode values.
        bloodMoon.addProperty("_schedule_mode_comment", "chance | nth_night | full_moon");
        bloodMoon.addProperty("schedule_mode", config.bloodMoon.scheduleMode);
        bloodMoon.addProperty("nth_night", config.bloodMoon.nthNight);
        bloodMoon.addProperty("spawn_rate_multiplier", config.bloodMoon.spawnRateMultiplier);
        bloodMoon.addProperty("surface_spawn_only", config.bloodMoon.surfaceSpawnOnly);
        
        // Serialize spawn whitelist as JSON array.
        JsonArray spawnWhitelist = new JsonArray();
        for (String entry : config.bloodMoon.spawnWhitelist) {
            spawnWhitelist.add(entry);
        }
        bloodMoon.add("spawn_whitelist", spawnWhitelist);
        
        // Serialize spawn blacklist as JSON array.
        JsonArray spawnBlacklist = new JsonArray();
        for (String entry : config.bloodMoon.spawnBlacklist) {
            spawnBlacklist.add(entry);
        }
        bloodMoon.add("spawn_blacklist", spawnBlacklist);
        
        bloodMoon.addProperty("mobs_drop_loot", config.bloodMoon.mobsDropLoot);
        bloodMoon.addProperty("prevent_sleep", config.bloodMoon.preventSleep);
        bloodMoon.addProperty("client_visual_intensity", config.bloodMoon.clientVisualIntensity);
        bloodMoon.addProperty("crd_penalty", config.bloodMoon.crdPenalty);
        
        // Serialize special spawns array.
        // Each special spawn is an object with entity_type, chance, nbt_tag.
        JsonArray specialSpawns = new JsonArray();
        for (DifficultyConfig.SpecialSpawn rule : config.bloodMoon.specialSpawns) {
            JsonObject obj = new JsonObject();
            obj.addProperty("entity_type", rule.entityType);
            obj.addProperty("chance", rule.chance);
            obj.addProperty("nbt_tag", rule.nbtTag);
            specialSpawns.add(obj);
        }
        bloodMoon.add("special_spawns", specialSpawns);
        root.add("blood_moon", bloodMoon);

        // Serialize TreasureBags section.
        JsonObject treasureBags = new JsonObject();
        treasureBags.addProperty("fishing_requirement", config.treasureBags.fishingRequirement);
        treasureBags.addProperty("show_progress_tooltip", config.treasureBags.showProgressTooltip);
        root.add("treasure_bags", treasureBags);

        // Use pretty-printed GSON to create human-readable JSON.
        return GSON.toJson(root) + System.lineSeparator();
    }

    /**
     * Small warning sink that counts emitted messages while preserving caller callback semantics.
     */
    private static final class WarningCollector {
        private final Consumer<String> sink;
        private int warningCount;

        private WarningCollector(Consumer<String> sink) {
            // A null sink becomes a no-op, so warnings are still counted and callers need not pass
            // a consumer.
            this.sink = sink == null ? message -> {
            } : sink;
        }

        void warn(String message) {
            warningCount++;
            sink.accept(message);
        }

        int count() {
            return warningCount;
        }
    }
}
