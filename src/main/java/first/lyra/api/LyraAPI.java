/*
 * A static facade over the library's features, so callers never have to touch the underlying
 * helpers directly. Most methods simply forward to one helper or builder. The renderer and model
 * calls hand back a builder or options object, and afterimage creates a fresh context on each
 * call. tooltip and rarityRenderer add entries to the client-side tooltip and rarity registries.
 * shakeCamera is the one method that sends network traffic: on a server level it sends a payload
 * to nearby players.
 */
package first.lyra.api;

import first.lyra.client.light.DynamicLight;
import first.lyra.client.light.LyraLights;
import first.lyra.client.render.AfterimageContext;
import first.lyra.client.render.model.LyraModelRenderer;
import first.lyra.client.render.model.json.JsonModelRenderOptions;
import first.lyra.client.render.rendererHelper.LaserRendererHelper;
import first.lyra.client.render.rendererHelper.LightningRendererHelper;
import first.lyra.client.render.rendererHelper.SphereRendererHelper;
import first.lyra.client.tooltip.LyraTooltipHandler;
import first.lyra.client.tooltip.RarityTextRenderer;
import first.lyra.client.tooltip.RarityTextRenderers;
import first.lyra.client.tooltip.TooltipProvider;
import first.lyra.common.dataComponent.LyraRarity;
import first.lyra.common.network.CameraShakePayload;
import first.lyra.utils.ParticleHelper;

import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public interface LyraAPI {
    static LyraHelper entity(Player player){
        return LyraHelper.get(player);
    }
    static ParticleHelper particle(Level level){
        return ParticleHelper.create(level);
    }
    static DynamicLight light() {
        return LyraLights.next();
    }
    /**
     * Has no effect on a client level; only a ServerLevel sends anything.
     */
    static void shakeCamera(Level level, Vec3 position, float radius, float intensity) {
        // Sends a CameraShakePayload carrying the same position, radius and intensity to every
        // player within radius of position. The null excluded-player argument means no player is
        // skipped.
        if (level instanceof ServerLevel serverLevel)
            PacketDistributor.sendToPlayersNear(
                    serverLevel,
                    null,
                    position.x,
                    position.y,
                    position.z,
                    radius,
                    new CameraShakePayload(position, radius, intensity));
    }
    static void tooltip(TooltipProvider provider) {
        LyraTooltipHandler.register(provider);
    }
    static void rarityRenderer(LyraRarity rarity, RarityTextRenderer renderer) {
        RarityTextRenderers.register(rarity, renderer);
    }
    /**
     * A shortcut for a single fixed colour; the resulting renderer ignores both the stack and the
     * time it is given.
     */
    static void rarityRenderer(LyraRarity rarity, int argb) {
        // TextColor holds only RGB, so the alpha byte is masked off for the name colour; for
        // example 0xFF9696FF gives a name colour of 0x9696FF.
        TextColor color = TextColor.fromRgb(argb & 0x00FFFFFF);
        rarityRenderer(rarity, new RarityTextRenderer() {
            @Override
            public TextColor nameColor(ItemStack stack, double time) {
                return color;
            }

            @Override
            public void render(Context context) {
                // Unlike the name colour, render passes on the full ARGB value, alpha included.
                context.draw(0, 0, argb, true);
            }
        });
    }
    static LaserRendererHelper laser() {
        return LaserRendererHelper.builder();
    }
    static LightningRendererHelper lightning() {
        return LightningRendererHelper.builder();
    }
    static SphereRendererHelper sphere() {
        return SphereRendererHelper.builder();
    }
    /**
     * Unlike the registration methods, this creates a new context on each call instead of
     * registering anything.
     */
    static AfterimageContext afterimage() {
        return new AfterimageContext();
    }
    static JsonModelRenderOptions model(ResourceLocation id) {
        return LyraModelRenderer.json(id);
    }
}
