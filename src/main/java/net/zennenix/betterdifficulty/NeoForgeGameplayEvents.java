/*
 * Applies the mod's difficulty rules by reacting to NeoForge gameplay events: login, sleeping,
 * dimension changes, deaths, drops, experience, fishing, damage, explosions, entity joins and
 * server ticks. Most handlers first check a string toggle through isFeatureEnabled and then scale
 * their effect by the global GameStage from STAGE_SERVICE. Shared state lives in
 * BetterDifficultyRuntime (config, world state, fishing counters, rewarded raid ids), and the only
 * instance field rate-limits thunder sounds in spawnLightning. The post-tick handler drives the
 * blood moon schedule and spawner, raid rewards, and, every fifth tick, the creeper and enderman
 * scans. The handlers are instance methods, so an instance of this class has to be registered on
 * the event bus.
 */
package net.zennenix.betterdifficulty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonAnnounce;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSchedule;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSleep;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpawner;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpecialSpawns;

public final class NeoForgeGameplayEvents {
    /**
     * The scans run when the overworld game time is divisible by 5, so at 20 ticks per second they
     * run four times a second.
     */
    private static final long HEAVY_SCAN_INTERVAL_TICKS = 5;
    /**
     * 6000 ticks is five minutes at 20 ticks per second; a rewarded raid id is kept at least this
     * long after the last player leaves it, so re-entering the raid area cannot pay out again.
     */
    private static final long RAID_REWARD_RETENTION_TICKS = 6000;
    /**
     * 200 ticks is ten seconds between audible thunder from strikes triggered by this class.
     */
    private static final long LIGHTNING_SOUND_COOLDOWN_TICKS = 200;
    private static final float MOD_LIGHTNING_MAX_SOUND_DISTANCE_BLOCKS = 200.0f;
    /**
     * Vanilla lets a sound volume above 1 widen its audible range at 16 blocks per unit of volume,
     * so 12.5 reaches about 200 blocks.
     */
    private static final float MOD_LIGHTNING_SOUND_VOLUME = 12.5f;
    /**
     * The three ids let hasModifier detect an existing boost, so a monster never receives the same
     * stage modifier twice.
     */
    private static final ResourceLocation SPAWN_HEALTH_BOOST = ResourceLocation.fromNamespaceAndPath("betterdifficulty", "spawn_health_boost");
    private static final ResourceLocation SPAWN_DAMAGE_BOOST = ResourceLocation.fromNamespaceAndPath("betterdifficulty", "spawn_damage_boost");
    private static final ResourceLocation SPAWN_SPEED_BOOST = ResourceLocation.fromNamespaceAndPath("betterdifficulty", "spawn_speed_boost");
    /**
     * Companions carry one of these tags before they join, so the same mechanism does not roll
     * again on the companion it just spawned.
     */
    private static final String TAG_GROUP_SPAWNED = "bd_group_spawned";
    private static final String TAG_RATE_SPAWNED = "bd_rate_spawned";
    /**
     * Starting one cooldown in the past makes the first strike audible even at game time 0,
     * because 0 - (-200) = 200 meets the 200-tick threshold.
     */
    private long lastAudibleLightningTick = -LIGHTNING_SOUND_COOLDOWN_TICKS;

    /**
     * Only these four entity types pay a treasure bag when a player kills them; any other type
     * finds no entry in the map.
     */
    private static final Map<EntityType<?>, TreasureBagType> BOSS_REWARDS = Map.of(
            EntityType.ELDER_GUARDIAN, TreasureBagType.ELDER_GUARDIAN,
            EntityType.ENDER_DRAGON, TreasureBagType.ENDER_DRAGON,
            EntityType.WARDEN, TreasureBagType.WARDEN,
            EntityType.WITHER, TreasureBagType.WITHER
    );

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled: progress is looked up first, then the client
        // receives both treasure progress and the current blood moon state.
        if (event.getEntity() instanceof ServerPlayer player) {
            BetterDifficultyRuntime.TREASURE_SERVICE.getProgress(player.getUUID());
            BetterDifficultyNetworking.syncAllTreasureProgress(player);
            BetterDifficultyNetworking.syncBloodMoonState(player);
        }
    }

    @SubscribeEvent
    public void onCanPlayerSleep(CanPlayerSleepEvent event) {
        // Leave an existing vanilla refusal untouched.
        if (event.getVanillaProblem() != null) {
            return;
        }
        // Sleep is refused with vanilla's not-safe problem and the player also gets the mod's own
        // no-sleep message.
        if (BloodMoonSleep.shouldBlockSleep(event.getEntity(), BetterDifficultyRuntime.CONFIG, BetterDifficultyRuntime.WORLD_STATE)) {
            event.setProblem(Player.BedSleepingProblem.NOT_SAFE);
            event.getEntity().sendSystemMessage(BloodMoonAnnounce.noSleep());
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Each entry into the Nether or the End asks the stage service to raise the global stage
        // to EXPERT.
        if (event.getTo() == Level.NETHER || event.getTo() == Level.END) {
            BetterDifficultyRuntime.STAGE_SERVICE.increaseGlobalStage(GameStage.EXPERT);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Only a creeper killed by explosion damage sets off the others; every other creeper whose
        // position falls within a box 6 blocks wider than the dead one's is ignited.
        if (isFeatureEnabled("creeper_chain_reaction") && event.getEntity() instanceof Creeper creeper && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            igniteNearbyCreepers(creeper, 6.0);
        }

        // The strike lands on the block containing the drowned's death position.
        if (isFeatureEnabled("drowned_lightning_bolt") && event.getEntity() instanceof Drowned drowned && drowned.level() instanceof ServerLevel level) {
            spawnLightning(level, BlockPos.containing(drowned.position()));
        }

        // Each of these death checks is independent, so a single death can trigger several of
        // them.
        if (isFeatureEnabled("spawn_player_zombie") && event.getEntity() instanceof ServerPlayer deadPlayer) {
            spawnPlayerZombie(deadPlayer);
        }

        // getEntity on the damage source is the causing entity, so a kill by a player's projectile
        // still counts toward the boss reward.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            EntityType<?> entityType = event.getEntity().getType();
            TreasureBagType rewardBag = BOSS_REWARDS.get(entityType);
            if (rewardBag != null) {
                // The bag is both recorded in the treasure service and handed over as an item, and
                // the item is dropped at the player when the inventory has no room.
                BetterDifficultyRuntime.TREASURE_SERVICE.awardBag(attacker.getUUID(), rewardBag, 1);
                ItemStack rewardStack = new ItemStack(BetterDifficultyMod.TREASURE_BAGS.get(rewardBag).get());
                if (!attacker.addItem(rewardStack)) {
                    attacker.drop(rewardStack, false);
                }
            }

            // Only an Ender Dragon killed by a player raises the global stage to MASTER.
            if (entityType == EntityType.ENDER_DRAGON) {
                BetterDifficultyRuntime.STAGE_SERVICE.increaseGlobalStage(GameStage.MASTER);
            }
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        // When blood moon loot is switched off, mobs tagged as blood moon spawns lose every drop,
        // and no doubling is attempted.
        if (!BetterDifficultyRuntime.CONFIG.bloodMoon.mobsDropLoot
                && event.getEntity().getTags().contains("bd_bloodmoon_spawned")) {
            event.getDrops().clear();
            return;
        }
        // A player's drops are its own inventory, not loot, so they are never doubled.
        if (!isFeatureEnabled("double_loot") || event.getDrops().isEmpty() || event.getEntity() instanceof Player) {
            return;
        }
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        GameStage stage = BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
        if (stage == GameStage.NORMAL) {
            return;
        }
        // Extra drops are gathered in a separate list and added after the loop, so the drop
        // collection is not changed while it is being iterated.
        List<ItemEntity> extraDrops = new ArrayList<>();
        for (var original : event.getDrops()) {
            // Each stack rolls on its own: 55% at MASTER and 30% at EXPERT, so four drops at
            // MASTER give 2.2 extra stacks on average; the copy keeps the extra from sharing the
            // original's stack.
            if (level.random.nextFloat() <= (stage == GameStage.MASTER ? 0.55f : 0.3f)) {
                extraDrops.add(new ItemEntity(level, original.getX(), original.getY(), original.getZ(), original.getItem().copy()));
            }
        }
        event.getDrops().addAll(extraDrops);
    }

    @SubscribeEvent
    public void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!isFeatureEnabled("experience_bonus")) {
            return;
        }
        GameStage stage = BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
        // The bonus is truncated to an int: 10 experience gives 12 at EXPERT (2.5 becomes 2) and
        // 15 at MASTER, while 3 experience at EXPERT gains nothing.
        int bonus = switch (stage) {
            case NORMAL -> 0;
            case EXPERT -> (int) (event.getDroppedExperience() * 0.25f);
            case MASTER -> (int) (event.getDroppedExperience() * 0.5f);
        };
        event.setDroppedExperience(event.getDroppedExperience() + bonus);
    }

    @SubscribeEvent
    public void onItemFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUUID();
        // The counter counts down and a player with no entry starts at the full requirement; with
        // a requirement of 10, the first catch stores 9 and the tenth catch reaches 0, pays an
        // angler bag and resets to 10.
        int left = BetterDifficultyRuntime.FISHING_COUNTER.getOrDefault(playerId, BetterDifficultyRuntime.CONFIG.treasureBags.fishingRequirement);
        left--;
        if (left <= 0) {
            left = BetterDifficultyRuntime.CONFIG.treasureBags.fishingRequirement;
            ItemStack rewardStack = new ItemStack(BetterDifficultyMod.TREASURE_BAGS.get(TreasureBagType.ANGLER).get());
            if (!player.addItem(rewardStack)) {
                player.drop(rewardStack, false);
            }
        }
        BetterDifficultyRuntime.FISHING_COUNTER.put(playerId, left);
        // The counter changes on every catch, so the world state is marked dirty each time,
        // whether or not a bag was paid.
        BetterDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Cancelling the whole event stops explosion damage to creepers entirely, and no effects
        // are rolled.
        if (isFeatureEnabled("creeper_explosion_immunity") && event.getEntity() instanceof Creeper && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            event.setCanceled(true);
            return;
        }

        if (!isFeatureEnabled("mobs_apply_effects")) {
            return;
        }

        // Effects apply only when a player is hurt and the causing entity is a Monster, which
        // includes a monster shooting projectiles.
        if (!(event.getEntity() instanceof Player player) || !(event.getSource().getEntity() instanceof Monster)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // Weakness (20%) and slowness (15%) are rolled independently, each lasting 80 ticks (four
        // seconds) at level I, so both can land on the same hit.
        if (level.random.nextFloat() <= 0.2f) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
        }
        if (level.random.nextFloat() <= 0.15f) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!isFeatureEnabled("deadlier_explosions")) {
            return;
        }

        // This is extra damage on top of the blast's normal damage: 3 points (1.5 hearts), or 6 at
        // MASTER, for each non-creative, non-spectator player in the affected list.
        float damage = BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage() == GameStage.MASTER ? 6.0f : 3.0f;
        for (var entity : event.getAffectedEntities()) {
            if (entity instanceof Player player && !player.isCreative() && !player.isSpectator()) {
                player.hurt(event.getLevel().damageSources().explosion(event.getExplosion()), damage);
                // Ends the hurt cooldown that this hit started, so the blast itself still lands in
                // full.
                player.invulnerableTime = 0;
            }
        }
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Only fresh server-side joins are handled, so entities reloaded from saved chunks do not
        // receive bonuses, gear or companions again.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) {
            return;
        }
        var entity = event.getEntity();

        // Rockets are not Monsters, so retargeting runs before the Monster filter below.
        retargetPillagerFireworkRocket(entity);

        // About 3% of newly joining rabbits become the hostile killer variant.
        if (isFeatureEnabled("spawn_killer_bunny") && entity instanceof Rabbit rabbit && event.getLevel().random.nextFloat() <= 0.03f) {
            rabbit.setVariant(Rabbit.Variant.EVIL);
        }

        if (isFeatureEnabled("block_illusioner_from_joining_raids")
                && entity.getType() == EntityType.ILLUSIONER
                && entity instanceof Raider raider
                && raider.hasActiveRaid()) {
            event.setCanceled(true);
            return;
        }

        if (!(entity instanceof Monster monster)) {
            return;
        }

        if (isFeatureEnabled("spawn_blocker") && !BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive()) {
            BlockPos spawn = event.getLevel().getSharedSpawnPos();
            // 1024 is 32 squared, so outside a blood moon any new monster within 32 blocks of the
            // world spawn is refused.
            if (monster.blockPosition().distSqr(spawn) <= 1024.0) {
                event.setCanceled(true);
                return;
            }
        }

        GameStage stage = BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
        if (isFeatureEnabled("mobs_spawn_stronger")) {
            applyStageAttributes(monster, stage);
        }

        if (monster instanceof Creeper creeper) {
            if (isFeatureEnabled("creeper_spawn_charged") && event.getLevel().random.nextFloat() <= (stage == GameStage.MASTER ? 0.25f : 0.1f)) {
                // A lightning strike at the creeper's block charges it; the chance is 25% at
                // MASTER and 10% otherwise, and the cast relies on the client-side check at the
                // top.
                spawnLightning((ServerLevel) event.getLevel(), creeper.blockPosition());
            }

            if (isFeatureEnabled("creeper_spawn_debuffed") && event.getLevel().random.nextFloat() <= 0.15f) {
                // 20 * 45 ticks gives 45 seconds of slowness and weakness at level I.
                creeper.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 45, 0));
                creeper.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 45, 0));
            }
        }

        if (isFeatureEnabled("evoker_with_totem") && monster instanceof Evoker evoker) {
            evoker.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        }

        if (isFeatureEnabled("pillager_with_fireworks") && monster instanceof Pillager pillager) {
            // The offhand gets 16 damaging rockets, which pillagers fire and
            // retargetPillagerFireworkRocket then aims at their target.
            pillager.setItemSlot(EquipmentSlot.OFFHAND, createCombatFireworks(16));
        }

        // Zombies and skeletons get an 8% chance to be mounted on a newly spawned chicken.
        if (isFeatureEnabled("jockey_spawn") && (monster instanceof Zombie || monster instanceof Skeleton) && event.getLevel().random.nextFloat() <= 0.08f) {
            spawnJockey(monster);
        }

        // Companions join the level and come back through this handler; a rate companion carries
        // only the rate tag, so it can still roll for a group, and a group companion can still
        // roll the rate increaser.
        if (isFeatureEnabled("spawn_rate_increaser") && !monster.getTags().contains(TAG_RATE_SPAWNED) && event.getLevel().random.nextFloat() <= (stage == GameStage.MASTER ? 0.20f : 0.10f)) {
            spawnCompanion(monster, TAG_RATE_SPAWNED);
        }

        if (isFeatureEnabled("mob_groups") && !monster.getTags().contains(TAG_GROUP_SPAWNED) && event.getLevel().random.nextFloat() <= 0.15f) {
            // One group companion is spawned at a 15% chance, plus a second at MASTER.
            spawnCompanion(monster, TAG_GROUP_SPAWNED);
            if (stage == GameStage.MASTER) {
                spawnCompanion(monster, TAG_GROUP_SPAWNED);
            }
        }

        // Every new monster is passed on with the current blood moon flag, and problems are logged
        // as warnings.
        BloodMoonSpecialSpawns.tryApply(
                (ServerLevel) event.getLevel(),
                monster,
                BetterDifficultyRuntime.CONFIG.bloodMoon,
                BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(),
                message -> BetterDifficultyMod.LOGGER.warn("[BloodMoon] {}", message));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // All timing in the tick uses overworld game time, whichever level a player is in.
        ServerLevel overworld = event.getServer().overworld();
        long gameTime = overworld.getGameTime();
        handleBloodMoon(event);
        // The spawner runs after the schedule, so a blood moon that starts or ends on this tick
        // already affects whether spawning happens.
        if (BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive() && gameTime % BloodMoonSpawner.SPAWN_INTERVAL_TICKS == 0L) {
            BloodMoonSpawner.tick(overworld, BetterDifficultyRuntime.CONFIG.bloodMoon,
                    message -> BetterDifficultyMod.LOGGER.debug("[BloodMoon] {}", message));
        }

        handleRaidRewards(event);

        if (gameTime % HEAVY_SCAN_INTERVAL_TICKS == 0L) {
            handleCreepersBehindWalls(overworld);
            handleEndermanTeleportAttack(overworld);
        }
    }

    private void handleBloodMoon(ServerTickEvent.Post event) {
        // The schedule returns a transition only on the tick the state changes; the state is then
        // marked dirty, announced in chat and pushed to every client.
        BloodMoonSchedule.tick(event.getServer(), BetterDifficultyRuntime.CONFIG, BetterDifficultyRuntime.WORLD_STATE).ifPresent(transition -> {
            BetterDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
            Component message = transition == BloodMoonSchedule.Transition.STARTED
                    ? BloodMoonAnnounce.started()
                    : BloodMoonAnnounce.ended();
            event.getServer().getPlayerList().broadcastSystemMessage(message, false);
            BetterDifficultyNetworking.broadcastBloodMoonState(event.getServer());
        });
    }

    // --- Raid rewards ---
    private void handleRaidRewards(ServerTickEvent.Post event) {
        // Each tick, raids are found from each online player's block position; a raid id first
        // reaches the map when a player is standing in it at victory, and later sightings only
        // refresh its timestamp.
        long now = event.getServer().overworld().getGameTime();
        Set<Integer> activeRaidIds = new HashSet<>();
        List<ServerPlayer> players = event.getServer().getPlayerList().getPlayers();

        for (ServerPlayer player : players) {
            Raid raid = player.serverLevel().getRaidAt(player.blockPosition());
            if (raid == null) {
                continue;
            }
            int raidId = raid.getId();
            activeRaidIds.add(raidId);

            // With two players in raid 7 at victory, the first player pays both; the second finds
            // id 7 already present and only refreshes its timestamp.
            if (BetterDifficultyRuntime.REWARDED_RAIDS.containsKey(raidId)) {
                BetterDifficultyRuntime.REWARDED_RAIDS.put(raidId, now);
                continue;
            }

            if (!raid.isVictory()) {
                continue;
            }

            // The id is recorded before the bags are handed out, so later players in this loop and
            // later ticks never pay this raid again.
            BetterDifficultyRuntime.REWARDED_RAIDS.put(raidId, now);
            for (ServerPlayer candidate : player.serverLevel().players()) {
                Raid candidateRaid = candidate.serverLevel().getRaidAt(candidate.blockPosition());
                // Every player in the same level whose position is in the same raid gets a
                // pillager bag, dropped at their feet if the inventory is full.
                if (candidateRaid != null && candidateRaid.getId() == raidId) {
                    ItemStack rewardStack = new ItemStack(BetterDifficultyMod.TREASURE_BAGS.get(TreasureBagType.PILLAGER).get());
                    if (!candidate.addItem(rewardStack)) {
                        candidate.drop(rewardStack, false);
                    }
                }
            }
        }

        // An entry is dropped only when no player stood in that raid this tick and it was last
        // seen more than 6000 ticks ago.
        BetterDifficultyRuntime.REWARDED_RAIDS.entrySet().removeIf(entry ->
                !activeRaidIds.contains(entry.getKey()) && (now - entry.getValue() > RAID_REWARD_RETENTION_TICKS));
    }

    private void handleCreepersBehindWalls(ServerLevel level) {
        if (!isFeatureEnabled("creeper_explode_behind_wall")) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            AABB box = player.getBoundingBox().inflate(8.0);
            for (Creeper creeper : level.getEntitiesOfClass(Creeper.class, box)) {
                // A distance squared of at most 8 is about 2.8 blocks; a creeper targeting this
                // player that cannot see them, for example through a wall, starts exploding at
                // once.
                if (creeper.getTarget() == player && !creeper.hasLineOfSight(player) && creeper.distanceToSqr(player) <= 8.0) {
                    creeper.ignite();
                    creeper.setSwellDir(1);
                }
            }
        }
    }

    private void handleEndermanTeleportAttack(ServerLevel level) {
        if (!isFeatureEnabled("enderman_teleport_attack")) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            AABB box = player.getBoundingBox().inflate(16.0);
            for (EnderMan enderMan : level.getEntitiesOfClass(EnderMan.class, box)) {
                // Every enderman within 16 blocks is forced onto the player on each scan; with two
                // players in range, the one processed last ends up as its target.
                enderMan.setTarget(player);
                // An 8% roll on each scan, four scans a second, gives roughly one teleport strike
                // every three seconds per enderman.
                if (level.random.nextFloat() > 0.08f) {
                    continue;
                }

                // The destination is within one block of the player on x and z at the player's
                // height, and randomTeleport may fail to move the enderman at all.
                double x = player.getX() + (level.random.nextDouble() - 0.5) * 2.0;
                double z = player.getZ() + (level.random.nextDouble() - 0.5) * 2.0;
                enderMan.randomTeleport(x, player.getY(), z, true);
                // A distance squared of at most 4 means the strike of 3 damage lands only if the
                // enderman ends up within 2 blocks of the player.
                if (enderMan.distanceToSqr(player) <= 4.0) {
                    player.hurt(level.damageSources().mobAttack(enderMan), 3.0f);
                }
            }
        }
    }

    private void applyStageAttributes(Monster monster, GameStage stage) {
        // NORMAL yields zero for all three bonuses, so no modifier is added at that stage.
        double healthBonus = stage == GameStage.MASTER ? 0.25 : stage == GameStage.EXPERT ? 0.12 : 0.0;
        double damageBonus = stage == GameStage.MASTER ? 0.20 : stage == GameStage.EXPERT ? 0.08 : 0.0;
        double speedBonus = stage == GameStage.MASTER ? 0.10 : stage == GameStage.EXPERT ? 0.05 : 0.0;

        if (healthBonus > 0) {
            AttributeInstance maxHealth = monster.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null && !maxHealth.hasModifier(SPAWN_HEALTH_BOOST)) {
                // Health gains a flat share of the base: a base of 20 at MASTER gets +5, giving
                // 25, and current health is filled to the new maximum.
                maxHealth.addPermanentModifier(new AttributeModifier(SPAWN_HEALTH_BOOST, maxHealth.getBaseValue() * healthBonus, AttributeModifier.Operation.ADD_VALUE));
                monster.setHealth(monster.getMaxHealth());
            }
        }

        if (damageBonus > 0) {
            AttributeInstance damage = monster.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null && !damage.hasModifier(SPAWN_DAMAGE_BOOST)) {
                // Damage and speed use the base-multiplied operation, so 0.20 adds 20% of the base
                // attack damage; getAttribute is null for a monster without that attribute, which
                // is then skipped.
                damage.addPermanentModifier(new AttributeModifier(SPAWN_DAMAGE_BOOST, damageBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        if (speedBonus > 0) {
            AttributeInstance speed = monster.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && !speed.hasModifier(SPAWN_SPEED_BOOST)) {
                speed.addPermanentModifier(new AttributeModifier(SPAWN_SPEED_BOOST, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
    }

    private void spawnCompanion(Monster original, String tag) {
        if (!(original.level() instanceof ServerLevel level)) {
            return;
        }

        // The companion is the same entity type as the original; create may yield null, which
        // fails the Monster check and spawns nothing.
        var spawned = original.getType().create(level);
        if (!(spawned instanceof Monster companion)) {
            return;
        }

        // The companion lands up to 1.5 blocks from the original on x and z, at the same height,
        // with a random yaw.
        companion.moveTo(
                original.getX() + ((level.random.nextDouble() - 0.5) * 3.0),
                original.getY(),
                original.getZ() + ((level.random.nextDouble() - 0.5) * 3.0),
                level.random.nextFloat() * 360.0f,
                0.0f
        );
        // The tag is set before the companion is added, so when its own join event runs it already
        // carries the tag and skips that roll.
        companion.addTag(tag);
        // Finalized as a natural spawn, so it gets its default gear, such as a skeleton's bow.
        companion.finalizeSpawn(level, level.getCurrentDifficultyAt(companion.blockPosition()), MobSpawnType.NATURAL, null);
        level.addFreshEntity(companion);
    }

    private void spawnJockey(Monster rider) {
        if (!(rider.level() instanceof ServerLevel level)) {
            return;
        }
        // The chicken is added to the level first and the rider is then forced onto it, ignoring
        // the usual riding checks.
        Chicken chicken = EntityType.CHICKEN.create(level);
        if (chicken == null) {
            return;
        }
        chicken.moveTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0.0f);
        level.addFreshEntity(chicken);
        rider.startRiding(chicken, true);
    }

    private void igniteNearbyCreepers(Creeper origin, double radius) {
        if (!(origin.level() instanceof ServerLevel level)) {
            return;
        }
        for (Creeper nearby : level.getEntitiesOfClass(Creeper.class, origin.getBoundingBox().inflate(radius))) {
            // The origin is inside its own search box, so it is skipped explicitly.
            if (nearby == origin) {
                continue;
            }
            nearby.ignite();
            nearby.setSwellDir(1);
        }
    }

    private void spawnPlayerZombie(ServerPlayer deadPlayer) {
        ServerLevel level = deadPlayer.serverLevel();
        // Only a player death with the feature enabled reaches this method, and the zombie appears
        // where the player died, with the player's yaw.
        Zombie zombie = EntityType.ZOMBIE.create(level);
        if (zombie == null) {
            return;
        }
        zombie.moveTo(deadPlayer.getX(), deadPlayer.getY(), deadPlayer.getZ(), deadPlayer.getYRot(), 0.0f);
        // The zombie is named after the player with "'s Revenge", shows that name, can pick up
        // loot and does not despawn.
        zombie.setCustomName(Component.literal(deadPlayer.getName().getString() + "'s Revenge"));
        zombie.setCustomNameVisible(true);
        zombie.setCanPickUpLoot(true);
        zombie.setPersistenceRequired();

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = deadPlayer.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                // Each non-empty equipment stack is copied, so the zombie wears copies and the
                // player's own items are left where they are.
                zombie.setItemSlot(slot, stack.copy());
            }
        }

        level.addFreshEntity(zombie);
    }

    private void spawnLightning(ServerLevel level, BlockPos pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) {
            return;
        }

        // Keep strike mechanics/visuals but suppress vanilla thunder for mod-triggered strikes.
        bolt.setSilent(true);

        long now = level.getGameTime();
        // One field covers every level, so strikes at game times 1000 and 1100 give one thunder
        // sound, and the next audible one is possible from 1200.
        if (now - lastAudibleLightningTick >= LIGHTNING_SOUND_COOLDOWN_TICKS) {
            lastAudibleLightningTick = now;
            // The sound plays at the block centre for all nearby players, with pitch between 0.9
            // and 1.1.
            level.playSound(
                    null,
                    pos.getX() + 0.5,
                    pos.getY(),
                    pos.getZ() + 0.5,
                    SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER,
                    MOD_LIGHTNING_SOUND_VOLUME,
                    0.9f + (level.random.nextFloat() * 0.2f)
            );
        }

        bolt.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(bolt);
    }

    private static ItemStack createCombatFireworks(int count) {
        ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET, count);
        // One flight duration unit and a default explosion make each rocket explode and deal
        // damage when fired.
        stack.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(FireworkExplosion.DEFAULT)));
        return stack;
    }

    private void retargetPillagerFireworkRocket(Entity entity) {
        // Only a newly joining rocket owned by a pillager with a living player target is re-aimed;
        // all other entities leave unchanged.
        if (!isFeatureEnabled("pillager_with_fireworks") || !(entity instanceof FireworkRocketEntity rocket)) {
            return;
        }

        if (!(rocket.getOwner() instanceof Pillager pillager)) {
            return;
        }

        if (!(pillager.getTarget() instanceof Player target) || !target.isAlive()) {
            return;
        }

        Vec3 direction = target.getEyePosition().subtract(rocket.position());
        // A rocket already at the target's eye position has no direction to normalize, so it keeps
        // its motion.
        if (direction.lengthSqr() < 1.0E-6) {
            return;
        }

        // The rocket keeps its current speed but never less than 0.9 blocks per tick, pointed
        // straight at the target's eyes; hasImpulse makes the new motion get sent to clients.
        double speed = Math.max(0.9, rocket.getDeltaMovement().length());
        rocket.setDeltaMovement(direction.normalize().scale(speed));
        rocket.hasImpulse = true;
    }

    private boolean isFeatureEnabled(String featureId) {
        // Every toggle in this class is looked up by its string id in the difficulty feature
        // config.
        return BetterDifficultyRuntime.CONFIG.difficultyFeatures.isEnabled(featureId);
    }
}
