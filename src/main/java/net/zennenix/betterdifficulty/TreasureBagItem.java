/*
 * Item that a player uses to open a treasure bag of one fixed type. On the server, use rolls loot
 * through TreasureBagLoots and hands the stacks to the player. It then reports the rolled item ids
 * to the treasure service, plays a pickup sound and consumes one bag. The tooltip reads the
 * client's cached progress for the local player and this bag type.
 */
package net.zennenix.betterdifficulty;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class TreasureBagItem extends Item {
    private final TreasureBagType bagType;

    public TreasureBagItem(TreasureBagType bagType) {
        // Bags stack to 16 and show the uncommon rarity colour.
        super(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
        this.bagType = bagType;
    }

    public TreasureBagType bagType() {
        return bagType;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Only the server rolls loot; on the client the use is reported as a success for the swing
        // and the stack is left untouched.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        List<ItemStack> generatedLoot = TreasureBagLoots.generate(serverPlayer, bagType);
        // Taken before the rewards are handed out, as addItem empties the stacks it takes.
        List<String> generatedIds = generatedLoot.stream()
            .map(itemStack -> BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString())
            .toList();

        for (ItemStack reward : generatedLoot) {
            // Whatever does not fit into the inventory is dropped into the world at the player.
            // addItem also says true when only part of the stack fit, leaving the rest in it.
            player.addItem(reward);
            if (!reward.isEmpty()) {
                player.drop(reward, false);
            }
        }

        // Runs after delivery, with an id for every rolled stack, including any that were dropped
        // on the ground; an item rolled twice appears twice in the list.
        BetterDifficultyRuntime.TREASURE_SERVICE.openBag(serverPlayer.getUUID(), bagType, generatedIds);

        // Passing a null player makes the sound audible to everyone nearby, the user included.
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);

        // One bag is used per click, even from a stack of several.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Minecraft minecraft = Minecraft.getInstance();
        // No local player exists, for example on the title screen, so no progress line is added.
        if (minecraft.player == null) {
            return;
        }

        // Looks up the local player's UUID first and then the bag type; a missing player gives an
        // empty map, so a gap at either level ends in the unknown line.
        BetterDifficultyRuntime.ProgressSnapshot snapshot = BetterDifficultyRuntime.CLIENT_PROGRESS
            .getOrDefault(minecraft.player.getUUID(), Map.of())
            .get(bagType);

        if (snapshot != null) {
            // With a snapshot of 3 unlocked out of 10, the two numbers are passed in that order as
            // translation arguments.
            tooltip.add(Component.translatable(
                "item.betterdifficulty.treasure_bag.progress",
                snapshot.unlocked(),
                snapshot.total()
            ).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("item.betterdifficulty.treasure_bag.progress_unknown")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
