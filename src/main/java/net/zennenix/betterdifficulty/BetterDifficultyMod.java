/*
 * Serves as the NeoForge entry point. Its constructor runs the common bootstrap with the
 * "neoforge" platform name. It then attaches the item register, the creative-tab listener and
 * payload registration to the mod bus, and registers the gameplay handlers and this instance on
 * the game bus. A static block registers one treasure bag item per listed bag type before the
 * constructor runs. Server start binds the runtime and loads saved data, and server stop unbinds
 * it. Command registration is forwarded to BetterDifficultyCommands.
 */
package net.zennenix.betterdifficulty;

import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zennenix.betterdifficulty.common.BetterDifficultyCommonBootstrap;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

import org.slf4j.Logger;

@Mod(BetterDifficultyMod.MOD_ID)
public final class BetterDifficultyMod {
    public static final String MOD_ID = "betterdifficulty";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    /**
     * Holds deferred handles, so get() on an entry resolves only once item registration has run.
     * Because it is an EnumMap, iteration follows the enum's declaration order, which sets the
     * order of the bags in the creative tab.
     */
    public static final Map<TreasureBagType, DeferredItem<Item>> TREASURE_BAGS = new EnumMap<>(TreasureBagType.class);

    static {
        // Runs at class load, so every bag is added to ITEMS before the constructor attaches ITEMS
        // to the mod bus.
        TREASURE_BAGS.put(TreasureBagType.ANGLER, ITEMS.register("angler_treasure_bag", () -> new TreasureBagItem(TreasureBagType.ANGLER)));
        TREASURE_BAGS.put(TreasureBagType.ELDER_GUARDIAN, ITEMS.register("elder_guardian_treasure_bag", () -> new TreasureBagItem(TreasureBagType.ELDER_GUARDIAN)));
        TREASURE_BAGS.put(TreasureBagType.ENDER_DRAGON, ITEMS.register("ender_dragon_treasure_bag", () -> new TreasureBagItem(TreasureBagType.ENDER_DRAGON)));
        TREASURE_BAGS.put(TreasureBagType.PILLAGER, ITEMS.register("pillager_treasure_bag", () -> new TreasureBagItem(TreasureBagType.PILLAGER)));
        TREASURE_BAGS.put(TreasureBagType.WARDEN, ITEMS.register("warden_treasure_bag", () -> new TreasureBagItem(TreasureBagType.WARDEN)));
        TREASURE_BAGS.put(TreasureBagType.WITHER, ITEMS.register("wither_treasure_bag", () -> new TreasureBagItem(TreasureBagType.WITHER)));
        TREASURE_BAGS.put(TreasureBagType.ELDER, ITEMS.register("elder_treasure_bag", () -> new TreasureBagItem(TreasureBagType.ELDER)));
    }

    public BetterDifficultyMod(final IEventBus modEventBus, final ModContainer modContainer) {
        BetterDifficultyCommonBootstrap.init("neoforge");
        ITEMS.register(modEventBus);
        modEventBus.addListener(this::addCreative);
        modEventBus.addListener(BetterDifficultyNetworking::registerPayloads);

        NeoForge.EVENT_BUS.register(new NeoForgeGameplayEvents());
        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * Adds every treasure bag to the Combat tab and ignores all other tabs.
     */
    private void addCreative(final BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
            return;
        }

        TREASURE_BAGS.values().forEach(item -> event.accept(item.get()));
    }

    @SubscribeEvent
    public void onServerStarted(final ServerStartedEvent event) {
        // bindServer resets world and progress state and reloads both configs, so it comes before
        // the saved data is fetched. In the reverse order, the reset would wipe whatever the saved
        // data had just filled in.
        BetterDifficultyRuntime.bindServer(event.getServer());
        BetterDifficultySavedData.get(event.getServer());
        LOGGER.info("Loaded BetterDifficulty runtime for {}", event.getServer().getMotd());
    }

    @SubscribeEvent
    public void onServerStopped(final ServerStoppedEvent event) {
        BetterDifficultyRuntime.unbindServer();
    }

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        BetterDifficultyCommands.register(event);
    }
}
