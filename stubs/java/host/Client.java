// Stand-in for the game and the loader at run time: a hidden GL window, the mod constructed and its
// loading events posted in the loader's order, then an integrated world ticked and rendered.
package host;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SequencedMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Client {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;
    public static IEventBus modBus;
    public static ModContainer container;
    public static Object mod;
    public static Minecraft minecraft;
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;
    public static Camera camera;
    public static RegisterShadersEvent shaders;
    public static final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers = new LinkedHashMap<>();
    /**
     * A fixed 70-degree projection for the 320 by 180 window; the game rebuilds its projection
     * each frame from the FOV option and the render distance.
     */
    public static final Matrix4f PROJECTION = new Matrix4f().perspective((float) Math.toRadians(70), (float) WIDTH / HEIGHT, 0.05f, 256f);

    private Client() {
    }

    static void start() throws Exception {
        // The game's window: hidden, with a GL 3.3 core context on this thread.
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is a display (Xvfb) running?");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, Launch.modId, 0, 0);
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        RenderSystem.initRenderThread();

        minecraft = new Minecraft();
        Minecraft.instance = minecraft;
        minecraft.window = new Window(WIDTH, HEIGHT);
        minecraft.mainRenderTarget = new TextureTarget(WIDTH, HEIGHT, true, Minecraft.ON_OSX);
        minecraft.gameRenderer = new GameRenderer();
        minecraft.levelRenderer = new LevelRenderer();
        minecraft.options = new Options();

        // The mod: its container and bus, its @Mod class, and its subscribers for this side.
        modBus = BusBuilder.builder().build();
        container = new ModContainer(Launch.modId, modBus);
        ModList.get().add(container);
        Class<?> modClass = Class.forName(Launch.annotated(Mod.class, "value", Launch.modId).getFirst());
        mod = modClass.getConstructor(Dist.class, ModContainer.class, IEventBus.class).newInstance(Dist.CLIENT, container, modBus);
        for (String subscriber : Launch.annotated(EventBusSubscriber.class, "value", Dist.CLIENT.name()))
            subscribe(Class.forName(subscriber));

        // RegisterEvent for the game's registries and then for those the mod created.
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.ATTRIBUTE,
                BuiltInRegistries.DATA_COMPONENT_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES));
        registries.addAll(modBus.post(new NewRegistryEvent()).registries);
        // Only these four game registries and the ones the mod creates get a RegisterEvent, where
        // the loader posts one for every registry.
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new FMLClientSetupEvent());
        shaders = modBus.post(new RegisterShadersEvent(ResourceProvider.CLASSPATH));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        // Each sprite set gets the frames its particles/<name>.json lists, side by side on one atlas.
        minecraft.particleEngine.spriteSets.forEach((type, set) -> set.sprites = sprites(type));
        modBus.post(new RegisterRenderBuffersEvent(fixedBuffers));
        minecraft.renderBuffers = new RenderBuffers(fixedBuffers);

        // The integrated world: a server level and a client level, one player each, sharing an id.
        serverLevel = new ServerLevel();
        minecraft.level = new ClientLevel();
        serverPlayer = new ServerPlayer(serverLevel);
        minecraft.player = new LocalPlayer(minecraft.level);
        track(serverPlayer, minecraft.player);
        camera = new Camera();
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                NeoForge.EVENT_BUS.post(new ChunkEvent.Load(minecraft.level, minecraft.level.getChunkSource().getChunk(x, z, true)));
    }

    // Mod-bus events reach the mod bus and the rest the game bus, as the loader routes them.
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> subscriber) throws IllegalAccessException {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            MethodHandle handle = MethodHandles.lookup().unreflect(method);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
                try {
                    handle.invoke(event);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    private static List<TextureAtlasSprite> sprites(ParticleType<?> type) {
        var id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        var file = Client.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json");
        if (file == null) return List.of();
        var textures = JsonParser.parseReader(new InputStreamReader(file)).getAsJsonObject().getAsJsonArray("textures");
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        for (int i = 0; i < textures.size(); i++)
            sprites.add(new TextureAtlasSprite((float) i / textures.size(), 0, (float) (i + 1) / textures.size(), 1));
        return sprites;
    }

    /** Adds a server entity and its client counterpart; once tracked, the client gets a full sync. */
    public static void track(Entity server, Entity client) {
        client.setId(server.getId());
        server.level().addFreshEntity(server);
        client.level().addFreshEntity(client);
        IAttachmentHolder.syncAll(server);
    }

    /** One server tick, then one client tick. */
    public static void tick() {
        tickLevel(serverLevel);
        tickLevel(minecraft.level);
        // Only the Post client tick event is posted; the game also posts ClientTickEvent.Pre
        // before its client tick, and no level or server tick events are posted here.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.particleEngine.tick();
    }

    private static void tickLevel(Level level) {
        // A level tick here only advances game time and ticks each entity; the game also ticks
        // chunks, block entities and weather.
        level.gameTime++;
        List.copyOf(level.entities.values()).forEach(Entity::tick);
    }

    /** One frame: the camera at the client player's eyes, its angles, then each render stage. */
    public static void frame(float partialTick) {
        LocalPlayer player = minecraft.player;
        minecraft.timer = runsNormally -> partialTick;
        // The eye sits a fixed 1.62 above the feet, where the game reads the entity's own eye
        // height, so crouching or other poses do not move it.
        camera.setup(player, player.getPosition(partialTick).add(0, 1.62, 0), camera.isDetached());
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, player.getYRot(), player.getXRot(), 0));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        minecraft.getMainRenderTarget().bindWrite(true);
        minecraft.getMainRenderTarget().clear(Minecraft.ON_OSX);
        RenderSystem.setProjectionMatrix(PROJECTION, VertexSorting.DISTANCE_TO_ORIGIN);
        // The level's stages draw camera-relative poses through the view on the model-view stack.
        RenderSystem.getModelViewStack().pushMatrix().mul(modelView);
        RenderSystem.applyModelViewMatrix();
        // Every stage is posted back to back with no level drawn between them, unlike the game,
        // which posts each stage at its own point in level rendering.
        for (var stage : RenderLevelStageEvent.Stage.values()) {
            PoseStack poseStack = new PoseStack();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, PROJECTION, minecraft.timer, camera));
        }
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /** Data generation: every provider the mod adds writes into the output folder. */
    public static void data(Path output) {
        DataGenerator generator = new DataGenerator(output);
        modBus.post(new GatherDataEvent(generator, CompletableFuture.completedFuture(null)));
        generator.run();
    }
}
