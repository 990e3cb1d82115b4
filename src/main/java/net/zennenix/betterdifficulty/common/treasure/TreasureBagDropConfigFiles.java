/*
 * Loads per-bag loot tables from JSON, one <idPath>.json per TreasureBagType under a root
 * directory, and writes a default file for any type whose file is missing. loadAll drives the
 * process, and readBagFile validates each file into a BagFile or reports it as unusable. Every
 * problem goes to the warning sink as a message, and the counts are totalled into LoadResult. A
 * type whose file cannot be written, or that yields no valid entries, is absent from the returned
 * map.
 */
package net.zennenix.betterdifficulty.common.treasure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class TreasureBagDropConfigFiles {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written into default files; when a file omits version, readBagFile uses this value, and a
     * version that is read is never checked against it.
     */
    private static final int FILE_VERSION = 1;

    public static LoadResult loadAll(Path rootDirectory, Consumer<String> warningSink) {
        int createdFiles = 0;
        int loadedFiles = 0;
        int warningCount = 0;
        Map<TreasureBagType, BagFile> loaded = new EnumMap<>(TreasureBagType.class);

        try {
            Files.createDirectories(rootDirectory);
        } catch (IOException exception) {
            warningSink.accept("Failed to create treasure bag config directory: " + rootDirectory + " (" + exception.getMessage() + ")");
            // Without the directory nothing can be loaded, so the result carries an empty map and
            // a single warning.
            return new LoadResult(rootDirectory, loaded, loadedFiles, createdFiles, 1);
        }

        for (TreasureBagType bagType : TreasureBagType.values()) {
            Path file = rootDirectory.resolve(bagType.idPath() + ".json");
            // Files.notExists is false when existence cannot be determined, so such a file still
            // goes on to readBagFile, and any read failure is reported there.
            if (Files.notExists(file)) {
                try {
                    writeDefaultFile(file, bagType);
                    createdFiles++;
                } catch (IOException exception) {
                    warningSink.accept("Failed to write default treasure bag config: " + file + " (" + exception.getMessage() + ")");
                    warningCount++;
                    // A type whose default file could not be written is skipped without a read
                    // attempt.
                    continue;
                }
            }

            // A file that was just created is read back like any other, so the defaults go through
            // the same validation.
            ParseResult parsed = readBagFile(file, bagType, warningSink);
            warningCount += parsed.warningCount;
            if (parsed.bagFile != null) {
                loaded.put(bagType, parsed.bagFile);
                loadedFiles++;
            }
        }

        return new LoadResult(rootDirectory, loaded, loadedFiles, createdFiles, warningCount);
    }

    private static ParseResult readBagFile(Path file, TreasureBagType bagType, Consumer<String> warningSink) {
        int warnings = 0;
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                warningSink.accept("Treasure bag config is not an object: " + file);
                return new ParseResult(null, 1);
            }

            JsonObject json = element.getAsJsonObject();
            // A missing or non-numeric field falls back through getInt, so version defaults to
            // FILE_VERSION and rolls defaults to 0.
            int version = getInt(json, "version", FILE_VERSION);
            int rolls = getInt(json, "rolls", 0);
            if (rolls < 0) {
                warningSink.accept("Invalid rolls in " + file + ": " + rolls + " (must be >= 0)");
                warnings++;
                // A negative roll count is kept as 0 instead of rejecting the file; with 0 rolls
                // the bag still loads, but TreasureBagDropEngine.generate returns no stacks.
                rolls = 0;
            }

            JsonElement rawEntries = json.get("entries");
            if (rawEntries == null || !rawEntries.isJsonArray()) {
                warningSink.accept("Missing or invalid entries array in " + file);
                return new ParseResult(null, warnings + 1);
            }

            List<Entry> entries = new ArrayList<>();
            var array = rawEntries.getAsJsonArray();
            for (int index = 0; index < array.size(); index++) {
                JsonElement rawEntry = array.get(index);
                // Non-object entries are skipped one at a time, and the remaining entries are
                // still read.
                if (!rawEntry.isJsonObject()) {
                    warningSink.accept("Entry #" + index + " in " + file + " is not an object.");
                    warnings++;
                    continue;
                }

                JsonObject entryJson = rawEntry.getAsJsonObject();
                String item = getString(entryJson, "item", "");
                int weight = getInt(entryJson, "weight", 0);
                // Every fallback here lies outside the accepted range (blank item, weight 0,
                // chance -1, min_count 0), so each of the five entry fields must be present and of
                // the right JSON type or the entry is rejected.
                double chance = getDouble(entryJson, "chance", -1.0D);
                int minCount = getInt(entryJson, "min_count", 0);
                int maxCount = getInt(entryJson, "max_count", 0);
                boolean valid = true;

                if (item.isBlank()) {
                    warningSink.accept("Entry #" + index + " in " + file + " has empty item.");
                    valid = false;
                }
                if (weight <= 0) {
                    warningSink.accept("Entry #" + index + " in " + file + " has invalid weight: " + weight);
                    valid = false;
                }
                if (chance < 0.0D || chance > 100.0D) {
                    warningSink.accept("Entry #" + index + " in " + file + " has invalid chance: " + chance + " (expected 0..100)");
                    valid = false;
                }
                if (minCount < 1) {
                    warningSink.accept("Entry #" + index + " in " + file + " has invalid min_count: " + minCount + " (expected >= 1)");
                    valid = false;
                }
                if (maxCount < minCount) {
                    warningSink.accept("Entry #" + index + " in " + file + " has invalid max_count: " + maxCount + " (expected >= min_count)");
                    valid = false;
                }

                // Every failing check of one entry is reported, but the entry adds only one
                // warning: {"item":"minecraft:stone","weight":0} logs weight, chance and min_count
                // messages and counts 1.
                if (!valid) {
                    warnings++;
                    continue;
                }

                entries.add(new Entry(item, weight, chance, minCount, maxCount));
            }

            // An empty result makes the file unusable and adds one warning on top of those for the
            // rejected entries.
            if (entries.isEmpty()) {
                warningSink.accept("No valid entries in " + file + " for bag " + bagType.idPath() + ". Falling back to built-in loot.");
                return new ParseResult(null, warnings + 1);
            }

            return new ParseResult(new BagFile(version, rolls, List.copyOf(entries)), warnings);
        } catch (IOException | JsonParseException exception) {
            warningSink.accept("Failed to parse treasure bag config file " + file + ": " + exception.getMessage());
            return new ParseResult(null, 1);
        }
    }

    private static void writeDefaultFile(Path file, TreasureBagType bagType) throws IOException {
        Files.createDirectories(file.getParent());
        JsonObject root = new JsonObject();
        root.addProperty("version", FILE_VERSION);
        // Defaults use 2 rolls. Every default entry has weight of at least 1, chance within 0..100
        // and 1 <= min_count <= max_count, so a freshly written file passes readBagFile.
        root.addProperty("rolls", 2);
        JsonArray entries = new JsonArray();
        for (Entry entry : defaultEntries(bagType)) {
            JsonObject object = new JsonObject();
            object.addProperty("item", entry.item());
            object.addProperty("weight", entry.weight());
            object.addProperty("chance", entry.chance());
            object.addProperty("min_count", entry.minCount());
            object.addProperty("max_count", entry.maxCount());
            entries.add(object);
        }
        root.add("entries", entries);

        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(root, writer);
        }
    }

    private static List<Entry> defaultEntries(TreasureBagType bagType) {
        // The switch expression has no default branch, so adding a TreasureBagType constant fails
        // compilation until it gets a case here.
        return switch (bagType) {
            case WITHER -> List.of(
                    new Entry("minecraft:nether_star", 1, 75.0D, 1, 1),
                    new Entry("minecraft:blaze_rod", 5, 100.0D, 2, 6),
                    new Entry("minecraft:coal", 4, 90.0D, 4, 16)
            );
            case ELDER -> List.of(
                    new Entry("minecraft:netherite_scrap", 1, 35.0D, 1, 2),
                    new Entry("minecraft:enchanted_golden_apple", 1, 15.0D, 1, 1),
                    new Entry("minecraft:diamond", 4, 100.0D, 2, 6),
                    new Entry("minecraft:experience_bottle", 5, 85.0D, 2, 8)
            );
            case ENDER_DRAGON -> List.of(
                    new Entry("minecraft:dragon_breath", 5, 100.0D, 1, 3),
                    new Entry("minecraft:ender_pearl", 5, 100.0D, 3, 8),
                    new Entry("minecraft:obsidian", 2, 55.0D, 4, 12)
            );
            case WARDEN -> List.of(
                    new Entry("minecraft:echo_shard", 6, 100.0D, 1, 3),
                    new Entry("minecraft:sculk_catalyst", 2, 55.0D, 1, 1),
                    new Entry("minecraft:diamond", 2, 30.0D, 1, 3)
            );
            case PILLAGER -> List.of(
                    new Entry("minecraft:emerald", 6, 100.0D, 2, 7),
                    new Entry("minecraft:crossbow", 2, 40.0D, 1, 1),
                    new Entry("minecraft:arrow", 4, 90.0D, 4, 16)
            );
            case ANGLER -> List.of(
                    new Entry("minecraft:cod", 6, 100.0D, 2, 6),
                    new Entry("minecraft:salmon", 4, 100.0D, 1, 4),
                    new Entry("minecraft:prismarine_shard", 3, 65.0D, 1, 3)
            );
            case ELDER_GUARDIAN -> List.of(
                    new Entry("minecraft:prismarine_crystals", 6, 100.0D, 2, 5),
                    new Entry("minecraft:sponge", 2, 50.0D, 1, 2),
                    new Entry("minecraft:nautilus_shell", 3, 70.0D, 1, 2)
            );
        };
    }

    /**
     * Only a JSON number is accepted; a string such as "2", a boolean, an object or null yields
     * the fallback rather than an error.
     */
    private static int getInt(JsonObject object, String key, int fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        return element.getAsInt();
    }

    private static double getDouble(JsonObject object, String key, double fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        return element.getAsDouble();
    }

    /**
     * The same rule applies to strings: a number such as 5 is not converted and yields the
     * fallback.
     */
    private static String getString(JsonObject object, String key, String fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return fallback;
        }
        return element.getAsString();
    }

    /**
     * One loot line: chance is a percentage checked to lie in 0..100, and min/max give a count
     * range checked as 1 <= min_count <= max_count.
     */
    public record Entry(String item, int weight, double chance, int minCount, int maxCount) {
    }

    public record BagFile(int version, int rolls, List<Entry> entries) {
    }

    /**
     * warningCount totals the warnings across all files; loadedFiles counts the types present in
     * bagFiles, and createdFiles counts the default files written, which can include files that
     * then fail to load.
     */
    public record LoadResult(Path rootDirectory, Map<TreasureBagType, BagFile> bagFiles, int loadedFiles, int createdFiles, int warningCount) {
    }

    /**
     * A null bagFile means the file was unusable; warningCount is that file's share of the total.
     */
    private record ParseResult(BagFile bagFile, int warningCount) {
    }

    private TreasureBagDropConfigFiles() {
    }
}
