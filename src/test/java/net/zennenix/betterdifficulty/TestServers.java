package net.zennenix.betterdifficulty;

import example.ExampleServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;

/**
 * Starts the mod as its loader does (once per test JVM, as in the game) and a server in a test's folder.
 */
public final class TestServers {
    private static IEventBus neoForgeModBus;
    private static boolean fabricLoaded;

    private TestServers() {
    }

    public static IEventBus neoForgeModBus() throws Exception {
        if (neoForgeModBus == null) {
            neoForgeModBus = ExampleServer.loadNeoForgeMods();
        }
        return neoForgeModBus;
    }

    /** Config in folder/config, world in folder/world. */
    public static MinecraftServer startNeoForge(Path folder) throws Exception {
        neoForgeModBus();
        FMLPaths.CONFIGDIR.set(folder.resolve("config"));
        return ExampleServer.startServer(true, folder.resolve("world"));
    }

    public static MinecraftServer startFabric(Path folder) throws Exception {
        if (!fabricLoaded) {
            ExampleServer.loadFabricMods();
            fabricLoaded = true;
        }
        FabricLoader.getInstance().setConfigDir(folder.resolve("config"));
        return ExampleServer.startServer(false, folder.resolve("world"));
    }

    /** A player online in the overworld, at the world origin. */
    public static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server.overworld(), name, UUID.nameUUIDFromBytes(name.getBytes()));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Writes a file under folder/config/betterdifficulty, e.g. difficulty.json or treasure_bags/wither.json. */
    public static void writeConfig(Path folder, String name, String json) throws IOException {
        Path file = folder.resolve("config/betterdifficulty/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** A difficulty.json whose feature toggles are all false. */
    public static void turnAllFeaturesOff(Path folder) throws IOException {
        JsonObject toggles = new JsonObject();
        new DifficultyConfig().difficultyFeatures.featureToggles.keySet().forEach(feature -> toggles.addProperty(feature, false));
        writeConfig(folder, "difficulty.json", "{\"difficulty_features\": {\"feature_toggles\": " + toggles + "}}");
    }

    /** Rolls that always give these values (nextInt gives 0), to make chance rolls certain. */
    public static RandomSource fixedRandom(float nextFloat, double nextDouble) {
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }

            @Override
            public float nextFloat() {
                return nextFloat;
            }

            @Override
            public double nextDouble() {
                return nextDouble;
            }
        };
    }

    /** An entity at y 64, in the level. */
    public static <T extends Entity> T mob(EntityType<T> type, ServerLevel level, double x, double z) {
        T entity = type.create(level);
        entity.moveTo(x, 64, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Runs a console command with the given permission level and returns its feedback lines. */
    public static List<String> run(MinecraftServer server, int permissionLevel, String command) {
        List<String> feedback = new ArrayList<>();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, permissionLevel, message -> feedback.add(message.getString())), command);
        return feedback;
    }
}
