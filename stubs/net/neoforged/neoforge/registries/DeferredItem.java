// Stand-in for NeoForge's DeferredItem: handle to an item a DeferredRegister will register; usable once RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> implements Supplier<T>, ItemLike {
    private final ResourceLocation id;
    private volatile T value;

    DeferredItem(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T item = value;
        if (item == null) {
            // An unbound item throws IllegalStateException in this stub; NeoForge's DeferredHolder
            // throws NullPointerException instead.
            throw new IllegalStateException("Item '" + id + "' is not registered yet: post RegisterEvent on the mod bus first");
        }
        return item;
    }

    @Override
    public Item asItem() {
        return get();
    }

    public ResourceLocation getId() {
        return id;
    }
}
