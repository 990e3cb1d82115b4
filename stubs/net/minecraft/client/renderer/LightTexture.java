// Stand-in for Minecraft's LightTexture: the renderer's light map, not rebuilt; only the method the mixin targets.
package net.minecraft.client.renderer;

public class LightTexture {
    public void updateLightTexture(float partialTicks) {
    }
}
