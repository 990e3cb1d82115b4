// Stand-in for Minecraft's Raid: an id, a centre and whether it was won.
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

public class Raid {
    private final int id;
    private final BlockPos center;
    private boolean victory;

    public Raid(int id, BlockPos center) {
        this.id = id;
        this.center = center;
    }

    public int getId() {
        return id;
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isVictory() {
        return victory;
    }

    public void setVictory(boolean victory) {
        this.victory = victory;
    }
}
