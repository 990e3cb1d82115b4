/*
 * Item bound to one TreasureBagType. When a class_3222 player uses it, the item rolls loot through
 * FabricTreasureBagLoots, gives each stack to the player and drops what does not fit, reports the
 * item ids to TREASURE_SERVICE, plays a sound and uses up one bag. Its tooltip shows the unlocked
 * and total counts held for this bag in FabricDifficultyRuntime.CLIENT_PROGRESS, or an
 * unknown-progress line when there are none.
 */
package net.zennenix.betterdifficulty.fabric;

import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class FabricTreasureBagItem extends class_1792 {
    private final TreasureBagType bagType;

    public FabricTreasureBagItem(TreasureBagType bagType) {
        super(new class_1792.class_1793()
                .method_7889(16)
                .method_7894(class_1814.field_8907));
        this.bagType = bagType;
    }

    public TreasureBagType bagType() {
        return bagType;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 usedHand) {
        class_1799 stack = player.method_5998(usedHand);
        if (player instanceof class_3222 serverPlayer) {
            List<class_1799> generatedLoot = FabricTreasureBagLoots.generate(serverPlayer, bagType);

            // Reports one registry id string per generated stack, duplicates included, for the
            // treasure service to record. Taken before the rewards are handed out, as method_7270
            // empties the stacks it takes.
            List<String> generatedIds = generatedLoot.stream()
                    .map(itemStack -> class_7923.field_41178.method_10221(itemStack.method_7909()).toString())
                    .toList();

            for (class_1799 reward : generatedLoot) {
                // A reward that does not fit in the inventory is dropped into the world instead of
                // being lost. method_7270 also says true when only part of the stack fit.
                player.method_7270(reward);
                if (!reward.method_7960()) {
                    player.method_7328(reward, false);
                }
            }

            // openBag runs after the rewards are handed out and receives the id list captured
            // before they were taken.
            FabricDifficultyRuntime.TREASURE_SERVICE.openBag(serverPlayer.method_5667(), bagType, generatedIds);
            level.method_8396(null, player.method_24515(), class_3417.field_15197, class_3419.field_15248, 1.0f, 1.0f);
            // Exactly one bag is used up per use, after its loot has been given.
            stack.method_7934(1);
            return class_1271.method_22428(stack);
        }

        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        // Adds no tooltip line at all while minecraft.field_1724 is null.
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return;
        }

        // Looks up by the local player's UUID, then by bag type. A player with no entry gets an
        // empty map, so either missing level ends in the progress_unknown line.
        FabricDifficultyRuntime.ProgressSnapshot snapshot = FabricDifficultyRuntime.CLIENT_PROGRESS
                .getOrDefault(minecraft.field_1724.method_5667(), Map.of())
                .get(bagType);

        if (snapshot != null) {
            tooltip.add(class_2561.method_43469(
                            "item.betterdifficulty.treasure_bag.progress",
                            snapshot.unlocked(),
                            snapshot.total()
                    )
                    .method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43471("item.betterdifficulty.treasure_bag.progress_unknown")
                    .method_27692(class_124.field_1063));
        }
    }
}
