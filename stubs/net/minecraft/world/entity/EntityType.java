// Stand-in for Minecraft's EntityType: creates entities of one kind; the kinds the mod names are registered.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Drowned> DROWNED = register("drowned", Drowned::new, MobCategory.MONSTER);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, MobCategory.MONSTER);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, MobCategory.MONSTER);
    public static final EntityType<Evoker> EVOKER = register("evoker", Evoker::new, MobCategory.MONSTER);
    public static final EntityType<Pillager> PILLAGER = register("pillager", Pillager::new, MobCategory.MONSTER);
    public static final EntityType<Illusioner> ILLUSIONER = register("illusioner", Illusioner::new, MobCategory.MONSTER);
    /**
     * These kinds are built as plain Monster or Mob, without the behaviour of Minecraft's own
     * classes for them.
     */
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Monster> WARDEN = register("warden", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", Mob::new, MobCategory.MONSTER);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, MobCategory.CREATURE);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, MobCategory.MISC);
    /**
     * Minecraft's item type does create an entity, holding an empty stack; here create gives null.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", null, MobCategory.MISC);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

    private final EntityFactory<T> factory;
    private final MobCategory category;

    private EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, category));
    }

    /** Null for a kind that is not made this way (players, dropped items). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // Gives entity.minecraft:zombie with a colon, unlike Minecraft's entity.minecraft.zombie.
        return "entity." + BuiltInRegistries.ENTITY_TYPE.getKey(this);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
