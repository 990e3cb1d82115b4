// Stand-in for Minecraft's Creeper: ignition and swell direction held in fields; it does not explode by itself.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean ignited;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void ignite() {
        ignited = true;
    }

    public boolean isIgnited() {
        return ignited;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    public int getSwellDir() {
        return swellDir;
    }
}
