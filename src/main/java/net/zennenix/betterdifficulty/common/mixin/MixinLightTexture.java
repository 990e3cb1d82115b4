/*
 * Reduces the second and third components of a light vector during a blood moon. The Mixin hook
 * rewrites the first Vector3f local stored in class_765.method_3313, scaled by
 * BloodMoonClientState.getColorRatio(), and returns it unchanged when that ratio is zero or below.
 */
package net.zennenix.betterdifficulty.common.mixin;

import net.minecraft.class_3532;
import net.minecraft.class_765;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_765.class)
public abstract class MixinLightTexture {

    @ModifyVariable(
            method = "method_3313(F)V",
            at = @At("STORE"),
            ordinal = 0
    )
    private Vector3f betterdifficulty$bloodMoonLight(Vector3f light) {
        float pulse = BloodMoonClientState.getColorRatio();
        if (pulse <= 0.0F) {
            return light;
        }

        // Example at ratio 1: lightSub is 150, the green factor is 1 - 225/255 ≈ 0.12 and the raw
        // blue factor is 1 - 345/255 ≈ -0.35, each then passed with bounds 0 and 1.
        float lightSub = pulse * 150.0F;
        float greenMultiplier = class_3532.method_15363(1.0F - (lightSub * (pulse * 0.5F + 1.0F) / 255.0F), 0.0F, 1.0F);
        float blueMultiplier = class_3532.method_15363(1.0F - (lightSub * 2.3F / 255.0F), 0.0F, 1.0F);
        return new Vector3f(light.x, light.y * greenMultiplier, light.z * blueMultiplier);
    }
}
