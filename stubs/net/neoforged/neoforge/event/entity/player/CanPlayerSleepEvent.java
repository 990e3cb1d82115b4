// Stand-in for NeoForge's CanPlayerSleepEvent: posted when a player tries to sleep; a non-null problem prevents sleeping.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CanPlayerSleepEvent extends PlayerEvent {
    private final Player.BedSleepingProblem vanillaProblem;
    private Player.BedSleepingProblem problem;

    /**
     * pos is not stored in this stub, while NeoForge's event keeps it for getPos.
     */
    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, Player.BedSleepingProblem vanillaProblem) {
        super(player);
        this.vanillaProblem = vanillaProblem;
        this.problem = vanillaProblem;
    }

    @Override
    public ServerPlayer getEntity() {
        return (ServerPlayer) super.getEntity();
    }

    public Player.BedSleepingProblem getVanillaProblem() {
        return vanillaProblem;
    }

    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
}
