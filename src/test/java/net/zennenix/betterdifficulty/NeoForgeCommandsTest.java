/*
 * Tests the betterdifficulty command tree on a NeoForge test server. It checks the feedback text
 * and the resulting state in BetterDifficultyRuntime for the stage, blood moon and config reload
 * commands. TestServers.run takes a permission level and returns the feedback lines. Each test
 * starts its own server in a new temporary folder, and TestServers.startNeoForge writes the config
 * under config/betterdifficulty in that folder.
 */
package net.zennenix.betterdifficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.zennenix.betterdifficulty.common.api.GameStage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeCommandsTest {
    /**
     * JUnit fills this per test method, so config written in one test never reaches another.
     */
    @TempDir
    Path folder;

    @Test
    void stageGetAndSetAcceptAnyCaseAndRejectOtherWords() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        assertEquals(List.of("Current global stage: normal"), TestServers.run(server, 2, "betterdifficulty stage get"));
        // A leading slash and any mix of letter case are accepted, and the reply names the stage
        // in lower case.
        assertEquals(List.of("Global stage updated to: master"), TestServers.run(server, 2, "/betterdifficulty stage set MaStEr"));
        assertEquals(GameStage.MASTER, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        // A word that is not a stage gets an "Invalid stage" reply and leaves master in place.
        List<String> feedback = TestServers.run(server, 2, "betterdifficulty stage set hard");
        assertTrue(feedback.get(0).startsWith("Invalid stage"), feedback.toString());
        assertEquals(GameStage.MASTER, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());
    }

    @Test
    void onlyPermissionLevelTwoAndUpMayRunTheCommands() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        // At permission level 1 neither command takes effect, so the stage stays NORMAL and no
        // night is scheduled.
        TestServers.run(server, 1, "betterdifficulty stage set master");
        TestServers.run(server, 1, "betterdifficulty bloodmoon force");
        assertEquals(GameStage.NORMAL, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());
        assertFalse(BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight());
    }

    @Test
    void bloodMoonForceSchedulesNextNightUnlessDisabled() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        assertEquals(List.of("The Blood Moon will rise next night."), TestServers.run(server, 2, "betterdifficulty bloodmoon force"));
        assertTrue(BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight());

        // The server started next reads this file, so the force command must refuse and leave
        // nothing scheduled.
        Files.writeString(folder.resolve("config/betterdifficulty/difficulty.json"), "{\"blood_moon\":{\"enabled\":false}}");
        server = TestServers.startNeoForge(folder);
        List<String> feedback = TestServers.run(server, 2, "betterdifficulty bloodmoon force");
        assertTrue(feedback.get(0).startsWith("Blood Moon is disabled in config"), feedback.toString());
        assertFalse(BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight());
    }

    @Test
    void bloodMoonStopEndsTheActiveOneAndSyncsClients() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);

        // Stopping sends one inactive sync with the default tint and window to each online player.
        assertEquals(List.of("The Blood Moon has been stopped."), TestServers.run(server, 2, "betterdifficulty bloodmoon stop"));
        assertFalse(BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        assertEquals(List.of(new BloodMoonSyncPayload(false, 1.0F, 12000L, 23600L)), player.sentPayloads);
    }

    @Test
    void configReloadReportsItsFiguresAndStopsADisabledActiveBloodMoon() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        Path file = folder.resolve("config/betterdifficulty/difficulty.json");
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);

        // With the file gone, reload recreates it with defaults and reports created=true and no
        // warnings. The blood moon is still enabled, so it stays active and the player gets no
        // message.
        Files.delete(file);
        assertEquals(List.of("Difficulty config reloaded. created=true, warnings=0, bloodmoon_stopped=false, file=" + file),
                TestServers.run(server, 2, "betterdifficulty config reload"));
        assertTrue(BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        assertTrue(player.systemMessages.isEmpty());

        // The string "seven" in nth_night is counted as one warning. The enabled false setting
        // ends the active blood moon. The player then gets the set message and a single inactive
        // sync, so the first reload sent nothing.
        Files.writeString(file, "{\"blood_moon\":{\"enabled\":false,\"nth_night\":\"seven\"}}");
        assertEquals(List.of("Difficulty config reloaded. created=false, warnings=1, bloodmoon_stopped=true, file=" + file),
                TestServers.run(server, 2, "betterdifficulty config reload"));
        assertFalse(BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        assertEquals("The Blood Moon has set.", player.systemMessages.get(0).getString());
        assertEquals(List.of(new BloodMoonSyncPayload(false, 1.0F, 12000L, 23600L)), player.sentPayloads);
    }
}
