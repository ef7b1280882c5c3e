/*
 * Client-side NeoForge event handlers that hook the mod's rendering and tooltip systems into the
 * game. When shaders reload, it closes or clears the afterimage, transparency, light, effect
 * pipeline and trail state, then loads every Lyra shader and passes each one to its owner's
 * setter. Within a frame, stage-filtered handlers run in order, and all of them skip Iris shadow
 * passes. After the sky, lights begin; after entities, afterimages and attachment entities draw
 * and trail geometry is collected; after particles, generic particles render. After the level,
 * lights, lighting preparation, trails and model transparency finish. The remaining handlers keep
 * camera shake, attachment entities and light occlusion in step with ticks, chunks and level
 * unloads, and at setup they register tooltips, rarity renderers and particle providers.
 */
package first.lyra.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import first.lyra.Lyra;
import first.lyra.api.LyraAPI;
import first.lyra.client.light.LyraLights;
import first.lyra.client.render.AfterimageManager;
import first.lyra.client.render.AttachmentEntityRenderDispatcher;
import first.lyra.client.render.CameraShake;
import first.lyra.client.render.EffectPipeline;
import first.lyra.client.render.GenericParticleRenderer;
import first.lyra.client.render.IrisCompat;
import first.lyra.client.render.LyraRenderTypes;
import first.lyra.client.render.TrailRenderBatch;
import first.lyra.client.render.WholeModelTransparency;
import first.lyra.client.tooltip.LyraTooltipHandler;
import first.lyra.client.tooltip.RarityTextRenderer;
import first.lyra.client.tooltip.TooltipProvider;
import first.lyra.common.attachmentEntity.AttachmentEntity;
import first.lyra.common.item.SummonerWeaponItem;
import first.lyra.common.particle.genericParticle.GenericParticleProvider;
import first.lyra.register.LyraParticleRegister;
import first.lyra.register.LyraRarityRegister;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(value = Dist.CLIENT,modid = Lyra.MODID)
public class ClientEvent {
    /**
     * Gives the trail render type a dedicated buffer in the main buffer source; renderAttachments
     * passes that buffer source to TrailRenderBatch.collect.
     */
    @SubscribeEvent
    public static void registerRenderBuffers(RegisterRenderBuffersEvent event) {
        event.registerRenderBuffer(LyraRenderTypes.getTrail());
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // These are the same five systems that unload() releases. Here they are released before
        // the newly loaded shader instances are handed to their setters.
        AfterimageManager.close();
        WholeModelTransparency.close();
        LyraLights.clear();
        EffectPipeline.close();
        TrailRenderBatch.close();
        // Each registration loads a shader from the lyra namespace and passes the loaded instance
        // to the callback. The vertex format must match the attributes the shader declares and the
        // vertices its owner submits. Trails use NEW_ENTITY, model transparency uses PARTICLE,
        // effect_texture uses POSITION_TEX_COLOR, and every other shader uses POSITION.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("generic_particle"),
                        DefaultVertexFormat.POSITION),
                GenericParticleRenderer::setShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(), 
                        Lyra.rl("trail_fabulous"),
                        DefaultVertexFormat.NEW_ENTITY),
                TrailRenderBatch::setFabulousShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("model_transparency"),
                        DefaultVertexFormat.PARTICLE),
                WholeModelTransparency::setShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("dynamic_light"),
                        DefaultVertexFormat.POSITION),
                LyraLights::setShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("dynamic_light_irradiance"),
                        DefaultVertexFormat.POSITION),
                LyraLights::setIrradianceShader
        );
        // The occlusion shader goes to the occlusion object held by LyraLights, not to a static
        // setter on LyraLights itself.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("dynamic_light_visibility"),
                        DefaultVertexFormat.POSITION),
                LyraLights.occlusion::setShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("dynamic_light_volume"),
                        DefaultVertexFormat.POSITION),
                LyraLights::setVolumeShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("dynamic_light_blur"),
                        DefaultVertexFormat.POSITION),
                LyraLights::setBlurShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("bloom_extract"),
                        DefaultVertexFormat.POSITION),
                EffectPipeline::setExtractShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("bloom_downsample"),
                        DefaultVertexFormat.POSITION),
                EffectPipeline::setDownsampleShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("bloom_upsample"),
                        DefaultVertexFormat.POSITION),
                EffectPipeline::setUpsampleShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("bloom_composite"),
                        DefaultVertexFormat.POSITION),
                EffectPipeline::setCompositeShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("effect_texture"),
                        DefaultVertexFormat.POSITION_TEX_COLOR),
                EffectPipeline::setTextureShader
        );
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        Lyra.rl("effect_composite"),
                        DefaultVertexFormat.POSITION),
                EffectPipeline::setResolveShader
        );
    }

    /**
     * RenderLevelStageEvent fires once per stage, so every stage handler in this class returns
     * early for any other stage. HIGHEST priority makes the light frame begin before other
     * AFTER_SKY listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginFrame(RenderLevelStageEvent event) {
        // During an Iris shadow pass, each stage handler returns before doing anything.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || IrisCompat.isShadowPass())
            return;
        LyraLights.beginFrame();
    }

    @SubscribeEvent
    public static void renderParticles(RenderLevelStageEvent event){
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || IrisCompat.isShadowPass())
            return;
        GenericParticleRenderer.render(event);
    }

    /**
     * HIGH priority runs this ahead of default-priority AFTER_LEVEL listeners. AFTER_LEVEL comes
     * after AFTER_ENTITIES, so the trails collected in renderAttachments are already batched by
     * the time draw is called.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void finishFrame(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || IrisCompat.isShadowPass())
            return;
        // Lights are rendered with this frame's camera, model-view matrix and projection matrix
        // before the transparency and trail steps run.
        LyraLights.render(
                event.getCamera(),
                event.getModelViewMatrix(),
                event.getProjectionMatrix());
        // Lighting is prepared before the trails are drawn, and finishFrame runs last.
        WholeModelTransparency.prepareLighting();
        TrailRenderBatch.draw();
        WholeModelTransparency.finishFrame();
    }

    /**
     * LOWEST priority lets every other AFTER_ENTITIES listener run first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderAttachments(RenderLevelStageEvent event){
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || IrisCompat.isShadowPass())
            return;
        Minecraft minecraft = Minecraft.getInstance();
        // With no client level loaded there is nothing to render.
        if (minecraft.level == null) return;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        float time = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        AfterimageManager.render(minecraft.level, event.getCamera(), event.getPoseStack(), time);
        // Attachment entities receive the buffer source through TrailRenderBatch.collect rather
        // than directly.
        AttachmentEntityRenderDispatcher.render(
                minecraft.level,
                event.getCamera(),
                event.getPoseStack(),
                TrailRenderBatch.collect(buffers),
                time);
        // Flushes everything written to the shared buffer source during this handler, so it is
        // drawn at this stage instead of being left for a later flush.
        buffers.endBatch();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        CameraShake.tick();
        AttachmentEntity.getAll(Minecraft.getInstance().level).forEach(AttachmentEntity::tick);
    }

    @SubscribeEvent
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Applies the current shake to the camera angles that this event is computing.
        CameraShake.apply(event);
    }

    /**
     * ChunkEvent fires on both logical sides, so server-side chunks are ignored. Both loading and
     * unloading a chunk mark its column dirty for light occlusion, keyed by the chunk's x and z.
     */
    @SubscribeEvent
    public static void loadChunk(ChunkEvent.Load event) {
        if (!event.getLevel().isClientSide())
            return;
        ChunkPos position = event.getChunk().getPos();
        LyraLights.occlusion.markColumnDirty(position.x, position.z);
    }

    @SubscribeEvent
    public static void unloadChunk(ChunkEvent.Unload event) {
        if (!event.getLevel().isClientSide())
            return;
        ChunkPos position = event.getChunk().getPos();
        LyraLights.occlusion.markColumnDirty(position.x, position.z);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only a client level unload resets the client render state.
        if (!event.getLevel().isClientSide())
            return;
        // Performs the same cleanup as a shader reload, plus clearing camera shake.
        CameraShake.clear();
        LyraLights.clear();
        AfterimageManager.close();
        WholeModelTransparency.close();
        EffectPipeline.close();
        TrailRenderBatch.close();
    }

    /**
     * Runs at client setup and registers a tooltip provider once.
     */
    @SubscribeEvent
    public static void registerTooltipProviders(FMLClientSetupEvent event) {
        // Returns the summoner weapon's own tooltip lines only when the item is a
        // SummonerWeaponItem and a player is present; any other item, or a null player, gets an
        // empty list.
        LyraAPI.tooltip(new TooltipProvider(-1, (itemStack, player) -> {
            Item item = itemStack.getItem();
            if (item instanceof SummonerWeaponItem<?> summonerWeaponItem && player != null) {
                return summonerWeaponItem.getTooltips(itemStack, player);
            }
            return List.of();
        }));
    }

    /**
     * LOWEST priority lets other listeners add their lines before the Lyra handler processes the
     * tooltip.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event){
        LyraTooltipHandler.handler(event);
    }

    /**
     * Each built-in rarity gets a fixed ARGB colour through the shortcut in LyraAPI, which strips
     * the alpha for the name colour.
     */
    @SubscribeEvent
    public static void registerRarityRenderers(FMLClientSetupEvent event) {
        LyraAPI.rarityRenderer(LyraRarityRegister.GRAY.get(), 0xFF828282);
        LyraAPI.rarityRenderer(LyraRarityRegister.WHITE.get(), 0xFFFFFFFF);
        LyraAPI.rarityRenderer(LyraRarityRegister.BLUE.get(), 0xFF9696FF);
        LyraAPI.rarityRenderer(LyraRarityRegister.GREEN.get(), 0xFF96FF96);
        LyraAPI.rarityRenderer(LyraRarityRegister.ORANGE.get(), 0xFFFFC896);
        LyraAPI.rarityRenderer(LyraRarityRegister.LIGHT_RED.get(), 0xFFFF9696);
        LyraAPI.rarityRenderer(LyraRarityRegister.PINK.get(), 0xFFFF96FF);
        LyraAPI.rarityRenderer(LyraRarityRegister.LIGHT_PURPLE.get(), 0xFFD2A0FF);
        LyraAPI.rarityRenderer(LyraRarityRegister.LIME.get(), 0xFF96FF0A);
        LyraAPI.rarityRenderer(LyraRarityRegister.YELLOW.get(), 0xFFFFFF0A);
        LyraAPI.rarityRenderer(LyraRarityRegister.CYAN.get(), 0xFF05C8FF);
        LyraAPI.rarityRenderer(LyraRarityRegister.RED.get(), 0xFFFF2864);
        LyraAPI.rarityRenderer(LyraRarityRegister.PURPLE.get(), 0xFFB428FF);
        // The rainbow rarity needs a custom renderer because its colour changes with time.
        LyraAPI.rarityRenderer(LyraRarityRegister.RAINBOW.get(), new RarityTextRenderer() {
            @Override
            public TextColor nameColor(ItemStack stack, double time) {
                // Hue runs through the full spectrum once every 200 time units
                double cycle = time / 200.0D;
                // Only the fractional part of the cycle is used as the hue; for example, time 250
                // gives a cycle of 1.25 and a hue of 0.25. Saturation and value stay at 1.
                return TextColor.fromRgb(Mth.hsvToRgb((float) (cycle - Math.floor(cycle)), 1f, 1f));
            }

            @Override
            public void render(Context context) {
                // The TextColor value carries only RGB, so an opaque alpha is ORed in before
                // drawing.
                context.draw(0, 0, 0xFF000000 | nameColor(context.stack(), context.time()).getValue(), true);
            }
        });
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event){
        // Registers a sprite-set provider for the generic particle type, so
        // GenericParticleProvider is constructed with that type's sprite set.
        event.registerSpriteSet(
                LyraParticleRegister.Generic.get(),
                GenericParticleProvider::new
        );
    }
}
