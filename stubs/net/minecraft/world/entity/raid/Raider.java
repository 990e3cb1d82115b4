// Stand-in for Minecraft's Raider: a monster that may belong to a raid.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Raider extends Monster {
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public void setCurrentRaid(Raid raid) {
        this.raid = raid;
    }

    public boolean hasActiveRaid() {
        return raid != null && !raid.isVictory();
    }
}
