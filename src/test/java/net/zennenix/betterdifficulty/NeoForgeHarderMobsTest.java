/*
 * Drives the mod's mob handlers on a NeoForge test server by posting join, damage, death, drop,
 * experience and explosion events straight to NeoForge.EVENT_BUS, or by ticking the server, and
 * then checks the entities, effects and numbers that result. Every test runs twice: once with the
 * shipped config, and once after start writes a config with every feature off. Each assertion
 * names both outcomes through its enabled ? a : b value. Stage and blood-moon state live in
 * BetterDifficultyRuntime's shared services, so a test sets the stage before the event that should
 * read it. start must run first, because it fixes the level random so chance rolls come out the
 * same each run.
 */
package net.zennenix.betterdifficulty;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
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
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.zennenix.betterdifficulty.common.api.GameStage;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each test runs with the defaults (all features on), then with every feature off in difficulty.json. */
class NeoForgeHarderMobsTest {
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void newMobsGetBoostsGearRidersAndCompanionsOrAreBlocked(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.EXPERT);
        var expertZombie = join(TestServers.mob(EntityType.ZOMBIE, level, 100, 100));
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        join(expertZombie);
        // The zombie joined at EXPERT and got 20 × 1.12 = 22.4 max health. Joining again after the
        // stage rose to MASTER leaves it at 22.4, so a mob that is already boosted is not boosted
        // a second time.
        assertEquals(enabled ? 22.4f : 20f, expertZombie.getMaxHealth(), 1e-4);
        var reloaded = TestServers.mob(EntityType.ZOMBIE, level, 100, 100);
        // The true flag marks an entity loaded from saved chunks rather than newly spawned, and
        // such a zombie keeps the plain 20 health.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(reloaded, level, true));
        assertEquals(20f, reloaded.getMaxHealth());
        // Cleared so that the tag counts below see only what the next zombie brings along.
        level.getAllEntities().clear();

        var zombie = join(TestServers.mob(EntityType.ZOMBIE, level, 100, 100));
        // At MASTER a fresh zombie gets 20 × 1.25 = 25 max health, starts at full health, and has
        // attack 3.0 × 1.2 = 3.6.
        assertEquals(enabled ? 25f : 20f, zombie.getMaxHealth());
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertEquals(enabled ? 3.6 : 3.0, zombie.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
        // Enabled, the zombie rides a chicken and brings two kinds of companion: one tagged
        // bd_rate_spawned and two tagged bd_group_spawned.
        assertEquals(enabled, zombie.getVehicle() instanceof Chicken);
        assertEquals(enabled ? 1 : 0, tagged(level, "bd_rate_spawned").size());
        assertEquals(enabled ? 2 : 0, tagged(level, "bd_group_spawned").size());
        if (enabled) {
            // Companions join in turn; neither spawns more of the kind it was spawned by.
            join(tagged(level, "bd_rate_spawned").get(0));
            assertEquals(1, tagged(level, "bd_rate_spawned").size());
            int groupCompanions = tagged(level, "bd_group_spawned").size();
            join(tagged(level, "bd_group_spawned").get(0));
            assertEquals(groupCompanions, tagged(level, "bd_group_spawned").size());
        }
        level.getAllEntities().clear();
        join(TestServers.mob(EntityType.SKELETON, level, 100, 100));
        // Its three companions are finalized as spawns, so they hold bows.
        assertEquals(enabled ? 3 : 0, level.getAllEntities().stream().filter(entity -> entity instanceof Skeleton skeleton
                && skeleton.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.BOW)).count());

        // A new creeper gets a lightning bolt at its block position, plus slowness and weakness,
        // with the weakness lasting 900 ticks.
        var creeper = join(TestServers.mob(EntityType.CREEPER, level, 100, 100));
        assertEquals(enabled, boltAt(level, creeper));
        assertEquals(enabled, creeper.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && creeper.hasEffect(MobEffects.WEAKNESS)
                && creeper.getEffect(MobEffects.WEAKNESS).getDuration() == 900);
        // A new evoker holds a totem of undying in its offhand.
        assertEquals(enabled, join(TestServers.mob(EntityType.EVOKER, level, 100, 100)).getItemBySlot(EquipmentSlot.OFFHAND).is(Items.TOTEM_OF_UNDYING));
        var pillager = join(TestServers.mob(EntityType.PILLAGER, level, 100, 100));
        var rockets = pillager.getItemBySlot(EquipmentSlot.OFFHAND);
        // A new pillager carries 16 firework rockets in its offhand.
        assertEquals(enabled ? 16 : 0, rockets.is(Items.FIREWORK_ROCKET) ? rockets.getCount() : 0);
        // A rocket owned by a pillager that has a target is re-aimed as it joins. Only the z speed
        // is checked: -0.9 when enabled, against the 0 it starts with.
        pillager.setTarget(player);
        var rocket = EntityType.FIREWORK_ROCKET.create(level);
        rocket.setOwner(pillager);
        rocket.moveTo(0, 1.62, 10);
        join(rocket);
        assertEquals(enabled ? -0.9 : 0.0, rocket.getDeltaMovement().z, 1e-9);
        // A new rabbit is turned into the EVIL variant.
        assertEquals(enabled, join(TestServers.mob(EntityType.RABBIT, level, 100, 100)).getVariant() == Rabbit.Variant.EVIL);

        // An illusioner that belongs to a raid is refused on joining. So is a zombie at (20, 20),
        // where one at (100, 100) is let in.
        var illusioner = TestServers.mob(EntityType.ILLUSIONER, level, 100, 100);
        illusioner.setCurrentRaid(new Raid(1, illusioner.blockPosition()));
        assertEquals(enabled, joinCanceled(illusioner));
        assertEquals(enabled, joinCanceled(TestServers.mob(EntityType.ZOMBIE, level, 20, 20)));
        // With a blood moon active, the same (20, 20) zombie is let in during both runs, since
        // join asserts that the event is not canceled.
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);
        join(TestServers.mob(EntityType.ZOMBIE, level, 20, 20));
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
        // A single 4-power blast at the origin serves as the explosion source for every event
        // below.
        var blast = new Explosion(level, null, 0, 64, 0, 4f);
        // Enabled, explosion damage to a creeper is canceled outright.
        assertEquals(enabled, post(new LivingIncomingDamageEvent(creeper, level.damageSources().explosion(blast), 5f)).isCanceled());

        // The same zombie hit gives the survival player weakness and slowness, but gives the
        // creative player neither.
        post(new LivingIncomingDamageEvent(player, level.damageSources().mobAttack(zombie), 2f));
        post(new LivingIncomingDamageEvent(creative, level.damageSources().mobAttack(zombie), 2f));
        assertEquals(enabled, player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(creative.hasEffect(MobEffects.WEAKNESS) || creative.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // Detonate lists the player as affected, and when enabled the handler deals extra damage
        // on top of the blast's own 5. Worked: 20 - 3 extra - 5 = 12 at the starting stage; with
        // features off, 20 - 5 = 15.
        post(new ExplosionEvent.Detonate(level, blast, List.of(player)));
        // The blast itself lands after the event, in full.
        player.hurt(level.damageSources().explosion(blast), 5f);
        assertEquals(enabled ? 12f : 15f, player.getHealth());
        // Cleared so that the next damage is not held back by the hurt cooldown the earlier damage
        // started.
        player.invulnerableTime = 0;
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        // At MASTER a second detonation alone takes health from 12 to 6, an extra 6, twice the 3
        // dealt at the starting stage; no blast damage follows this time.
        post(new ExplosionEvent.Detonate(level, blast, List.of(player)));
        assertEquals(enabled ? 6f : 15f, player.getHealth());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void deathsIgniteCreepersStrikeDrownedRaiseRevengeZombiesAndPayMoreByStage(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        // Three creepers sit on one row at x 100, 104 and 120. The one dying in an explosion
        // ignites its neighbour 4 blocks away, not the one 20 blocks away, and it is not ignited
        // itself.
        var dying = TestServers.mob(EntityType.CREEPER, level, 100, 100);
        var near = TestServers.mob(EntityType.CREEPER, level, 104, 100);
        var far = TestServers.mob(EntityType.CREEPER, level, 120, 100);
        post(new LivingDeathEvent(dying, level.damageSources().explosion(new Explosion(level, null, 100, 64, 100, 4f))));
        assertEquals(enabled, near.isIgnited() && near.getSwellDir() == 1);
        assertFalse(far.isIgnited() || dying.isIgnited());

        var drowned = TestServers.mob(EntityType.DROWNED, level, 50, 50);
        // A drowned killed by a player gets a bolt at its position, and the thunder sound is
        // played in the level.
        post(new LivingDeathEvent(drowned, level.damageSources().playerAttack(player)));
        assertEquals(enabled, boltAt(level, drowned));
        assertEquals(enabled, level.playedSounds.contains(SoundEvents.LIGHTNING_BOLT_THUNDER));

        // The player dies to the drowned while wearing a diamond helmet. Enabled, a zombie named
        // after the player rises wearing a copy of that helmet, not the same stack.
        var helmet = new ItemStack(Items.DIAMOND_HELMET);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        post(new LivingDeathEvent(player, level.damageSources().mobAttack(drowned)));
        var revenge = (Zombie) level.getAllEntities().stream().filter(entity -> entity.getType() == EntityType.ZOMBIE).findFirst().orElse(null);
        assertEquals(enabled, revenge != null);
        if (enabled) {
            assertEquals("Steve's Revenge", revenge.getCustomName().getString());
            assertTrue(revenge.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET));
            assertNotSame(helmet, revenge.getItemBySlot(EquipmentSlot.HEAD));
        }

        var zombie = TestServers.mob(EntityType.ZOMBIE, level, 100, 100);
        // Indexed by stage ordinal across the three stages in declaration order. 10 experience
        // becomes 12 and then 15 (× 1.2, × 1.5), while 3 rotten flesh doubles to 6 from the second
        // stage on.
        int[] experience = {10, enabled ? 12 : 10, enabled ? 15 : 10};
        int[] flesh = {3, enabled ? 6 : 3, enabled ? 6 : 3};
        for (GameStage stage : GameStage.values()) {
            BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(stage);
            assertEquals(experience[stage.ordinal()], post(new LivingExperienceDropEvent(zombie, player, 10)).getDroppedExperience());
            // A fresh mutable list on each pass, because the handler changes the list in place and
            // the counts must not carry over between stages.
            List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 100, 64, 100, new ItemStack(Items.ROTTEN_FLESH, 3))));
            post(new LivingDropsEvent(zombie, level.damageSources().playerAttack(player), drops, true));
            assertEquals(flesh[stage.ordinal()], drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
        }
        // A player's dropped inventory is not doubled.
        List<ItemEntity> inventory = new ArrayList<>(List.of(new ItemEntity(level, 0, 64, 0, new ItemStack(Items.DIAMOND_SWORD))));
        post(new LivingDropsEvent(player, level.damageSources().mobAttack(zombie), inventory, false));
        assertEquals(1, inventory.size());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void everyFifthTickCreepersBehindWallsIgniteAndEndermenStrike(boolean enabled) throws Exception {
        var level = start(enabled);
        var player = TestServers.player(level.getServer(), "Steve");
        // The player stands at (0, 64, 0) with stone at (1, 65, 0). The creeper at x 2 has that
        // block between it and the player; the one at z 2 does not.
        player.moveTo(0, 64, 0);
        level.blocks.put(new BlockPos(1, 65, 0), "minecraft:stone");
        var behindWall = TestServers.mob(EntityType.CREEPER, level, 2, 0);
        var inSight = TestServers.mob(EntityType.CREEPER, level, 0, 2);
        var enderMan = TestServers.mob(EntityType.ENDERMAN, level, 10, 0);
        behindWall.setTarget(player);
        inSight.setTarget(player);

        // The first tick does nothing. After the game time is set to 4, the next tick runs the
        // periodic check. That check ignites only the creeper whose target is hidden, points the
        // enderman at the player, and takes the player from 20 to 17 health.
        ExampleServer.tick(level.getServer(), true);
        assertFalse(behindWall.isIgnited());
        assertNull(enderMan.getTarget());
        level.setGameTime(4);
        ExampleServer.tick(level.getServer(), true);
        assertEquals(enabled, behindWall.isIgnited() && behindWall.getSwellDir() == 1);
        assertFalse(inSight.isIgnited());
        assertSame(enabled ? player : null, enderMan.getTarget());
        assertEquals(enabled ? 17f : 20f, player.getHealth());
    }

    /**
     * Must run before anything else in a test. The off config has to exist before the server
     * starts so that startup reads it, and the random can be swapped only once the level exists.
     */
    private ServerLevel start(boolean enabled) throws Exception {
        if (!enabled) {
            TestServers.turnAllFeaturesOff(folder);
        }
        var level = TestServers.startNeoForge(folder).overworld();
        // Every chance roll passes; offsets (nextDouble - 0.5) come out as 0.
        level.random = TestServers.fixedRandom(0f, 0.5);
        return level;
    }

    /**
     * Returns the event after the bus has dispatched it, so callers can read its canceled flag or
     * the fields listeners changed.
     */
    private static <E extends Event> E post(E event) {
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    /** The join event of a newly spawned entity, as addFreshEntity posts it; true when it is refused. */
    private static boolean joinCanceled(Entity entity) {
        // The false flag marks a fresh spawn, not a load from disk; compare the true flag used for
        // the reloaded zombie, which got no boost.
        return post(new EntityJoinLevelEvent(entity, entity.level(), false)).isCanceled();
    }

    /**
     * Asserts that the entity is let in and hands it back, so a spawn can be joined and checked in
     * one expression.
     */
    private static <T extends Entity> T join(T entity) {
        assertFalse(joinCanceled(entity));
        return entity;
    }

    /**
     * Companions carry tags such as bd_rate_spawned and bd_group_spawned, so counting them shows
     * how many a join added.
     */
    private static List<Entity> tagged(ServerLevel level, String tag) {
        return level.getAllEntities().stream().filter(entity -> entity.getTags().contains(tag)).toList();
    }

    /**
     * Matches on block position only, so a bolt anywhere in the target's block counts.
     */
    private static boolean boltAt(ServerLevel level, Entity target) {
        return level.getAllEntities().stream().anyMatch(entity -> entity instanceof LightningBolt && entity.blockPosition().equals(target.blockPosition()));
    }
}
