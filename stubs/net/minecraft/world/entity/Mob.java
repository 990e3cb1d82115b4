// Stand-in for Minecraft's Mob: target, persistence and equipment; its saved data carries ArmorItems and HandItems.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private static final EquipmentSlot[] HAND_SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    private LivingEntity target;
    private boolean canPickUpLoot;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        // Returns the data unchanged and applies none of Minecraft's spawn setup.
        return spawnGroupData;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // CanPickUpLoot and PersistenceRequired, which Minecraft saves, are not written here.
        tag.put("ArmorItems", saveItems(ARMOR_SLOTS));
        tag.put("HandItems", saveItems(HAND_SLOTS));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), ARMOR_SLOTS);
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), HAND_SLOTS);
    }

    private ListTag saveItems(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            ItemStack stack = getItemBySlot(slot);
            CompoundTag item = new CompoundTag();
            if (!stack.isEmpty()) {
                // Only id and count are written for each stack.
                item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                item.putInt("count", stack.getCount());
            }
            list.add(item);
        }
        return list;
    }

    private void loadItems(ListTag list, EquipmentSlot[] slots) {
        for (int i = 0; i < list.size() && i < slots.length; i++) {
            CompoundTag item = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(item.getString("id"));
            setItemSlot(slots[i], id == null || item.isEmpty() ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id), Math.max(1, item.getInt("count"))));
        }
    }
}
