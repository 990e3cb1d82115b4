/*
 * Holds the mod's difficulty settings as mutable public fields, grouped into four nested sections
 * whose defaults come from field initializers and constructors. resetToDefaults builds a fresh
 * instance and pulls its values in through copyFrom, so defaults are defined in one place only.
 * copyFrom overwrites this instance field by field and refills the final collections in place
 * rather than replacing them. References that other code holds to a section or collection
 * therefore stay live across a reset or copy.
 */
package net.zennenix.betterdifficulty.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root difficulty configuration.
 */
public final class DifficultyConfig {

    /**
     * The sections are final and never reassigned; copyFrom changes their contents, so a reference
     * to a section stays valid after a reset.
     */
    public final GameStages gameStages = new GameStages();
    public final DifficultyFeatures difficultyFeatures = new DifficultyFeatures();
    public final BloodMoon bloodMoon = new BloodMoon();
    public final TreasureBags treasureBags = new TreasureBags();

    /**
     * A new field is reset only if it has an initializer and a matching assignment in copyFrom.
     * Without that assignment, resetToDefaults leaves the field unchanged.
     */
    public void resetToDefaults() {
        copyFrom(new DifficultyConfig());
    }

    /**
     * A null argument is ignored and keeps every current value. Each field is assigned one by one,
     * so any field missing here is silently not copied.
     */
    public void copyFrom(DifficultyConfig other) {
        if (other == null) {
            return;
        }

        this.gameStages.perPlayerEnabled = other.gameStages.perPlayerEnabled;
        this.gameStages.crdPenaltyExpert = other.gameStages.crdPenaltyExpert;
        this.gameStages.crdPenaltyMaster = other.gameStages.crdPenaltyMaster;

        this.difficultyFeatures.spawnRateIncreaserEnabled = other.difficultyFeatures.spawnRateIncreaserEnabled;
        this.difficultyFeatures.spawnRateExpertMultiplier = other.difficultyFeatures.spawnRateExpertMultiplier;
        this.difficultyFeatures.spawnRateMasterMultiplier = other.difficultyFeatures.spawnRateMasterMultiplier;
        // The map is cleared before putAll so that keys present here but absent in other are
        // dropped. Otherwise stale toggles would survive the copy.
        this.difficultyFeatures.featureToggles.clear();
        this.difficultyFeatures.featureToggles.putAll(other.difficultyFeatures.featureToggles);

        this.bloodMoon.enabled = other.bloodMoon.enabled;
        this.bloodMoon.startTime = other.bloodMoon.startTime;
        this.bloodMoon.endTime = other.bloodMoon.endTime;
        this.bloodMoon.nightTriggerChance = other.bloodMoon.nightTriggerChance;
        this.bloodMoon.scheduleMode = other.bloodMoon.scheduleMode;
        this.bloodMoon.nthNight = other.bloodMoon.nthNight;
        this.bloodMoon.spawnRateMultiplier = other.bloodMoon.spawnRateMultiplier;
        this.bloodMoon.surfaceSpawnOnly = other.bloodMoon.surfaceSpawnOnly;
        // Both lists are emptied and refilled rather than reassigned, because the fields are
        // final. Afterwards the two configs hold separate lists with the same string entries.
        this.bloodMoon.spawnWhitelist.clear();
        this.bloodMoon.spawnWhitelist.addAll(other.bloodMoon.spawnWhitelist);
        this.bloodMoon.spawnBlacklist.clear();
        this.bloodMoon.spawnBlacklist.addAll(other.bloodMoon.spawnBlacklist);
        this.bloodMoon.mobsDropLoot = other.bloodMoon.mobsDropLoot;
        this.bloodMoon.preventSleep = other.bloodMoon.preventSleep;
        this.bloodMoon.clientVisualIntensity = other.bloodMoon.clientVisualIntensity;
        this.bloodMoon.crdPenalty = other.bloodMoon.crdPenalty;
        this.bloodMoon.specialSpawns.clear();
        // Copy each entry so both configs don't share SpecialSpawn instances.
        for (SpecialSpawn source : other.bloodMoon.specialSpawns) {
            // Each field is copied into a new SpecialSpawn. Editing one config's entry later does
            // not change the other's.
            SpecialSpawn target = new SpecialSpawn();
            target.entityType = source.entityType;
            target.chance = source.chance;
            target.nbtTag = source.nbtTag;
            this.bloodMoon.specialSpawns.add(target);
        }

        this.treasureBags.fishingRequirement = other.treasureBags.fishingRequirement;
        this.treasureBags.showProgressTooltip = other.treasureBags.showProgressTooltip;
    }

    public static final class GameStages {

        public boolean perPlayerEnabled = false;
        public float crdPenaltyExpert = 0.15F;
        public float crdPenaltyMaster = 0.3F;
    }

    public static final class DifficultyFeatures {

        public boolean spawnRateIncreaserEnabled = true;
        public float spawnRateExpertMultiplier = 1.1F;
        public float spawnRateMasterMultiplier = 1.2F;
        /**
         * Maps a feature id string to its switch. An id that is missing from the map is still
         * treated as enabled by isEnabled.
         */
        public final Map<String, Boolean> featureToggles = new HashMap<>();

        /**
         * Each known feature id is seeded as true, so a default config starts with every listed
         * feature on.
         */
        public DifficultyFeatures() {
            featureToggles.put("block_illusioner_from_joining_raids", true);
            featureToggles.put("creeper_chain_reaction", true);
            featureToggles.put("creeper_explode_behind_wall", true);
            featureToggles.put("creeper_explosion_immunity", true);
            featureToggles.put("creeper_spawn_charged", true);
            featureToggles.put("creeper_spawn_debuffed", true);
            featureToggles.put("deadlier_explosions", true);
            featureToggles.put("double_loot", true);
            featureToggles.put("drowned_lightning_bolt", true);
            featureToggles.put("enderman_teleport_attack", true);
            featureToggles.put("evoker_with_totem", true);
            featureToggles.put("experience_bonus", true);
            featureToggles.put("jockey_spawn", true);
            featureToggles.put("mob_groups", true);
            featureToggles.put("mobs_apply_effects", true);
            featureToggles.put("mobs_spawn_stronger", true);
            featureToggles.put("pillager_with_fireworks", true);
            featureToggles.put("spawn_blocker", true);
            featureToggles.put("spawn_killer_bunny", true);
            featureToggles.put("spawn_player_zombie", true);
            featureToggles.put("spawn_rate_increaser", true);
        }

        /**
         * getOrDefault falls back to true. For example, isEnabled("unknown_id") returns true, and
         * a feature is off only when its key is explicitly mapped to false.
         */
        public boolean isEnabled(String featureId) {
            return this.featureToggles.getOrDefault(featureId, true);
        }
    }

    public static final class BloodMoon {

        /**
         * The zombie tag lists four diamond armor items with a protection enchantment and a 0.25
         * drop chance for each. The skeleton tag below gives an enchanted bow with a 0.35 drop
         * chance.
         */
        private static final String DEFAULT_ZOMBIE_SPECIAL_SPAWN_SNBT = "{ArmorItems:[{id:\"minecraft:diamond_boots\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:protection\":3}}}},{id:\"minecraft:diamond_leggings\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:protection\":3}}}},{id:\"minecraft:diamond_chestplate\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:protection\":3}}}},{id:\"minecraft:diamond_helmet\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:protection\":3}}}}],ArmorDropChances:[0.25f,0.25f,0.25f,0.25f]}";
        private static final String DEFAULT_SKELETON_SPECIAL_SPAWN_SNBT = "{HandItems:[{id:\"minecraft:bow\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:power\":5}}}}],HandDropChances:[0.35f]}";

        public boolean enabled = true;
        public long startTime = 12000L;
        public long endTime = 23600L;
        public float nightTriggerChance = 0.0666F;
        /**
         * The schedule mode is a plain string with "chance" as its default. It is copied verbatim
         * and not validated here.
         */
        public String scheduleMode = "chance";
        public int nthNight = 7;
        public float spawnRateMultiplier = 2.0F;
        public boolean surfaceSpawnOnly = false;
        /**
         * Both lists start empty and are filled only through copyFrom or direct edits.
         */
        public final List<String> spawnWhitelist = new ArrayList<>();
        public final List<String> spawnBlacklist = new ArrayList<>();
        public boolean mobsDropLoot = false;
        public boolean preventSleep = true;
        public float clientVisualIntensity = 1.0F;
        public float crdPenalty = 0.5F;
        public final List<SpecialSpawn> specialSpawns = new ArrayList<>();

        /**
         * The constructor seeds two entries, a zombie at 0.12 chance and a skeleton at 0.10. A
         * reset therefore restores exactly these two entries and discards any others.
         */
        public BloodMoon() {
            SpecialSpawn z = new SpecialSpawn();
            z.entityType = "minecraft:zombie";
            z.chance = 0.12F;
            z.nbtTag = DEFAULT_ZOMBIE_SPECIAL_SPAWN_SNBT;
            specialSpawns.add(z);

            SpecialSpawn s = new SpecialSpawn();
            s.entityType = "minecraft:skeleton";
            s.chance = 0.10F;
            s.nbtTag = DEFAULT_SKELETON_SPECIAL_SPAWN_SNBT;
            specialSpawns.add(s);
        }
    }

    public static final class SpecialSpawn {

        /**
         * Strings default to empty rather than null, and chance defaults to 0, so a bare
         * SpecialSpawn has no entity type and no chance.
         */
        public String entityType = "";
        public float chance;
        public String nbtTag = "";
    }

    public static final class TreasureBags {

        /**
         * The default requirement is 16. Like the other fields, it is restored by resetToDefaults
         * through copyFrom.
         */
        public int fishingRequirement = 16;
        public boolean showProgressTooltip = true;
    }
}
