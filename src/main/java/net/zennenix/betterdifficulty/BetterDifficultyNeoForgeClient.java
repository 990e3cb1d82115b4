/*
 * Runs only on the client and listens to game events. After each client tick it advances the Blood
 * Moon client state. On logout it resets that state, so values received from one server do not
 * carry into the next connection.
 */
package net.zennenix.betterdifficulty;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;

@EventBusSubscriber(modid = BetterDifficultyMod.MOD_ID, value = Dist.CLIENT)
public final class BetterDifficultyNeoForgeClient {
    private BetterDifficultyNeoForgeClient() {
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        BloodMoonClientState.clientTick();
    }

    @SubscribeEvent
    public static void onClientDisconnect(final ClientPlayerNetworkEvent.LoggingOut event) {
        BloodMoonClientState.reset();
    }
}
