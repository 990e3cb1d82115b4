/*
 * Defines fixed string identifiers for difficulty features as public static constants; the class
 * holds no state and cannot be instantiated.
 */
package net.zennenix.betterdifficulty.common.config;

/**
 * Centralized feature IDs used by config and integrations.
 */
public final class DifficultyFeatureIds {
    /**
     * Values are lowercase snake_case; the config loader stores any boolean entry under
     * difficulty_features.feature_toggles by its raw key, so a JSON key spelled differently from
     * these strings is kept as written with no warning.
     */
    public static final String SPAWN_RATE_INCREASER = "spawn_rate_increaser";
    public static final String MOBS_SPAWN_STRONGER = "mobs_spawn_stronger";
    public static final String DEADLIER_EXPLOSIONS = "deadlier_explosions";
    public static final String CREEPER_SPAWN_CHARGED = "creeper_spawn_charged";
    public static final String CREEPER_CHAIN_REACTION = "creeper_chain_reaction";
    public static final String CREEPER_SPAWN_DEBUFFED = "creeper_spawn_debuffed";
    public static final String MOB_GROUPS = "mob_groups";
    public static final String CREEPER_EXPLODE_BEHIND_WALL = "creeper_explode_behind_wall";
    public static final String MOBS_APPLY_EFFECTS = "mobs_apply_effects";
    public static final String EVOKER_WITH_TOTEM = "evoker_with_totem";
    public static final String CREEPER_EXPLOSION_IMMUNITY = "creeper_explosion_immunity";
    public static final String EXPERIENCE_BONUS = "experience_bonus";
    public static final String DOUBLE_LOOT = "double_loot";
    public static final String PILLAGER_WITH_FIREWORKS = "pillager_with_fireworks";
    public static final String DROWNED_LIGHTNING_BOLT = "drowned_lightning_bolt";
    public static final String ENDERMAN_TELEPORT_ATTACK = "enderman_teleport_attack";
    public static final String BLOCK_ILLUSIONER_FROM_JOINING_RAIDS = "block_illusioner_from_joining_raids";
    public static final String SPAWN_PLAYER_ZOMBIE = "spawn_player_zombie";
    public static final String SPAWN_BLOCKER = "spawn_blocker";
    public static final String SPAWN_KILLER_BUNNY = "spawn_killer_bunny";
    /**
     * Each value here is distinct from the others, so no two features share one toggle key.
     */
    public static final String JOCKEY_SPAWN = "jockey_spawn";

    /**
     * Private and empty, so the class serves only as a holder of its constants.
     */
    private DifficultyFeatureIds() {
    }
}
