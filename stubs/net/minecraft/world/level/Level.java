// Stand-in for Minecraft's Level: time, random, entities and placed blocks held in fields; nothing is simulated.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    protected final List<Entity> entities = new ArrayList<>();
    /** Placed blocks by position, as block ids such as minecraft:stone; everything else is air. */
    public final Map<BlockPos, String> blocks = new HashMap<>();
    /** Every sound played in this level, in order. */
    public final List<SoundEvent> playedSounds = new ArrayList<>();
    public int groundHeight = 64;
    public Difficulty difficulty = Difficulty.NORMAL;
    public BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    protected long dayTime;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract MinecraftServer getServer();

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Uses only the difficulty setting, unlike Minecraft, which also weighs day time, local
     * inhabited time and moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(difficulty);
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public String getBlock(BlockPos pos) {
        return blocks.get(pos);
    }

    /** One above the highest placed block in the column, or the ground height of an empty column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int height = groundHeight;
        for (Map.Entry<BlockPos, String> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            boolean counted = type != Heightmap.Types.MOTION_BLOCKING_NO_LEAVES || !block.getValue().endsWith("_leaves");
            if (pos.getX() == x && pos.getZ() == z && counted) {
                height = Math.max(height, pos.getY() + 1);
            }
        }
        return height;
    }

    /**
     * Any placed block above hides the sky here, water included; Minecraft looks through liquids
     * and light-passing blocks below sea level.
     */
    public boolean canSeeSkyFromBelowWater(BlockPos pos) {
        return blocks.keySet().stream().noneMatch(block -> block.getX() == pos.getX() && block.getZ() == pos.getZ() && block.getY() > pos.getY());
    }

    /**
     * Always adds and returns true, unlike Minecraft's server level, which refuses an entity whose
     * UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public abstract List<? extends Player> players();

    /**
     * Includes spectator players, which Minecraft's two-argument overload filters out.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<Entity> candidates = new ArrayList<>(entities);
        candidates.addAll(players());
        return candidates.stream().filter(type::isInstance).filter(entity -> entity.getBoundingBox().intersects(area)).map(type::cast).toList();
    }

    /**
     * Records only the sound; the other arguments are ignored.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
