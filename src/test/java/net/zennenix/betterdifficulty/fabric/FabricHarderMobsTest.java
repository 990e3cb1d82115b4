/*
 * Parameterized tests of the harder-mob features on Fabric, each run once with the default config
 * and once after TestServers.turnAllFeaturesOff writes a difficulty.json with every toggle false,
 * so every check compares the changed result with the unchanged one. start opens a server in the
 * temporary folder and fixes the overworld random so chance rolls pass. load, afterDamage and
 * afterDeath fire the Fabric event invokers directly instead of waiting for the game to do it, and
 * tagged and boltAt search the level's entity list for companions the mod spawned and for
 * lightning. Stages are changed through the static FabricDifficultyRuntime.STAGE_SERVICE.
 */
package net.zennenix.betterdifficulty.fabric;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.zennenix.betterdifficulty.TestServers;
import net.zennenix.betterdifficulty.common.api.GameStage;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each test runs with the defaults (all features on), then with every feature off in difficulty.json. */
class FabricHarderMobsTest {
    /**
     * JUnit gives each invocation its own folder, so the enabled and disabled runs share neither
     * config nor world.
     */
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void loadedMobsGetBoostsGearRidersAndCompanionsOrAreBlocked(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.EXPERT);
        var expertZombie = load(TestServers.mob(EntityType.ZOMBIE, level, 100, 100));
        // Loading the same zombie again at MASTER must leave its EXPERT health, 22.4, where a
        // zombie first loaded at MASTER gets 25, so the stage boost is applied once per mob.
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        load(expertZombie);
        assertEquals(enabled ? 22.4f : 20f, expertZombie.getMaxHealth(), 1e-4);
        // Empties the level so the counts below see only what the next zombie brings.
        level.getAllEntities().clear();

        var zombie = load(TestServers.mob(EntityType.ZOMBIE, level, 100, 100));
        assertEquals(enabled ? 25f : 20f, zombie.getMaxHealth());
        // Health is raised along with the maximum, so a boosted zombie starts full.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        // 3.6 attack damage against vanilla 3.0, a rise of 0.6.
        assertEquals(enabled ? 3.6 : 3.0, zombie.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
        // When enabled the zombie is placed riding a chicken.
        assertEquals(enabled, zombie.getVehicle() instanceof Chicken);
        // Loaded again with its chunk, it spawns no new riders or companions.
        int entities = level.getAllEntities().size();
        load(zombie);
        assertEquals(entities, level.getAllEntities().size());
        // A single load brings one rate-spawned and two group-spawned companions.
        assertEquals(enabled ? 1 : 0, tagged(level, "bd_rate_spawned").size());
        assertEquals(enabled ? 2 : 0, tagged(level, "bd_group_spawned").size());
        if (enabled) {
            // Companions load in turn; neither spawns more of the kind it was spawned by.
            load(tagged(level, "bd_rate_spawned").get(0));
            assertEquals(1, tagged(level, "bd_rate_spawned").size());
            int groupCompanions = tagged(level, "bd_group_spawned").size();
            load(tagged(level, "bd_group_spawned").get(0));
            assertEquals(groupCompanions, tagged(level, "bd_group_spawned").size());
        }
        level.getAllEntities().clear();
        // Cleared again so the bow count below sees only this skeleton and its companions.
        load(TestServers.mob(EntityType.SKELETON, level, 100, 100));
        // Its three companions are finalized as spawns, so they hold bows.
        assertEquals(enabled ? 3 : 0, level.getAllEntities().stream().filter(entity -> entity instanceof Skeleton skeleton
                && skeleton.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.BOW)).count());

        var creeper = load(TestServers.mob(EntityType.CREEPER, level, 100, 100));
        // A creeper load strikes lightning on the creeper's own block.
        assertEquals(enabled, boltAt(level, creeper));
        // 900 ticks of weakness is 45 seconds at 20 ticks per second.
        assertEquals(enabled, creeper.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && creeper.hasEffect(MobEffects.WEAKNESS)
                && creeper.getEffect(MobEffects.WEAKNESS).getDuration() == 900);
        assertEquals(enabled, load(TestServers.mob(EntityType.EVOKER, level, 100, 100)).getItemBySlot(EquipmentSlot.OFFHAND).is(Items.TOTEM_OF_UNDYING));
        var pillager = load(TestServers.mob(EntityType.PILLAGER, level, 100, 100));
        var rockets = pillager.getItemBySlot(EquipmentSlot.OFFHAND);
        // When enabled the pillager holds a stack of 16 firework rockets in its off hand.
        assertEquals(enabled ? 16 : 0, rockets.is(Items.FIREWORK_ROCKET) ? rockets.getCount() : 0);
        pillager.setTarget(player);
        var rocket = EntityType.FIREWORK_ROCKET.create(level);
        rocket.setOwner(pillager);
        // The player stands at the origin; the rocket starts 10 blocks along z at eye height 1.62,
        // so a rocket aimed at the player moves only along negative z.
        rocket.moveTo(0, 1.62, 10);
        load(rocket);
        // When enabled, loading the pillager's rocket gives it a velocity of 0.9 toward the player
        // along z; disabled, it does not move.
        assertEquals(enabled ? -0.9 : 0.0, rocket.getDeltaMovement().z, 1e-9);
        // When enabled a rabbit loads as the EVIL variant.
        assertEquals(enabled, load(TestServers.mob(EntityType.RABBIT, level, 100, 100)).getVariant() == Rabbit.Variant.EVIL);

        var illusioner = TestServers.mob(EntityType.ILLUSIONER, level, 100, 100);
        // The illusioner is given a raid before loading; with features on, a raid illusioner is
        // removed.
        illusioner.setCurrentRaid(new Raid(1, illusioner.blockPosition()));
        assertEquals(enabled, load(illusioner).isRemoved());
        // A zombie loaded 20 blocks from the player on both axes is removed, where those at 100,
        // 100 above are kept.
        assertEquals(enabled, load(TestServers.mob(EntityType.ZOMBIE, level, 20, 20)).isRemoved());
        FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);
        // With the blood moon active, a zombie at the same close spot is kept.
        assertFalse(load(TestServers.mob(EntityType.ZOMBIE, level, 20, 20)).isRemoved());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void damageGivesEffectsExtraExplosionDamageAndSparesCreepers(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        var creative = TestServers.player(level.getServer(), "Alex");
        creative.setGameMode(GameType.CREATIVE);
        var zombie = TestServers.mob(EntityType.ZOMBIE, level, 100, 100);
        var creeper = TestServers.mob(EntityType.CREEPER, level, 100, 100);
        var explosion = level.damageSources().explosion(new Explosion(level, null, 0, 64, 0, 4f));
        // Returning false from ALLOW_DAMAGE cancels the hit, so creepers take no explosion damage
        // when enabled.
        assertEquals(!enabled, ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(creeper, explosion, 5f));

        afterDamage(player, level.damageSources().mobAttack(zombie));
        afterDamage(creative, level.damageSources().mobAttack(zombie));
        assertEquals(enabled, player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The creative player gets neither effect in either run.
        assertFalse(creative.hasEffect(MobEffects.WEAKNESS) || creative.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // The blast lands, then its after-damage event adds the extra hit in full.
        player.hurt(explosion, 5f);
        afterDamage(player, explosion);
        // The blast takes 20 down to 15; when enabled the extra hit takes 3 more, leaving 12.
        assertEquals(enabled ? 12f : 15f, player.getHealth());
        // Clears the hurt cooldown left by the earlier hits before the MASTER run.
        player.invulnerableTime = 0;
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        afterDamage(player, explosion);
        // At MASTER the extra hit is 6, taking 12 to 6; disabled, health stays at 15.
        assertEquals(enabled ? 6f : 15f, player.getHealth());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void deathsIgniteCreepersStrikeDrownedRaiseRevengeZombiesAndPayMoreByStage(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        var dying = TestServers.mob(EntityType.CREEPER, level, 100, 100);
        var near = TestServers.mob(EntityType.CREEPER, level, 104, 100);
        var far = TestServers.mob(EntityType.CREEPER, level, 120, 100);
        afterDeath(dying, level.damageSources().explosion(new Explosion(level, null, 100, 64, 100, 4f)));
        // The creeper 4 blocks away is ignited and swelling; the one 20 blocks away and the dead
        // creeper itself are not.
        assertEquals(enabled, near.isIgnited() && near.getSwellDir() == 1);
        assertFalse(far.isIgnited() || dying.isIgnited());

        var drowned = TestServers.mob(EntityType.DROWNED, level, 50, 50);
        afterDeath(drowned, level.damageSources().playerAttack(player));
        assertEquals(enabled, boltAt(level, drowned));
        // When enabled a drowned killed by a player brings a lightning bolt on its block and the
        // thunder sound.
        assertEquals(enabled, level.playedSounds.contains(SoundEvents.LIGHTNING_BOLT_THUNDER));

        var helmet = new ItemStack(Items.DIAMOND_HELMET);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        afterDeath(player, level.damageSources().mobAttack(drowned));
        // The revenge zombie is found as the first zombie in the level; none exists before the
        // player's death.
        var revenge = (Zombie) level.getAllEntities().stream().filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElse(null);
        assertEquals(enabled, revenge != null);
        if (enabled) {
            assertEquals("Steve's Revenge", revenge.getCustomName().getString());
            assertTrue(revenge.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET));
            // The zombie wears a diamond helmet, but not the player's own stack object.
            assertNotSame(helmet, revenge.getItemBySlot(EquipmentSlot.HEAD));
        }

        var zombie = TestServers.mob(EntityType.ZOMBIE, level, 100, 100);
        // A loot table of exactly 3 rotten flesh lets extra drops be picked out by stack count 3
        // at the zombie's block.
        level.getServer().reloadableRegistries().lootTables.put(zombie.getLootTable(), new LootTable(List.of(new ItemStack(Items.ROTTEN_FLESH, 3))));
        // Running totals: a zombie's 5 experience gives +1 at EXPERT and +2 at MASTER; its loot drops again.
        int[] experience = {0, enabled ? 1 : 0, enabled ? 3 : 0};
        long[] extraDrops = {0, enabled ? 1 : 0, enabled ? 2 : 0};
        // The player and level carry over between iterations, so each entry is a running total:
        // MASTER's 3 experience is EXPERT's 1 plus its own 2.
        for (GameStage stage : GameStage.values()) {
            FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(stage);
            ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(level, player, zombie);
            assertEquals(experience[stage.ordinal()], player.totalExperience);
            assertEquals(extraDrops[stage.ordinal()], level.getAllEntities().stream()
                    .filter(entity -> entity instanceof ItemEntity item && item.getItem().getCount() == 3 && entity.blockPosition().equals(zombie.blockPosition())).count());
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void everyFifthTickCreepersBehindWallsIgniteAndEndermenStrike(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        // Stone at 1, 65, 0 stands between the player and the creeper at x 2; the creeper at z 2
        // has nothing in the way.
        player.moveTo(0, 64, 0);
        level.blocks.put(new BlockPos(1, 65, 0), "minecraft:stone");
        var behindWall = TestServers.mob(EntityType.CREEPER, level, 2, 0);
        var inSight = TestServers.mob(EntityType.CREEPER, level, 0, 2);
        behindWall.setTarget(player);
        inSight.setTarget(player);
        var enderMan = TestServers.mob(EntityType.ENDERMAN, level, 10, 0);

        ExampleServer.tick(level.getServer(), false);
        // The first tick is not on a fifth-tick boundary, so neither the creeper nor the enderman
        // reacts yet.
        assertFalse(behindWall.isIgnited());
        assertNull(enderMan.getTarget());
        // Game time 4 is set so the next tick falls on a multiple of five.
        level.setGameTime(4);
        ExampleServer.tick(level.getServer(), false);
        assertEquals(enabled, behindWall.isIgnited() && behindWall.getSwellDir() == 1);
        assertFalse(inSight.isIgnited());
        assertSame(enabled ? player : null, enderMan.getTarget());
        // The enderman strikes when enabled, taking 3 health from 20.
        assertEquals(enabled ? 17f : 20f, player.getHealth());
    }

    private ServerLevel start(boolean enabled) throws Exception {
        if (!enabled) {
            // Written before the start, which reads the config.
            TestServers.turnAllFeaturesOff(folder);
        }
        var level = TestServers.startFabric(folder).overworld();
        // Every chance roll passes; offsets (nextDouble - 0.5) come out as 0.
        level.random = TestServers.fixedRandom(0f, 0.5);
        return level;
    }

    private static <T extends Entity> T load(T entity) {
        // Fires the load event the way a chunk load or spawn would, in the entity's own level.
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, (ServerLevel) entity.level());
        return entity;
    }

    private static void afterDamage(LivingEntity entity, DamageSource source) {
        // Fixed amounts of 2 dealt and 2 taken, not blocked.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(entity, source, 2f, 2f, false);
    }

    private static void afterDeath(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    private static List<Entity> tagged(ServerLevel level, String tag) {
        // Entities carrying the given scoreboard tag, such as the tags the mod puts on spawned
        // companions.
        return level.getAllEntities().stream().filter(entity -> entity.getTags().contains(tag)).toList();
    }

    private static boolean boltAt(ServerLevel level, Entity target) {
        // True when any lightning bolt stands on the same block as the target.
        return level.getAllEntities().stream().anyMatch(entity -> entity instanceof LightningBolt && entity.blockPosition().equals(target.blockPosition()));
    }
}
