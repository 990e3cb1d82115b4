// Stand-in for Minecraft's MinecraftServer: the three dimensions, the player list, the commands and the world folder; ticking only advances time.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> dimension : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public Path getWorldPath() {
        return worldFolder;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public String getMotd() {
        // Fixed text here, whereas Minecraft returns the configured message of the day.
        return "A Minecraft Server";
    }

    /** One tick: the time of every level moves on by one. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            level.setGameTime(level.getGameTime() + 1);
            // Always advances, whereas Minecraft moves day time only while the daylight-cycle game
            // rule is on.
            level.setDayTime(level.getDayTime() + 1);
        }
    }

    /** Saves the dirty saved data of every level. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    public void stopServer() {
        saveEverything();
    }
}
