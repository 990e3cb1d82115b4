// The start: plays the loader and the server for the mod. Given neoforge or fabric, it loads the mod as that
// loader does, starts a server in ./run, runs each line of standard input as a console command (permission
// level 4) with one server tick after it, and at the end of input saves and stops the server.
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ExampleServer {
    private static final String MOD_PACKAGE = "net/zennenix/betterdifficulty/";

    public static void main(String[] args) throws Exception {
        boolean neoForge = args.length == 1 && args[0].equals("neoforge");
        if (!neoForge && !(args.length == 1 && args[0].equals("fabric"))) {
            System.err.println("Usage: ExampleServer neoforge|fabric < commands");
            System.exit(2);
        }
        Path run = Path.of("run").toAbsolutePath();
        if (neoForge) {
            FMLPaths.CONFIGDIR.set(run.resolve("config"));
            loadNeoForgeMods();
        } else {
            FabricLoader.getInstance().setConfigDir(run.resolve("config"));
            loadFabricMods();
        }

        MinecraftServer server = startServer(neoForge, run.resolve("world"));
        CommandSourceStack console = new CommandSourceStack(server, 4, message -> System.out.println(message.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                server.getCommands().performPrefixedCommand(console, line.trim());
            }
            // A real server ticks on its own about twenty times a second, but here the world
            // advances one tick only after each input line, blank ones included.
            tick(server, neoForge);
        }
        stopServer(server, neoForge);
    }

    /** Creates the server and tells the loaded mods, as the loader does, that it has started. */
    public static MinecraftServer startServer(boolean neoForge, Path world) {
        MinecraftServer server = new MinecraftServer(world);
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        } else {
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }
        return server;
    }

    public static void tick(MinecraftServer server, boolean neoForge) {
        server.tickServer();
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        } else {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** Saves the world, then tells the mods that the server has stopped. */
    public static void stopServer(MinecraftServer server, boolean neoForge) {
        server.stopServer();
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        } else {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
    }

    /** Constructs each @Mod class with a mod bus, registers the server's @EventBusSubscriber classes and posts the mod-bus events. */
    public static IEventBus loadNeoForgeMods() throws Exception {
        Path classes = Path.of(ExampleServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> modClasses;
        try (Stream<Path> files = Files.walk(classes.resolve(MOD_PACKAGE))) {
            modClasses = files.map(file -> classes.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .<Class<?>>map(name -> load(name.substring(0, name.length() - 6).replace('/', '.')))
                    .toList();
        }
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null) {
                // Requires a public constructor taking exactly an IEventBus and a ModContainer, or
                // getConstructor throws; NeoForge also accepts other parameter sets, including
                // none.
                modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(mod.value()));
            }
            EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.DEDICATED_SERVER)) {
                NeoForge.EVENT_BUS.register(modClass);
            }
        }
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT));
        return modBus;
    }

    /** Calls the main entrypoints that fabric.mod.json names. */
    public static void loadFabricMods() throws Exception {
        try (var reader = new InputStreamReader(ExampleServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject metadata = JsonParser.parseReader(reader).getAsJsonObject();
            // Each entry must be a plain class-name string; Fabric Loader also accepts objects
            // with an adapter, which make getAsString throw here.
            for (var entrypoint : metadata.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) load(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ExampleServer.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
