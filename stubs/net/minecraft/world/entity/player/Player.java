// Stand-in for Minecraft's Player: name, game mode, inventory and experience held in fields.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    protected GameType gameMode = GameType.SURVIVAL;
    public int totalExperience;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Takes what fits from the stack; false when none of it fits. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /**
     * Ignores includeThrowerName, which Minecraft uses to set the dropped item's thrower.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return spawnAtLocation(stack);
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void giveExperiencePoints(int amount) {
        // Only the total grows, unlike Minecraft, which also advances levels and clamps the total.
        totalExperience += amount;
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
