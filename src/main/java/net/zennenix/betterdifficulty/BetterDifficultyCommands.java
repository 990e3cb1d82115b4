/*
 * Registers a "betterdifficulty" command tree whose leaves read or set the global stage, force or
 * stop a Blood Moon, and reload the difficulty or treasure-bag config. Each leaf hands its source
 * to a private handler. The handler acts on the shared static state in BetterDifficultyRuntime and
 * replies to the sender. Handlers return 1 when they act and 0 when they refuse. register has to
 * be called with the command registration event; BetterDifficultyMod forwards that event here.
 */
package net.zennenix.betterdifficulty;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonAnnounce;

public final class BetterDifficultyCommands {
    /**
     * Thrown by parseStage for any word that is not one of the three stage names, so Brigadier
     * reports it to the sender as a command error.
     */
    private static final SimpleCommandExceptionType INVALID_STAGE =
            new SimpleCommandExceptionType(Component.literal("Invalid stage. Use: normal, expert, master."));

    private BetterDifficultyCommands() {
    }

    /**
     * The permission check sits on the root literal, so every subcommand inherits level 2. The
     * suggestions are only hints: the argument accepts any single word and relies on parseStage to
     * reject unknown ones. The paths are "stage get", "stage set <value>", "bloodmoon force",
     * "bloodmoon stop", "config reload" and "treasurebag reload".
     */
    public static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("betterdifficulty")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("stage")
                        .then(Commands.literal("get").executes(context -> getStage(context.getSource())))
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                new String[]{"normal", "expert", "master"}, builder))
                                        .executes(context -> setStage(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "value"))))))
                .then(Commands.literal("bloodmoon")
                        .then(Commands.literal("force").executes(context -> forceBloodMoon(context.getSource())))
                        .then(Commands.literal("stop").executes(context -> stopBloodMoon(context.getSource()))))
                .then(Commands.literal("config")
                        .then(Commands.literal("reload").executes(context -> reloadDifficultyConfig(context.getSource()))))
                .then(Commands.literal("treasurebag")
                        .then(Commands.literal("reload").executes(context -> reloadTreasureBags(context.getSource())))));
    }

    /**
     * Prints the enum name in lower case, so EXPERT shows as "expert". The false flag keeps the
     * reply to the sender only, without broadcasting it to other operators.
     */
    private static int getStage(final CommandSourceStack source) {
        final GameStage stage = BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage();
        source.sendSuccess(() -> Component.literal("Current global stage: " + stage.name().toLowerCase(Locale.ROOT)), false);
        return 1;
    }

    /**
     * Parsing happens before anything is written, so an invalid word throws and leaves the stage
     * unchanged. The true flag also broadcasts the change to operators.
     */
    private static int setStage(final CommandSourceStack source, final String rawStage) throws CommandSyntaxException {
        final GameStage stage = parseStage(rawStage);
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(stage);
        source.sendSuccess(() -> Component.literal("Global stage updated to: " + stage.name().toLowerCase(Locale.ROOT)), true);
        return 1;
    }

    /**
     * Refuses with 0 while the config disables Blood Moons. Otherwise it does not start one at
     * once: it only sets the flag that schedules one for the next night and marks the world state
     * as changed.
     */
    private static int forceBloodMoon(final CommandSourceStack source) {
        if (!BetterDifficultyRuntime.CONFIG.bloodMoon.enabled) {
            source.sendFailure(Component.literal("Blood Moon is disabled in config (blood_moon.enabled = false). Enable it first."));
            return 0;
        }
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight(true);
        BetterDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
        source.sendSuccess(BloodMoonAnnounce::forced, true);
        return 1;
    }

    /**
     * Clears the active flag immediately, with no config check. It then pushes the new state to
     * every online player. The scheduled-for-next-night flag is left as it is.
     */
    private static int stopBloodMoon(final CommandSourceStack source) {
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(false);
        BetterDifficultyRuntime.PLATFORM_HOOKS.markWorldStateDirty();
        final MinecraftServer server = source.getServer();
        BetterDifficultyNetworking.broadcastBloodMoonState(server);
        source.sendSuccess(BloodMoonAnnounce::stopped, true);
        return 1;
    }

    /**
     * "active" in the reply is the number of bag types that resolved, taken from the reload result
     * alongside its file and warning counts.
     */
    private static int reloadTreasureBags(final CommandSourceStack source) {
        final BetterDifficultyRuntime.ReloadResult result = BetterDifficultyRuntime.reloadTreasureBagConfigs();
        source.sendSuccess(() -> Component.literal(
                "Treasure bag config reloaded. active=" + result.activeBagFiles()
                        + ", loaded=" + result.loadedFiles()
                        + ", created=" + result.createdFiles()
                        + ", warnings=" + result.warningCount()
                        + ", dir=" + result.rootDirectory()
        ), true);
        return 1;
    }

    /**
     * bloodmoon_stopped is true only when this reload turned Blood Moons off while one was
     * running.
     */
    private static int reloadDifficultyConfig(final CommandSourceStack source) {
        final BetterDifficultyRuntime.ConfigReloadResult result = BetterDifficultyRuntime.reloadDifficultyConfig();
        source.sendSuccess(() -> Component.literal(
                "Difficulty config reloaded. created=" + result.created()
                        + ", warnings=" + result.warningCount()
                        + ", bloodmoon_stopped=" + result.bloodMoonStopped()
                        + ", file=" + result.filePath()
        ), true);
        return 1;
    }

    /**
     * The input is lowercased with Locale.ROOT, so "Master" or "MASTER" both map to MASTER
     * whatever the server's default locale is.
     */
    private static GameStage parseStage(final String rawStage) throws CommandSyntaxException {
        return switch (rawStage.toLowerCase(Locale.ROOT)) {
            case "normal" -> GameStage.NORMAL;
            case "expert" -> GameStage.EXPERT;
            case "master" -> GameStage.MASTER;
            default -> throw INVALID_STAGE.create();
        };
    }
}
