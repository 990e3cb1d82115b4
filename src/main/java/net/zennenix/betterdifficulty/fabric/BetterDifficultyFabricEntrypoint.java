/*
 * Sets up the Fabric side at mod load. It registers one item per treasure bag type, the networking
 * and gameplay events, and the common bootstrap. It then hooks the server lifecycle. Starting a
 * server binds FabricDifficultyRuntime and then loads the saved data. Stopping it unbinds the
 * runtime.
 */
package net.zennenix.betterdifficulty.fabric;

import architectury_inject_betterdifficulty_common_caf03d01429343339a6848e6cb0632a7_732504e4a92a595830a3a96df3d5662b34e8a6c12268795a1ae8b566c878a13abetterdifficulty111devjar.PlatformMethods;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.zennenix.betterdifficulty.common.BetterDifficultyCommonBootstrap;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

import org.slf4j.Logger;

/**
 * Fabric's main entrypoint: registers the bags, payloads and handlers, and binds the runtime to
 * the running server.
 */
public final class BetterDifficultyFabricEntrypoint implements ModInitializer {
    public static final String MOD_ID = "betterdifficulty";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Filled once in onInitialize with the registered item for every TreasureBagType value.
     */
    public static final Map<TreasureBagType, FabricTreasureBagItem> TREASURE_BAGS = new EnumMap<>(TreasureBagType.class);

    /**
     * Places every path under the mod's namespace, for example id("x") gives betterdifficulty:x.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // A bag type whose idPath is "x" is registered as betterdifficulty:x_treasure_bag.
        for (TreasureBagType bagType : TreasureBagType.values()) {
            TREASURE_BAGS.put(bagType, class_2378.method_10230(class_7923.field_41178, id(bagType.idPath() + "_treasure_bag"), new FabricTreasureBagItem(bagType)));
        }
        FabricNetworking.init();
        FabricGameplayEvents.register();
        BetterDifficultyCommonBootstrap.init(PlatformMethods.getCurrentTarget());

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            FabricDifficultyRuntime.bindServer(server);
            // After bindServer, whose reset would clear the state that the saved data loads.
            FabricDifficultySavedData.get(server);
        });
        // Unbinding clears the shared state, so the next server starts from a clean runtime rather
        // than one left over from the previous world.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FabricDifficultyRuntime.unbindServer());
    }
}
