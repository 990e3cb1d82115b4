// Stand-in for Minecraft's ClientLevel: the world as a client sees it.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(Level.OVERWORLD, true);
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public List<Player> players() {
        return List.of();
    }
}
