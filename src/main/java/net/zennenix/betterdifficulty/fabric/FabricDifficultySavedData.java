/*
 * Keeps the mod's difficulty state across server sessions by copying it between tags and the
 * static fields of FabricDifficultyRuntime: WORLD_STATE, TREASURE_REPOSITORY and FISHING_COUNTER.
 * The instance holds no data of its own, so saving reads from the runtime and loading writes into
 * it. get fetches the instance stored under DATA_NAME through FACTORY, whose load path calls
 * readIntoRuntime. Each kind of per-player data is stored as a list of compounds keyed by a player
 * UUID, and load skips any entry without that id.
 */
package net.zennenix.betterdifficulty.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class FabricDifficultySavedData extends class_18 {
    private static final String DATA_NAME = "betterdifficulty_state";
    private static final String TAG_GLOBAL_STAGE = "global_stage";
    private static final String TAG_BLOOD_MOON = "blood_moon_active";
    private static final String TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT = "blood_moon_scheduled_for_next_night";
    /**
     * Key read only as a fallback when TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT is absent and never
     * written by method_75, so the next save carries the value forward under the newer key.
     */
    private static final String TAG_FORCE_BLOOD_MOON_LEGACY = "force_blood_moon";
    private static final String TAG_BLOOD_MOON_LAST_ROLL_DAY = "blood_moon_last_roll_day";
    private static final String TAG_PLAYER_STAGES = "player_stages";
    private static final String TAG_TREASURE_PROGRESS = "treasure_progress";
    private static final String TAG_FISHING_COUNTER = "fishing_counter";
    private static final String TAG_PLAYER_ID = "player";
    private static final String TAG_STAGE = "stage";
    private static final String TAG_COUNTER = "counter";
    private static final String TAG_BAGS = "bags";
    private static final String TAG_BAG = "bag";
    private static final String TAG_ITEMS = "items";
    private static final String TAG_ITEM_ID = "item_id";
    private static final String TAG_UNLOCKED = "unlocked";
    private static final String TAG_QUALITY = "quality";

    /**
     * Pairs the private constructor with load, which builds an instance from a stored tag; get
     * hands it over together with DATA_NAME.
     */
    private static final class_18.class_8645<FabricDifficultySavedData> FACTORY = new class_18.class_8645<>(
            FabricDifficultySavedData::new,
            FabricDifficultySavedData::load,
            class_4284.field_19212
    );


    private FabricDifficultySavedData() {
    }

    /**
     * The returned object is what saving goes through, but the live values it writes are the
     * runtime statics, not fields of this instance.
     */
    public static FabricDifficultySavedData get(MinecraftServer server) {
        return server.method_30002()
                .method_17983()
                .method_17924(FACTORY, DATA_NAME);
    }

    /**
     * Builds an empty instance and copies the tag into the runtime statics; the registries
     * argument plays no part in the copy.
     */
    private static FabricDifficultySavedData load(class_2487 tag, class_7225.class_7874 registries) {
        FabricDifficultySavedData data = new FabricDifficultySavedData();
        data.readIntoRuntime(tag);
        return data;
    }


    /**
     * Writes the current runtime values into tag and returns it. Stages and bag types go in by
     * enum name so readStage and readBagType can map them back, and the last roll day goes in as a
     * long.
     */
    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10582(TAG_GLOBAL_STAGE, FabricDifficultyRuntime.WORLD_STATE.globalStage().name());
        tag.method_10556(TAG_BLOOD_MOON, FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        tag.method_10556(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT, FabricDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight());
        tag.method_10544(TAG_BLOOD_MOON_LAST_ROLL_DAY, FabricDifficultyRuntime.WORLD_STATE.bloodMoonLastRollDay());

        tag.method_10566(TAG_PLAYER_STAGES, savePlayerStages());
        tag.method_10566(TAG_TREASURE_PROGRESS, saveTreasureProgress());
        tag.method_10566(TAG_FISHING_COUNTER, saveFishingCounter());
        return tag;
    }

    /**
     * FabricDifficultyRuntime.resetState runs before any field is set, so every value below lands
     * on freshly reset state rather than on whatever was in memory.
     */
    private void readIntoRuntime(class_2487 tag) {
        FabricDifficultyRuntime.resetState();

        // Any name that GameStage.valueOf rejects yields NORMAL.
        FabricDifficultyRuntime.WORLD_STATE.globalStage(readStage(tag.method_10558(TAG_GLOBAL_STAGE), GameStage.NORMAL));
        FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive(tag.method_10577(TAG_BLOOD_MOON));

        // Prefers the newer key. For example, a tag holding only force_blood_moon set to true
        // still loads as scheduled equal to true.
        boolean scheduled = tag.method_10545(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT)
                ? tag.method_10577(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT)
                : tag.method_10577(TAG_FORCE_BLOOD_MOON_LEGACY);
        FabricDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight(scheduled);
        // When the key is absent, the last roll day is set to -1L instead of being read.
        FabricDifficultyRuntime.WORLD_STATE.bloodMoonLastRollDay(
                tag.method_10545(TAG_BLOOD_MOON_LAST_ROLL_DAY) ? tag.method_10537(TAG_BLOOD_MOON_LAST_ROLL_DAY) : -1L
        );

        // All three loaders must run after resetState, because loadPlayerStages and
        // loadFishingCounter put entries into the existing maps instead of replacing them.
        loadPlayerStages(tag);
        loadTreasureProgress(tag);
        loadFishingCounter(tag);
    }

    /**
     * Writes one compound per player holding its UUID and stage name, in the map's iteration
     * order.
     */
    private static class_2499 savePlayerStages() {
        class_2499 stages = new class_2499();
        for (Map.Entry<UUID, GameStage> entry : FabricDifficultyRuntime.WORLD_STATE.playerStages().entrySet()) {
            class_2487 playerTag = new class_2487();
            playerTag.method_25927(TAG_PLAYER_ID, entry.getKey());
            playerTag.method_10582(TAG_STAGE, entry.getValue().name());
            stages.add(playerTag);
        }
        return stages;
    }

    /**
     * Nests the data three levels deep: each player compound holds a bags list, and each bag
     * compound holds its type name and an items list of id, unlocked flag and quality.
     */
    private static class_2499 saveTreasureProgress() {
        class_2499 players = new class_2499();
        for (Map.Entry<UUID, PlayerTreasureProgress> entry : FabricDifficultyRuntime.TREASURE_REPOSITORY.snapshot().entrySet()) {
            class_2487 playerTag = new class_2487();
            playerTag.method_25927(TAG_PLAYER_ID, entry.getKey());

            class_2499 bags = new class_2499();
            for (Map.Entry<TreasureBagType, PlayerTreasureProgress.BagProgress> bagEntry : entry.getValue().bags().entrySet()) {
                class_2487 bagTag = new class_2487();
                bagTag.method_10582(TAG_BAG, bagEntry.getKey().name());

                class_2499 items = new class_2499();
                for (PlayerTreasureProgress.ItemProgress item : bagEntry.getValue().items()) {
                    // Items with a null or blank id are not written, so they disappear after a
                    // save and load.
                    if (item.itemId() == null || item.itemId().isBlank()) {
                        continue;
                    }
                    class_2487 itemTag = new class_2487();
                    itemTag.method_10582(TAG_ITEM_ID, item.itemId());
                    itemTag.method_10556(TAG_UNLOCKED, item.unlocked());
                    itemTag.method_10569(TAG_QUALITY, item.quality());
                    items.add(itemTag);
                }
                bagTag.method_10566(TAG_ITEMS, items);
                bags.add(bagTag);
            }

            playerTag.method_10566(TAG_BAGS, bags);
            players.add(playerTag);
        }
        return players;
    }

    /**
     * Writes one compound per player with its UUID and fishing counter.
     */
    private static class_2499 saveFishingCounter() {
        class_2499 counters = new class_2499();
        for (Map.Entry<UUID, Integer> entry : FabricDifficultyRuntime.FISHING_COUNTER.entrySet()) {
            class_2487 playerTag = new class_2487();
            playerTag.method_25927(TAG_PLAYER_ID, entry.getKey());
            playerTag.method_10569(TAG_COUNTER, entry.getValue());
            counters.add(playerTag);
        }
        return counters;
    }

    /**
     * Adds each stored stage to the existing playerStages map. If a UUID appears twice, the later
     * entry wins.
     */
    private static void loadPlayerStages(class_2487 rootTag) {
        class_2499 playerStages = rootTag.method_10554(TAG_PLAYER_STAGES, 10);
        for (int i = 0; i < playerStages.size(); i++) {
            class_2487 entry = playerStages.method_10602(i);
            if (!entry.method_25928(TAG_PLAYER_ID)) {
                continue;
            }

            UUID playerId = entry.method_25926(TAG_PLAYER_ID);
            GameStage stage = readStage(entry.method_10558(TAG_STAGE), GameStage.NORMAL);
            FabricDifficultyRuntime.WORLD_STATE.playerStages().put(playerId, stage);
        }
    }

    /**
     * Collects every player into a local map and installs it with a single replaceAll call, so the
     * repository is swapped in one step rather than filled entry by entry.
     */
    private static void loadTreasureProgress(class_2487 rootTag) {
        class_2499 players = rootTag.method_10554(TAG_TREASURE_PROGRESS, 10);
        Map<UUID, PlayerTreasureProgress> loaded = new HashMap<>();

        for (int i = 0; i < players.size(); i++) {
            class_2487 playerTag = players.method_10602(i);
            if (!playerTag.method_25928(TAG_PLAYER_ID)) {
                continue;
            }

            UUID playerId = playerTag.method_25926(TAG_PLAYER_ID);
            PlayerTreasureProgress progress = new PlayerTreasureProgress();

            class_2499 bags = playerTag.method_10554(TAG_BAGS, 10);
            for (int bagIndex = 0; bagIndex < bags.size(); bagIndex++) {
                class_2487 bagTag = bags.method_10602(bagIndex);
                // getOrCreate means bag compounds that resolve to the same type share one
                // BagProgress. For example, an unrecognised type name and an ANGLER entry both
                // append to ANGLER's items.
                TreasureBagType bagType = readBagType(bagTag.method_10558(TAG_BAG));
                PlayerTreasureProgress.BagProgress bagProgress = progress.getOrCreate(bagType);

                class_2499 items = bagTag.method_10554(TAG_ITEMS, 10);
                for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                    class_2487 itemTag = items.method_10602(itemIndex);
                    String itemId = itemTag.method_10558(TAG_ITEM_ID);
                    // Blank ids are dropped, matching the check on the save side.
                    if (itemId.isBlank()) {
                        continue;
                    }

                    boolean unlocked = itemTag.method_10577(TAG_UNLOCKED);
                    int quality = itemTag.method_10550(TAG_QUALITY);
                    bagProgress.items().add(new PlayerTreasureProgress.ItemProgress(itemId, unlocked, quality));
                }
            }

            loaded.put(playerId, progress);
        }

        FabricDifficultyRuntime.TREASURE_REPOSITORY.replaceAll(loaded);
    }

    private static void loadFishingCounter(class_2487 rootTag) {
        class_2499 counters = rootTag.method_10554(TAG_FISHING_COUNTER, 10);
        for (int i = 0; i < counters.size(); i++) {
            class_2487 entry = counters.method_10602(i);
            if (!entry.method_25928(TAG_PLAYER_ID)) {
                continue;
            }

            UUID playerId = entry.method_25926(TAG_PLAYER_ID);
            // Negative counters are clamped, so a stored -3 loads as 0.
            FabricDifficultyRuntime.FISHING_COUNTER.put(playerId, Math.max(0, entry.method_10550(TAG_COUNTER)));
        }
    }

    /**
     * Maps a stored enum name back to GameStage, returning fallback when valueOf throws
     * IllegalArgumentException.
     */
    private static GameStage readStage(String rawStage, GameStage fallback) {
        try {
            return GameStage.valueOf(rawStage);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Any name TreasureBagType does not declare becomes ANGLER, so its stored items are kept under
     * that bag instead of being discarded.
     */
    private static TreasureBagType readBagType(String rawType) {
        try {
            return TreasureBagType.valueOf(rawType);
        } catch (IllegalArgumentException ignored) {
            return TreasureBagType.ANGLER;
        }
    }
}
