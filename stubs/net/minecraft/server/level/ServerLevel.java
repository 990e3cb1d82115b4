// Stand-in for Minecraft's ServerLevel: a dimension of a server, with its saved data, raids and one biome everywhere.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    public final List<Raid> raids = new ArrayList<>();
    public Biome biome = new Biome(new MobSpawnSettings(Map.of()));

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        // Every level here shares the world's data folder, whereas Minecraft gives each dimension
        // its own.
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.serverLevel() == this).toList();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(biome);
    }

    /** The raid within 96 blocks of the position, if any. */
    public Raid getRaidAt(BlockPos pos) {
        // Takes the first raid in the list within range, whereas Minecraft takes the nearest
        // active one.
        return raids.stream().filter(raid -> raid.getCenter().distSqr(pos) < 96 * 96).findFirst().orElse(null);
    }
}
