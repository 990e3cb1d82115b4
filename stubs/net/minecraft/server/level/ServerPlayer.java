// Stand-in for Minecraft's ServerPlayer: a player on the server; payloads sent to it and system messages land in lists.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final List<CustomPacketPayload> sentPayloads = new ArrayList<>();
    public final List<Component> systemMessages = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();

    public ServerPlayer(ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Always true, whereas Minecraft returns false when the player already has that game mode.
        return true;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public void awardStat(ResourceLocation stat) {
        stats.increment(Stats.CUSTOM, stat, 1);
    }

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }
}
