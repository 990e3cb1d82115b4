/*
 * Applies the mod's gameplay rules through Fabric server events. register attaches a handler here
 * to each event, and the handlers share FabricDifficultyRuntime's config, stage service, world
 * state and per-player maps. Deaths and kills hand out treasure bags, bonus experience and extra
 * loot and can raise the global stage. Damage and entity-load handlers add combat effects and
 * strengthen or multiply monsters on their first load. The end-of-server-tick handler runs the
 * Blood Moon schedule and spawner, fishing and raid rewards each tick, and two heavier overworld
 * scans only on ticks whose game time is a multiple of five.
 */
package net.zennenix.betterdifficulty.fabric;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1428;
import net.minecraft.class_1463;
import net.minecraft.class_1538;
import net.minecraft.class_1548;
import net.minecraft.class_1551;
import net.minecraft.class_1560;
import net.minecraft.class_1564;
import net.minecraft.class_1588;
import net.minecraft.class_1604;
import net.minecraft.class_1613;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1671;
import net.minecraft.class_173;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_181;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_3730;
import net.minecraft.class_3763;
import net.minecraft.class_3765;
import net.minecraft.class_5134;
import net.minecraft.class_52;
import net.minecraft.class_8103;
import net.minecraft.class_8567;
import net.minecraft.class_9283;
import net.minecraft.class_9284;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonAnnounce;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSchedule;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSleep;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpawner;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpecialSpawns;

/**
 * Holds only static handlers and state; the private constructor prevents instances, and the static
 * fields below are shared by every world on the server.
 */
public final class FabricGameplayEvents {
	/**
	 * Compared with overworld game time in onServerTick, so the creeper and enderman scans run on
	 * ticks 0, 5, 10 and so on, four times per second at 20 ticks per second.
	 */
	private static final long HEAVY_SCAN_INTERVAL_TICKS = 5L;
	/**
	 * How long a rewarded raid id stays in REWARDED_RAIDS after the last tick a player stood in
	 * it. For example, an id last refreshed at tick 10000 is dropped on the first tick after 16000
	 * on which no player is inside that raid.
	 */
	private static final long RAID_REWARD_RETENTION_TICKS = 6000L;
	/**
	 * Minimum gap between two sounds played by spawnLightning; bolts struck inside the gap make no
	 * added sound.
	 */
	private static final long LIGHTNING_SOUND_COOLDOWN_TICKS = 200L;
	private static final float MOD_LIGHTNING_MAX_SOUND_DISTANCE_BLOCKS = 200.0F;
	/**
	 * Evaluates to 200 / 16 = 12.5F, the volume passed to every sound spawnLightning plays.
	 */
	private static final float MOD_LIGHTNING_SOUND_VOLUME = MOD_LIGHTNING_MAX_SOUND_DISTANCE_BLOCKS / 16.0F;
	/**
	 * Modifier ids; applyStageAttributes checks each with method_6196 before adding it, so a
	 * monster carries each boost at most once.
	 */
	private static final class_2960 SPAWN_HEALTH_BOOST = BetterDifficultyFabricEntrypoint.id("spawn_health_boost");
	private static final class_2960 SPAWN_DAMAGE_BOOST = BetterDifficultyFabricEntrypoint.id("spawn_damage_boost");
	private static final class_2960 SPAWN_SPEED_BOOST = BetterDifficultyFabricEntrypoint.id("spawn_speed_boost");
	/**
	 * Set by spawnCompanion on group companions; a monster that already has it skips the
	 * mob_groups roll, so companions do not spawn further group companions.
	 */
	private static final String TAG_GROUP_SPAWNED = "bd_group_spawned";
	/**
	 * Set by spawnCompanion on rate companions; a monster that has it skips the
	 * spawn_rate_increaser roll, though it can still roll mob_groups.
	 */
	private static final String TAG_RATE_SPAWNED = "bd_rate_spawned";
	/**
	 * Checked in onEntityLoad through the result of method_5780, which adds the tag and reports
	 * whether it was newly added.
	 */
	private static final String TAG_SPAWN_ROLLED = "bd_spawn_rolled";
	/**
	 * Built with Map.of, so it cannot change; entity types not listed return null from get and
	 * give no boss bag.
	 */
	private static final Map<class_1299<?>, TreasureBagType> BOSS_REWARDS = Map.of(
			class_1299.field_6086, TreasureBagType.ELDER_GUARDIAN,
			class_1299.field_6116, TreasureBagType.ENDER_DRAGON,
			class_1299.field_38095, TreasureBagType.WARDEN,
			class_1299.field_6119, TreasureBagType.WITHER
	);
	// Tracks players currently inside an extra explosion damage hit to prevent recursion.
	private static final Set<UUID> EXTRA_EXPLOSION_GUARD = new HashSet<>();
	// Shared across all worlds.
	private static long lastAudibleLightningTick = -LIGHTNING_SOUND_COOLDOWN_TICKS;

	private FabricGameplayEvents() {
	}

	/**
	 * Must run once during setup, since each call registers every listener again and would apply
	 * each effect once more per call.
	 */
	public static void register() {
		// This event fires both on join and on data pack reload; only the join case (joined true)
		// seeds the player's data and sends a full sync.
		ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) -> {
			if (!joined) {
				return;
			}
			FabricDifficultyRuntime.TREASURE_SERVICE.getProgress(player.method_5667());
			// Stores the player's current stat value as the fishing baseline, so
			// handleFishingProgress counts only fish caught after joining.
			FabricDifficultyRuntime.LAST_FISH_CAUGHT.put(
					player.method_5667(),
					player.method_14248().method_15024(class_3468.field_15419, class_3468.field_15391)
			);
			FabricNetworking.syncAllTreasureProgress(player);
			FabricNetworking.syncBloodMoonState(player);
		});
		// Blood Moon state is sent on connection as well as on the data pack sync above.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> FabricNetworking.syncBloodMoonState(handler.field_14140));
		EntitySleepEvents.ALLOW_SLEEPING.register(FabricGameplayEvents::onAllowSleeping);
		ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
			// Entering either of these two dimensions asks the stage service to raise the global
			// stage to EXPERT, whichever player does it.
			if (destination.method_27983() == class_1937.field_25180 || destination.method_27983() == class_1937.field_25181) {
				FabricDifficultyRuntime.STAGE_SERVICE.increaseGlobalStage(GameStage.EXPERT);
			}
		});
		ServerLivingEntityEvents.AFTER_DEATH.register(FabricGameplayEvents::onAfterDeath);
		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(FabricGameplayEvents::onAfterKilledOtherEntity);
		ServerLivingEntityEvents.ALLOW_DAMAGE.register(FabricGameplayEvents::onAllowDamage);
		ServerLivingEntityEvents.AFTER_DAMAGE.register(FabricGameplayEvents::onAfterDamage);
		ServerEntityEvents.ENTITY_LOAD.register(FabricGameplayEvents::onEntityLoad);
		ServerTickEvents.END_SERVER_TICK.register(FabricGameplayEvents::onServerTick);
	}

	/**
	 * Runs the three death effects for any killer, then grants boss bags and the dragon stage
	 * raise only when a server player is the attacking entity.
	 */
	private static void onAfterDeath(class_1309 entity, class_1282 source) {
		// Blood Moon mobs give no boss rewards when Blood Moon mob loot is disabled.
		boolean bloodMoonNoLoot = !FabricDifficultyRuntime.CONFIG.bloodMoon.mobsDropLoot
				&& entity.method_5752().contains("bd_bloodmoon_spawned");

		// A creeper killed by explosion-tagged damage lights every other creeper within a box
		// grown by 6 blocks on each side; if those blasts kill more creepers, the chain goes on.
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("creeper_chain_reaction")
				&& entity instanceof class_1548 creeper
				&& source.method_48789(class_8103.field_42249)) {
			igniteNearbyCreepers(creeper, 6.0D);
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("drowned_lightning_bolt")
				&& entity instanceof class_1551 drowned
				&& drowned.method_37908() instanceof class_3218 level) {
			spawnLightning(level, class_2338.method_49638(drowned.method_19538()));
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("spawn_player_zombie")
				&& entity instanceof class_3222 deadPlayer) {
			spawnPlayerZombie(deadPlayer);
		}

		// Deaths not caused by a server player stop here, after the creeper, lightning and
		// player-zombie effects have already run.
		if (!(source.method_5529() instanceof class_3222 attacker)) {
			return;
		}
		// This return also skips the MASTER stage raise below, so a dragon carrying the Blood Moon
		// tag while Blood Moon loot is off does not advance the stage.
		if (bloodMoonNoLoot) {
			return;
		}

		class_1299<?> entityType = entity.method_5864();
		TreasureBagType rewardBag = BOSS_REWARDS.get(entityType);
		if (rewardBag != null) {
			FabricDifficultyRuntime.TREASURE_SERVICE.awardBag(attacker.method_5667(), rewardBag, 1);
			// The bag is recorded in TREASURE_SERVICE and also handed over as an item; when
			// method_7270 cannot place it in the inventory, it is dropped instead.
			class_1799 rewardStack = new class_1799(BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(rewardBag));
			if (!attacker.method_7270(rewardStack)) {
				attacker.method_7328(rewardStack, false);
			}
		}

		if (entityType == class_1299.field_6116) {
			FabricDifficultyRuntime.STAGE_SERVICE.increaseGlobalStage(GameStage.MASTER);
		}
	}

	/**
	 * Gives the killing player bonus experience and, in EXPERT or MASTER, a second roll of the
	 * victim's loot table; kills by anything other than a server player are ignored.
	 */
	private static void onAfterKilledOtherEntity(class_3218 world, class_1297 attacker, class_1309 killedEntity) {
		if (!(attacker instanceof class_3222 killer)) {
			return;
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("experience_bonus")) {
			GameStage stage = FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
			float multiplier = switch (stage) {
				case NORMAL -> 0.0F;
				case EXPERT -> 0.25F;
				case MASTER -> 0.5F;
			};
			if (multiplier > 0.0F) {
				int baseXp = killedEntity.method_59923(world, killer);
				// At least one point is always given when a multiplier applies. Example: base 7 at
				// EXPERT gives (int) 1.75 = 1; base 10 at MASTER gives 5; base 0 still gives 1.
				int bonus = Math.max(1, (int) (baseXp * multiplier));
				killer.method_7255(bonus);
			}
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("double_loot")) {
			GameStage stage = FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
			// This return and the one below leave the whole method, which is why the loot block
			// stays last.
			if (stage == GameStage.NORMAL) {
				return;
			}
			// The roll passes when the random float is at or below the chance, roughly 55% of
			// kills in MASTER and 30% in EXPERT.
			float chance = stage == GameStage.MASTER ? 0.55F : 0.30F;
			if (world.field_9229.method_43057() > chance) {
				return;
			}
			// Looks up the victim's own loot table and fills the context with the victim, its
			// position, a player-attack damage source and the killer in three roles, matching an
			// ordinary player kill; each resulting stack is dropped at the victim.
			class_52 lootTable = world.method_8503().method_58576().method_58295(killedEntity.method_5989());
			class_8567 params = new class_8567.class_8568(world)
					.method_51874(class_181.field_1226, killedEntity)
					.method_51874(class_181.field_24424, killedEntity.method_19538())
					.method_51874(class_181.field_1231, world.method_48963().method_48802(killer))
					.method_51877(class_181.field_1230, killer)
					.method_51877(class_181.field_1227, killer)
					.method_51877(class_181.field_1233, killer)
					.method_51875(class_173.field_1173);
			for (class_1799 extra : lootTable.method_51879(params, killedEntity.method_51851())) {
				killedEntity.method_5775(extra);
			}
		}
	}

	/**
	 * Returning false cancels the damage outright. With this feature on, a creeper takes nothing
	 * from explosion-tagged damage, so it cannot die from a blast and start the chain reaction in
	 * onAfterDeath.
	 */
	private static boolean onAllowDamage(class_1309 entity, class_1282 source, float amount) {
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("creeper_explosion_immunity")
				&& entity instanceof class_1548
				&& source.method_48789(class_8103.field_42249)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs after damage has landed. Hits on players from a class_1588 attacker can add short
	 * effects, and explosion-tagged hits on players add a second bonus hit.
	 */
	private static void onAfterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("mobs_apply_effects")
				&& entity instanceof class_1657 player
				&& source.method_5529() instanceof class_1588
				&& player.method_37908() instanceof class_3218 level) {
			// This return leaves the whole handler, so for such players the explosion bonus below
			// is skipped too whenever this block's conditions match.
			if (player.method_7337() || player.method_7325()) {
				return;
			}
			// The two rolls are independent: one effect alone, both or neither can apply, each
			// lasting 80 ticks (4 seconds) at level 0.
			if (level.field_9229.method_43057() <= 0.20F) {
				player.method_6092(new class_1293(class_1294.field_5911, 80, 0));
			}
			if (level.field_9229.method_43057() <= 0.15F) {
				player.method_6092(new class_1293(class_1294.field_5909, 80, 0));
			}
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("deadlier_explosions")
				&& entity instanceof class_1657 deadlierPlayer
				&& source.method_48789(class_8103.field_42249)
				&& deadlierPlayer.method_37908() instanceof class_3218) {
			UUID playerId = deadlierPlayer.method_5667();
			// Add ID to the guard set - if already present, we are inside recursion; bail out.
			if (!EXTRA_EXPLOSION_GUARD.add(playerId)) {
				return;
			}
			try {
				// 6 extra damage in MASTER; EXPERT and NORMAL both use 3.
				float bonusDamage = FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage() == GameStage.MASTER ? 6.0F : 3.0F;
				// Reuses the explosion-tagged source, so this hit fires this handler again. The
				// guard above stops it there. The blast's hurt cooldown is ended first, or this hit
				// would only deal what exceeds the blast.
				deadlierPlayer.field_6008 = 0;
				deadlierPlayer.method_5643(source, bonusDamage);
			} finally {
				// Removing the id in finally lets the next blast give its bonus again, even if the
				// inner damage call throws.
				EXTRA_EXPLOSION_GUARD.remove(playerId);
			}
		}
	}

	/**
	 * Called for every entity added to a server world, including reloads from disk and companions
	 * spawned by this class.
	 */
	private static void onEntityLoad(class_1297 entity, class_3218 level) {
		// Runs before every other check, since rockets are not monsters and would be filtered out
		// below.
		retargetPillagerFireworkRocket(entity);

		// Load events also fire when saved entities come back with their chunks. The rabbit roll
		// can repeat on every reload; a monster makes its rolls on its first load only.
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("spawn_killer_bunny")
				&& entity instanceof class_1463 rabbit
				&& level.field_9229.method_43057() <= 0.03F) {
			rabbit.method_47853(class_1463.class_7990.field_41567);
		}

		// Only class_1588 instances go past this point; other entities only take the rocket and
		// rabbit steps.
		if (!(entity instanceof class_1588 monster)) {
			return;
		}
		// The tag marks a monster whose rolls were made, so a reload spawns no new companions.
		if (!monster.method_5780(TAG_SPAWN_ROLLED)) {
			return;
		}

		// Listed as a raider with method_16482 true, this type is removed on its first load before
		// any other roll.
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("block_illusioner_from_joining_raids")
				&& entity.method_5864() == class_1299.field_6065
				&& entity instanceof class_3763 raider
				&& raider.method_16482()) {
			entity.method_31472();
			return;
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("spawn_blocker")
				&& !FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive()) {
			// Distance is compared in squared form: 32 squared is 1024. A monster 20 blocks east
			// and 20 south of spawn gives 800 and is removed; one 30 and 30 away gives 1800 and
			// stays. Companions spawned near spawn are removed here too.
			class_2338 spawn = level.method_43126();
			if (monster.method_24515().method_10262(spawn) <= 32.0D * 32.0D) {
				entity.method_31472();
				return;
			}
		}

		// Read once and used by every stage-dependent roll below.
		GameStage stage = FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("mobs_spawn_stronger")) {
			applyStageAttributes(monster, stage);
		}

		if (monster instanceof class_1548 creeper) {
			if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("creeper_spawn_charged")
					&& level.field_9229.method_43057() <= (stage == GameStage.MASTER ? 0.25F : 0.10F)) {
				spawnLightning(level, creeper.method_24515());
			}
			if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("creeper_spawn_debuffed")
					&& level.field_9229.method_43057() <= 0.15F) {
				// Both effects last 900 ticks, that is 45 seconds, at level 0.
				creeper.method_6092(new class_1293(class_1294.field_5909, 900, 0));
				creeper.method_6092(new class_1293(class_1294.field_5911, 900, 0));
			}
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("evoker_with_totem") && monster instanceof class_1564 evoker) {
			evoker.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8288));
		}
		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("pillager_with_fireworks") && monster instanceof class_1604 pillager) {
			// The pillager holds a stack of 16 rockets from createCombatFireworks; its shots are
			// then steered by retargetPillagerFireworkRocket.
			pillager.method_5673(class_1304.field_6171, createCombatFireworks(16));
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("jockey_spawn")
				&& (monster instanceof class_1642 || monster instanceof class_1613)
				&& level.field_9229.method_43057() <= 0.08F) {
			// An 8% roll for class_1642 and class_1613 monsters only.
			spawnJockey(monster);
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("spawn_rate_increaser")
				&& !monster.method_5752().contains(TAG_RATE_SPAWNED)
				&& level.field_9229.method_43057() <= (stage == GameStage.MASTER ? 0.20F : 0.10F)) {
			// Since spawnCompanion tags the companion before adding it, the companion's own load
			// skips this roll and cannot start a chain of rate spawns.
			spawnCompanion(monster, TAG_RATE_SPAWNED);
		}

		if (FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("mob_groups")
				&& !monster.method_5752().contains(TAG_GROUP_SPAWNED)
				&& level.field_9229.method_43057() <= 0.15F) {
			spawnCompanion(monster, TAG_GROUP_SPAWNED);
			// In MASTER a successful group roll spawns two companions instead of one.
			if (stage == GameStage.MASTER) {
				spawnCompanion(monster, TAG_GROUP_SPAWNED);
			}
		}

		// Blood Moon special spawns.
		BloodMoonSpecialSpawns.tryApply(
				level,
				monster,
				FabricDifficultyRuntime.CONFIG.bloodMoon,
				FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive(),
				message -> BetterDifficultyFabricEntrypoint.LOGGER.warn("[BloodMoon] {}", message)
		);
	}

	/**
	 * All interval checks use the overworld's game time, and the spawner and both scans act on the
	 * overworld only.
	 */
	private static void onServerTick(MinecraftServer server) {
		class_3218 overworld = server.method_30002();
		long gameTime = overworld.method_8510();

		// The schedule runs first, so the spawner check below sees a Blood Moon that starts or
		// ends on this same tick.
		handleBloodMoon(server);

		// Spawner passes happen only on ticks that are a multiple of SPAWN_INTERVAL_TICKS while
		// the Blood Moon is active.
		if (FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive() && gameTime % BloodMoonSpawner.SPAWN_INTERVAL_TICKS == 0L) {
			BloodMoonSpawner.tick(
					overworld,
					FabricDifficultyRuntime.CONFIG.bloodMoon,
					message -> BetterDifficultyFabricEntrypoint.LOGGER.debug("[BloodMoon] {}", message)
			);
		}

		handleFishingProgress(server);
		handleRaidRewards(server);

		if (gameTime % HEAVY_SCAN_INTERVAL_TICKS == 0L) {
			handleCreepersBehindWalls(overworld);
			handleEndermanTeleportAttack(overworld);
		}
	}

	/**
	 * A transition is present only on the tick the state changes. The world state is marked dirty
	 * so it gets saved, the start or end message goes to all players, and every client gets the
	 * new state.
	 */
	private static void handleBloodMoon(MinecraftServer server) {
		BloodMoonSchedule.tick(server, FabricDifficultyRuntime.CONFIG, FabricDifficultyRuntime.WORLD_STATE)
				.ifPresent(transition -> {
					FabricDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
					class_2561 message = transition == BloodMoonSchedule.Transition.STARTED
							? BloodMoonAnnounce.started()
							: BloodMoonAnnounce.ended();
					server.method_3760().method_43514(message, false);
					FabricNetworking.broadcastBloodMoonState(server);
				});
	}

	/**
	 * Under Fabric's sleep event, null raises no objection, while a returned sleep problem stops
	 * the player from sleeping. Only server players can be blocked, and only while Blood Moon is
	 * enabled and BloodMoonSleep agrees.
	 */
	private static class_1657.class_1658 onAllowSleeping(class_1657 player, class_2338 sleepingPos) {
		if (!(player instanceof class_3222 serverPlayer)) {
			return null;
		}
		if (FabricDifficultyRuntime.CONFIG.bloodMoon.enabled
				&& BloodMoonSleep.shouldBlockSleep(serverPlayer, FabricDifficultyRuntime.CONFIG, FabricDifficultyRuntime.WORLD_STATE)) {
			player.method_43496(BloodMoonAnnounce.noSleep());
			return class_1657.class_1658.field_7532;
		}
		return null;
	}

	private static void handleFishingProgress(MinecraftServer server) {
		for (class_3222 player : server.method_3760().method_14571()) {
			UUID playerId = player.method_5667();
			// Polled each tick for each online player, reading the same stat that the join handler
			// stored as the baseline.
			int currentCaught = player.method_14248().method_15024(class_3468.field_15419, class_3468.field_15391);
			// A player without a stored baseline uses the current value, so the first poll counts
			// nothing and just records it.
			int previousCaught = FabricDifficultyRuntime.LAST_FISH_CAUGHT.getOrDefault(playerId, currentCaught);
			// An unchanged or lower count only moves the baseline, so a lowered stat never counts
			// as catches.
			if (currentCaught <= previousCaught) {
				FabricDifficultyRuntime.LAST_FISH_CAUGHT.put(playerId, currentCaught);
				continue;
			}

			int delta = currentCaught - previousCaught;
			int requirement = FabricDifficultyRuntime.CONFIG.treasureBags.fishingRequirement;
			// Counts down from requirement to the next bag. The loop below relies on requirement
			// being positive. Example: requirement 10, left 10, 25 new fish gives -15, then -5
			// with one bag, then 5 with a second bag; 5 remain.
			int left = FabricDifficultyRuntime.FISHING_COUNTER.getOrDefault(playerId, requirement);
			left -= delta;

			while (left <= 0) {
				left += requirement;
				class_1799 rewardStack = new class_1799(BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(TreasureBagType.ANGLER));
				if (!player.method_7270(rewardStack)) {
					player.method_7328(rewardStack, false);
				}
			}

			FabricDifficultyRuntime.FISHING_COUNTER.put(playerId, left);
			FabricDifficultyRuntime.LAST_FISH_CAUGHT.put(playerId, currentCaught);
			// Marked dirty only when new fish were counted, since only then do the counters
			// change.
			FabricDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
		}
	}

	/**
	 * Pays each player standing in a raid one pillager bag once method_20023 is true for it, and
	 * pays each raid id once while it stays in REWARDED_RAIDS.
	 */
	private static void handleRaidRewards(MinecraftServer server) {
		long now = server.method_30002().method_8510();
		Set<Integer> activeRaidIds = new HashSet<>();

		List<class_3222> players = server.method_3760().method_14571();
		for (class_3222 player : players) {
			// A raid counts as active when method_19502 finds one at some online player's
			// position; raids with no player inside are not seen this tick.
			class_3765 raid = player.method_51469().method_19502(player.method_24515());
			if (raid == null) {
				continue;
			}

			int raidId = raid.method_16494();
			activeRaidIds.add(raidId);

			// Already paid raids only refresh their timestamp, which keeps them from expiring
			// while a player remains inside.
			if (FabricDifficultyRuntime.REWARDED_RAIDS.containsKey(raidId)) {
				FabricDifficultyRuntime.REWARDED_RAIDS.put(raidId, now);
				continue;
			}

			if (!raid.method_20023()) {
				continue;
			}

			// The id is recorded before the payout, so later players in this same loop who stand
			// in the raid take the branch above and are not paid twice.
			FabricDifficultyRuntime.REWARDED_RAIDS.put(raidId, now);
			// Every player in the same world whose position maps to this raid id gets a bag,
			// including the player whose position found the raid.
			for (class_3222 candidate : player.method_51469().method_18456()) {
				class_3765 candidateRaid = candidate.method_51469().method_19502(candidate.method_24515());
				if (candidateRaid == null || candidateRaid.method_16494() != raidId) {
					continue;
				}
				class_1799 rewardStack = new class_1799(BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(TreasureBagType.PILLAGER));
				if (!candidate.method_7270(rewardStack)) {
					candidate.method_7328(rewardStack, false);
				}
			}
		}

		// Ids are forgotten only when no player stood in them this tick and their timestamp is
		// more than RAID_REWARD_RETENTION_TICKS old.
		FabricDifficultyRuntime.REWARDED_RAIDS.entrySet().removeIf(entry ->
				!activeRaidIds.contains(entry.getKey()) && now - entry.getValue() > RAID_REWARD_RETENTION_TICKS
		);
	}

	/**
	 * Called every fifth tick for the overworld only; lights creepers that target a nearby player
	 * but lack line of sight, so they blow up through walls.
	 */
	private static void handleCreepersBehindWalls(class_3218 level) {
		if (!FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("creeper_explode_behind_wall")) {
			return;
		}

		for (class_3222 player : level.method_18456()) {
			class_238 box = player.method_5829().method_1014(8.0D);
			for (class_1548 creeper : level.method_18467(class_1548.class, box)) {
				// method_5858 gives a squared distance, so the limit of 8.0 means about 2.83
				// blocks, tighter than the 8-block search box.
				if (creeper.method_5968() != player || creeper.method_6057(player) || creeper.method_5858(player) > 8.0D) {
					continue;
				}
				creeper.method_7004();
				creeper.method_7005(1);
			}
		}
	}

	/**
	 * Called every fifth tick for the overworld only. Every enderman within the 16-block box is
	 * set on the player on each scan, while teleporting is an 8% roll per enderman per scan.
	 */
	private static void handleEndermanTeleportAttack(class_3218 level) {
		if (!FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("enderman_teleport_attack")) {
			return;
		}

		for (class_3222 player : level.method_18456()) {
			class_238 box = player.method_5829().method_1014(16.0D);
			for (class_1560 enderMan : level.method_18467(class_1560.class, box)) {
				enderMan.method_5980(player);
				if (level.field_9229.method_43057() > 0.08F) {
					continue;
				}

				// The offsets fall in [-1, 1) on x and z around the player, at the player's own
				// height.
				double x = player.method_23317() + (level.field_9229.method_43058() - 0.5D) * 2.0D;
				double z = player.method_23321() + (level.field_9229.method_43058() - 0.5D) * 2.0D;
				enderMan.method_6082(x, player.method_23318(), z, true);
				// A squared distance of 4 or less means within 2 blocks; only then does the
				// enderman deal 3 damage through a mob-attack source.
				if (enderMan.method_5858(player) <= 4.0D) {
					player.method_5643(level.method_48963().method_48812(enderMan), 3.0F);
				}
			}
		}
	}

	/**
	 * Adds stage-based boosts to three attributes. NORMAL gives zero bonuses and changes nothing;
	 * each boost is skipped when the attribute is missing or already has its modifier.
	 */
	private static void applyStageAttributes(class_1588 monster, GameStage stage) {
		double healthBonus = stage == GameStage.MASTER ? 0.25D : stage == GameStage.EXPERT ? 0.12D : 0.0D;
		double damageBonus = stage == GameStage.MASTER ? 0.20D : stage == GameStage.EXPERT ? 0.08D : 0.0D;
		double speedBonus = stage == GameStage.MASTER ? 0.10D : stage == GameStage.EXPERT ? 0.05D : 0.0D;

		if (healthBonus > 0.0D) {
			class_1324 maxHealth = monster.method_5996(class_5134.field_23716);
			if (maxHealth != null && !maxHealth.method_6196(SPAWN_HEALTH_BOOST)) {
				// The health bonus is an absolute amount taken from the base value, then the
				// monster is healed to its new maximum. Example: base 20 in MASTER adds 5, giving
				// 25 health.
				maxHealth.method_26837(new class_1322(SPAWN_HEALTH_BOOST, maxHealth.method_6201() * healthBonus, class_1322.class_1323.field_6328));
				monster.method_6033(monster.method_6063());
			}
		}
		if (damageBonus > 0.0D) {
			class_1324 attack = monster.method_5996(class_5134.field_23721);
			if (attack != null && !attack.method_6196(SPAWN_DAMAGE_BOOST)) {
				// Damage and speed bonuses are passed as the raw fraction with operation
				// field_6330, unlike health.
				attack.method_26837(new class_1322(SPAWN_DAMAGE_BOOST, damageBonus, class_1322.class_1323.field_6330));
			}
		}
		if (speedBonus > 0.0D) {
			class_1324 speed = monster.method_5996(class_5134.field_23719);
			if (speed != null && !speed.method_6196(SPAWN_SPEED_BOOST)) {
				speed.method_26837(new class_1322(SPAWN_SPEED_BOOST, speedBonus, class_1322.class_1323.field_6330));
			}
		}
	}

	/**
	 * Spawns one more entity of the original's type in the same world, tagged with the given tag
	 * before it is added so that its own load event sees the tag.
	 */
	private static void spawnCompanion(class_1588 original, String tag) {
		if (!(original.method_37908() instanceof class_3218 level)) {
			return;
		}
		class_1297 spawned = original.method_5864().method_5883(level);
		if (!(spawned instanceof class_1588 companion)) {
			return;
		}
		// Placed within 1.5 blocks of the original on x and z at the same height, facing a random
		// direction.
		companion.method_5808(
				original.method_23317() + (level.field_9229.method_43058() - 0.5D) * 3.0D,
				original.method_23318(),
				original.method_23321() + (level.field_9229.method_43058() - 0.5D) * 3.0D,
				level.field_9229.method_43057() * 360.0F,
				0.0F
		);
		companion.method_5780(tag);
		// Finalized as a natural spawn, so it gets its default gear, such as a skeleton's bow.
		companion.method_5943(level, level.method_8404(companion.method_24515()), class_3730.field_16459, null);
		level.method_8649(companion);
	}

	/**
	 * Spawns a chicken at the rider's position and facing, adds it to the world, then mounts the
	 * rider on it.
	 */
	private static void spawnJockey(class_1588 rider) {
		if (!(rider.method_37908() instanceof class_3218 level)) {
			return;
		}
		class_1428 chicken = class_1299.field_6132.method_5883(level);
		if (chicken == null) {
			return;
		}
		chicken.method_5808(rider.method_23317(), rider.method_23318(), rider.method_23321(), rider.method_36454(), 0.0F);
		level.method_8649(chicken);
		rider.method_5873(chicken, true);
	}

	/**
	 * The search area is a box grown by radius on every side, so corner creepers up to radius
	 * times the square root of three away are lit too; the creeper that died is skipped.
	 */
	private static void igniteNearbyCreepers(class_1548 origin, double radius) {
		if (!(origin.method_37908() instanceof class_3218 level)) {
			return;
		}
		for (class_1548 nearby : level.method_18467(class_1548.class, origin.method_5829().method_1014(radius))) {
			if (nearby == origin) {
				continue;
			}
			nearby.method_7004();
			nearby.method_7005(1);
		}
	}

	/**
	 * Spawns a zombie at the player's death position, named after the player, wearing copies of
	 * each non-empty equipment stack, so the player's own stacks stay unchanged.
	 */
	private static void spawnPlayerZombie(class_3222 deadPlayer) {
		class_3218 level = deadPlayer.method_51469();
		class_1642 zombie = class_1299.field_6051.method_5883(level);
		if (zombie == null) {
			return;
		}
		zombie.method_5808(deadPlayer.method_23317(), deadPlayer.method_23318(), deadPlayer.method_23321(), deadPlayer.method_36454(), 0.0F);
		zombie.method_5665(class_2561.method_43470(deadPlayer.method_5477().getString() + "'s Revenge"));
		zombie.method_5880(true);
		zombie.method_5952(true);
		zombie.method_5971();
		for (class_1304 slot : class_1304.values()) {
			class_1799 stack = deadPlayer.method_6118(slot);
			if (!stack.method_7960()) {
				zombie.method_5673(slot, stack.method_7972());
			}
		}
		level.method_8649(zombie);
	}

	/**
	 * Strikes a bolt at the block centre. method_5803(true) is set on the bolt, and a separate
	 * sound plays only when 200 ticks have passed since the last one in any world. Example: sound
	 * at 1000, bolt at 1150 makes none, bolt at 1200 makes one.
	 */
	private static void spawnLightning(class_3218 level, class_2338 pos) {
		class_1538 bolt = class_1299.field_6112.method_5883(level);
		if (bolt == null) {
			return;
		}
		bolt.method_5803(true);
		long now = level.method_8510();
		if (now - lastAudibleLightningTick >= LIGHTNING_SOUND_COOLDOWN_TICKS) {
			lastAudibleLightningTick = now;
			// Pitch varies between 0.9 and 1.1; the volume is MOD_LIGHTNING_SOUND_VOLUME.
			level.method_43128(null,
					pos.method_10263() + 0.5,
					pos.method_10264(),
					pos.method_10260() + 0.5,
					class_3417.field_14865,
					class_3419.field_15252,
					MOD_LIGHTNING_SOUND_VOLUME,
					0.9F + level.field_9229.method_43057() * 0.2F);
		}
		bolt.method_24203(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
		level.method_8649(bolt);
	}

	/**
	 * Builds count rockets that carry one explosion of type field_49315 with a flight value of 1.
	 */
	private static class_1799 createCombatFireworks(int count) {
		class_1799 stack = new class_1799(class_1802.field_8639, count);
		stack.method_57379(class_9334.field_49616, new class_9284(1, List.of(class_9283.field_49315)));
		return stack;
	}

	/**
	 * Aims a pillager's rocket straight at its living player target's eye position when the rocket
	 * is first added, keeping at least 0.9 speed.
	 */
	private static void retargetPillagerFireworkRocket(class_1297 entity) {
		if (!FabricDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled("pillager_with_fireworks")
				|| !(entity instanceof class_1671 rocket)
				|| !(rocket.method_24921() instanceof class_1604 pillager)
				|| !(pillager.method_5968() instanceof class_1657 target)
				|| !target.method_5805()) {
			return;
		}

		class_243 direction = target.method_33571().method_1020(rocket.method_19538());
		// A squared length below 1e-6 means the rocket is within 0.001 blocks of the eye point,
		// where normalising the direction would not give a usable result.
		if (direction.method_1027() < 1e-6D) {
			return;
		}

		double speed = Math.max(0.9D, rocket.method_18798().method_1033());
		rocket.method_18799(direction.method_1029().method_1021(speed));
		rocket.field_6007 = true;
	}
}
