package net.zennenix.betterdifficulty;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;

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

    /** Runs a console command with the given permission level and returns its feedback lines. */
    public static List<String> run(MinecraftServer server, int permissionLevel, String command) {
        List<String> feedback = new ArrayList<>();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, permissionLevel, message -> feedback.add(message.getString())), command);
        return feedback;
    }
}
