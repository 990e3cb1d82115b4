/*
 * Network packet carrying the blood moon state: whether it is active, a tint value for the client,
 * and the start and end of its schedule.
 */
package net.zennenix.betterdifficulty;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BloodMoonSyncPayload(boolean active, float clientTint, long scheduleStart, long scheduleEnd) implements CustomPacketPayload {
    public static final Type<BloodMoonSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("betterdifficulty", "blood_moon_sync")
    );

    /**
     * Fields are encoded in record order (bool, float, then two var-longs), and the constructor
     * reference reads them back in that order, so both sides must agree on it. Var-longs keep
     * small non-negative values short but take ten bytes for negative ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BloodMoonSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            BloodMoonSyncPayload::active,
            ByteBufCodecs.FLOAT,
            BloodMoonSyncPayload::clientTint,
            ByteBufCodecs.VAR_LONG,
            BloodMoonSyncPayload::scheduleStart,
            ByteBufCodecs.VAR_LONG,
            BloodMoonSyncPayload::scheduleEnd,
            BloodMoonSyncPayload::new
    );

    @Override
    public Type<BloodMoonSyncPayload> type() {
        return TYPE;
    }
}
