/*
 * Persists the mod's world-wide state in the overworld's saved-data storage, so one copy exists
 * per server. The instance keeps no fields of its own. Save reads the current values straight out
 * of BetterDifficultyRuntime and writes them as NBT: the world stage, the blood moon flags,
 * per-player stages, treasure progress and fishing counters. Load resets that runtime state and
 * refills it from the tag. Each per-player map becomes a list of compound tags keyed by the
 * player's UUID, and the loaders skip any entry without a UUID. Unknown enum names fall back to a
 * default instead of failing the load.
 */
package net.zennenix.betterdifficulty;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class BetterDifficultySavedData extends SavedData {
    /**
     * Name of the file in the world's data folder; changing it makes existing worlds start without
     * their saved state.
     */
    private static final String DATA_NAME = "betterdifficulty_state";

    private static final String TAG_GLOBAL_STAGE = "global_stage";
    private static final String TAG_BLOOD_MOON = "blood_moon_active";
    private static final String TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT = "blood_moon_scheduled_for_next_night";
    /**
     * Older key for the next-night blood moon flag; it is only read, as a fallback when the newer
     * key is absent, and never written.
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
     * The constructor covers a world with no saved file yet and load covers an existing one;
     * DataFixTypes.LEVEL names the data fixer run over the stored tag.
     */
    private static final SavedData.Factory<BetterDifficultySavedData> FACTORY = new SavedData.Factory<>(
        BetterDifficultySavedData::new,
        BetterDifficultySavedData::load,
        DataFixTypes.LEVEL
    );

    private BetterDifficultySavedData() {
    }

    public static BetterDifficultySavedData get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance after the first call; when no file exists,
        // the fresh instance leaves the runtime state untouched, and only load resets and refills
        // it.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * The registries are not needed here because every value is stored as plain strings, numbers,
     * booleans and UUIDs.
     */
    private static BetterDifficultySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BetterDifficultySavedData data = new BetterDifficultySavedData();
        data.readIntoRuntime(tag);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Enums are stored by name, not ordinal, so reordering GameStage constants keeps old saves
        // readable, while renaming one sends it to the NORMAL fallback on load.
        tag.putString(TAG_GLOBAL_STAGE, BetterDifficultyRuntime.WORLD_STATE.globalStage().name());
        tag.putBoolean(TAG_BLOOD_MOON, BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        tag.putBoolean(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT, BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight());
        tag.putLong(TAG_BLOOD_MOON_LAST_ROLL_DAY, BetterDifficultyRuntime.WORLD_STATE.bloodMoonLastRollDay());
        tag.put(TAG_PLAYER_STAGES, savePlayerStages());
        tag.put(TAG_TREASURE_PROGRESS, saveTreasureProgress());
        tag.put(TAG_FISHING_COUNTER, saveFishingCounter());
        return tag;
    }

    private void readIntoRuntime(CompoundTag tag) {
        // resetState runs before anything is read, so the per-player maps below are filled on top
        // of the reset state rather than merged into a previous world's data.
        BetterDifficultyRuntime.resetState();
        BetterDifficultyRuntime.WORLD_STATE.globalStage(readStage(tag.getString(TAG_GLOBAL_STAGE), GameStage.NORMAL));
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(tag.getBoolean(TAG_BLOOD_MOON));
        // Saves made before the newer key existed carry only force_blood_moon; when both keys are
        // missing getBoolean yields false.
        boolean scheduled = tag.contains(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT)
            ? tag.getBoolean(TAG_BLOOD_MOON_SCHEDULED_NEXT_NIGHT)
            : tag.getBoolean(TAG_FORCE_BLOOD_MOON_LEGACY);
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight(scheduled);
        // A missing roll day becomes -1 rather than the 0 that getLong would give, which keeps it
        // apart from a real day 0.
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonLastRollDay(tag.contains(TAG_BLOOD_MOON_LAST_ROLL_DAY)
            ? tag.getLong(TAG_BLOOD_MOON_LAST_ROLL_DAY)
            : -1);

        loadPlayerStages(tag);
        loadTreasureProgress(tag);
        loadFishingCounter(tag);
    }

    private static ListTag savePlayerStages() {
        ListTag stages = new ListTag();
        for (Map.Entry<UUID, GameStage> entry : BetterDifficultyRuntime.WORLD_STATE.playerStages().entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(TAG_PLAYER_ID, entry.getKey());
            playerTag.putString(TAG_STAGE, entry.getValue().name());
            stages.add(playerTag);
        }
        return stages;
    }

    private static ListTag saveTreasureProgress() {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, PlayerTreasureProgress> entry : BetterDifficultyRuntime.TREASURE_REPOSITORY.snapshot().entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(TAG_PLAYER_ID, entry.getKey());

            ListTag bags = new ListTag();
            // Bag types are written by name, and an empty items list is still written, so the bag
            // survives the round trip because load calls getOrCreate for it.
            for (Map.Entry<TreasureBagType, PlayerTreasureProgress.BagProgress> bagEntry : entry.getValue().bags().entrySet()) {
                CompoundTag bagTag = new CompoundTag();
                bagTag.putString(TAG_BAG, bagEntry.getKey().name());

                ListTag items = new ListTag();
                for (PlayerTreasureProgress.ItemProgress item : bagEntry.getValue().items()) {
                    // Items without an id are left out of the save, and load skips blank ids as
                    // well, so such items never round-trip.
                    if (item.itemId() == null || item.itemId().isBlank()) {
                        continue;
                    }
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.putString(TAG_ITEM_ID, item.itemId());
                    itemTag.putBoolean(TAG_UNLOCKED, item.unlocked());
                    itemTag.putInt(TAG_QUALITY, item.quality());
                    items.add(itemTag);
                }

                bagTag.put(TAG_ITEMS, items);
                bags.add(bagTag);
            }

            playerTag.put(TAG_BAGS, bags);
            players.add(playerTag);
        }
        return players;
    }

    private static ListTag saveFishingCounter() {
        ListTag counters = new ListTag();
        for (Map.Entry<UUID, Integer> entry : BetterDifficultyRuntime.FISHING_COUNTER.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(TAG_PLAYER_ID, entry.getKey());
            playerTag.putInt(TAG_COUNTER, entry.getValue());
            counters.add(playerTag);
        }
        return counters;
    }

    private static void loadPlayerStages(CompoundTag rootTag) {
        // getList with TAG_COMPOUND gives an empty list when the key is missing or holds another
        // element type, so an older or damaged save simply loads no player stages.
        ListTag playerStages = rootTag.getList(TAG_PLAYER_STAGES, Tag.TAG_COMPOUND);
        for (int i = 0; i < playerStages.size(); i++) {
            CompoundTag entry = playerStages.getCompound(i);
            if (!entry.hasUUID(TAG_PLAYER_ID)) {
                continue;
            }
            UUID playerId = entry.getUUID(TAG_PLAYER_ID);
            GameStage stage = readStage(entry.getString(TAG_STAGE), GameStage.NORMAL);
            // Entries go straight into the live map; a UUID listed twice keeps the later stage.
            BetterDifficultyRuntime.WORLD_STATE.playerStages().put(playerId, stage);
        }
    }

    private static void loadTreasureProgress(CompoundTag rootTag) {
        ListTag players = rootTag.getList(TAG_TREASURE_PROGRESS, Tag.TAG_COMPOUND);
        // Progress is collected in a local map and handed over in one replaceAll call, so the
        // repository only ever sees the finished result.
        Map<UUID, PlayerTreasureProgress> loaded = new HashMap<>();

        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.getCompound(i);
            if (!playerTag.hasUUID(TAG_PLAYER_ID)) {
                continue;
            }

            UUID playerId = playerTag.getUUID(TAG_PLAYER_ID);
            PlayerTreasureProgress progress = new PlayerTreasureProgress();

            ListTag bags = playerTag.getList(TAG_BAGS, Tag.TAG_COMPOUND);
            for (int bagIndex = 0; bagIndex < bags.size(); bagIndex++) {
                CompoundTag bagTag = bags.getCompound(bagIndex);
                // An unknown or missing bag name falls back to ANGLER, so those items are added to
                // that player's ANGLER progress.
                TreasureBagType bagType = readBagType(bagTag.getString(TAG_BAG));
                // Called before the items are read, so a bag saved with no items still exists
                // after loading.
                PlayerTreasureProgress.BagProgress bagProgress = progress.getOrCreate(bagType);

                ListTag items = bagTag.getList(TAG_ITEMS, Tag.TAG_COMPOUND);
                for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                    CompoundTag itemTag = items.getCompound(itemIndex);
                    String itemId = itemTag.getString(TAG_ITEM_ID);
                    if (itemId.isBlank()) {
                        continue;
                    }

                    boolean unlocked = itemTag.getBoolean(TAG_UNLOCKED);
                    // Quality is taken as stored, with no range check; a missing key gives 0.
                    int quality = itemTag.getInt(TAG_QUALITY);

                    bagProgress.items().add(new PlayerTreasureProgress.ItemProgress(itemId, unlocked, quality));
                }
            }

            loaded.put(playerId, progress);
        }

        BetterDifficultyRuntime.TREASURE_REPOSITORY.replaceAll(loaded);
    }

    private static void loadFishingCounter(CompoundTag rootTag) {
        ListTag counters = rootTag.getList(TAG_FISHING_COUNTER, Tag.TAG_COMPOUND);
        for (int i = 0; i < counters.size(); i++) {
            CompoundTag entry = counters.getCompound(i);
            if (!entry.hasUUID(TAG_PLAYER_ID)) {
                continue;
            }
            UUID playerId = entry.getUUID(TAG_PLAYER_ID);
            // Negative stored counts are clamped to zero, so -3 loads as 0 while 7 stays 7; a UUID
            // listed twice keeps the later count.
            BetterDifficultyRuntime.FISHING_COUNTER.put(playerId, Math.max(0, entry.getInt(TAG_COUNTER)));
        }
    }

    /**
     * valueOf needs the exact constant name, case included; anything else throws
     * IllegalArgumentException, and the given fallback is returned.
     */
    private static GameStage readStage(String rawStage, GameStage fallback) {
        try {
            return GameStage.valueOf(rawStage);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Same name lookup as readStage, but with ANGLER as the fixed fallback.
     */
    private static TreasureBagType readBagType(String rawType) {
        try {
            return TreasureBagType.valueOf(rawType);
        } catch (IllegalArgumentException ignored) {
            return TreasureBagType.ANGLER;
        }
    }
}
