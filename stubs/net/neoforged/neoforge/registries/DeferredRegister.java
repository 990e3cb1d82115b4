// Stand-in for NeoForge's DeferredRegister: collects a mod's registry entries and registers them when RegisterEvent is posted on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    protected final String namespace;
    private final Map<String, Runnable> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    /** Registers every entry (in insertion order) the first time RegisterEvent is posted on {@code modBus}. */
    public void register(IEventBus modBus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for '" + namespace + "' is already attached to an event bus");
        }
        attached = true;
        // This stub registers every entry on the first RegisterEvent of any kind. NeoForge instead
        // posts RegisterEvent once per registry, and a DeferredRegister adds its entries only when
        // the event's registry key matches its own.
        modBus.addListener(RegisterEvent.class, event -> registerEntries());
    }

    protected void add(String name, Runnable registration) {
        if (registered) {
            throw new IllegalStateException("Cannot add '" + namespace + ":" + name + "' after RegisterEvent was posted");
        }
        if (entries.putIfAbsent(name, registration) != null) {
            throw new IllegalArgumentException("Duplicate registration '" + namespace + ":" + name + "'");
        }
    }

    private void registerEntries() {
        if (!registered) {
            registered = true;
            entries.values().forEach(Runnable::run);
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> sup) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            DeferredItem<I> holder = new DeferredItem<>(id);
            add(name, () -> holder.bind(Registry.register(BuiltInRegistries.ITEM, id,
                    Objects.requireNonNull(sup.get(), () -> "Supplier for item '" + id + "' returned null"))));
            return holder;
        }
    }
}
