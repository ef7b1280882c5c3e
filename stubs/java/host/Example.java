// The example (not a stand-in), run through the stand-in start: `host.Launch host.Example` uses the
// mod's API in the integrated world, runs some ticks and frames and prints what the mod registered;
// `host.Launch host.Example data` runs data generation into src/generated/resources.
package host;

import first.lyra.api.LyraAPI;
import first.lyra.client.light.LyraLights;
import first.lyra.common.particle.genericParticle.GenericParticleOptions;
import first.lyra.register.LyraRegistries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Either generates data and lists every file it wrote, or drives a short scripted session and then
 * prints what was registered. The session registers one render-stage listener, then runs five
 * rounds. Each round sends a particle batch and a camera shake from the server level, ticks once
 * and renders one frame, which fires the listener's light. The closing prints read the registries
 * and the client state left by those rounds.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Only the single argument "data" selects generation; any other argument list runs the
        // session.
        if (args.length == 1 && args[0].equals("data")) {
            Path output = Path.of("src/generated/resources");
            Client.data(output);
            // try-with-resources closes the directory walk, and the paths are printed relative to
            // the output folder.
            try (Stream<Path> files = Files.walk(output)) {
                files.filter(Files::isRegularFile).forEach(file -> System.out.println("generated " + output.relativize(file)));
            }
            // Returning here keeps a data run from also ticking and rendering the world.
            return;
        }
        // One point ahead of the player, shared by the light and the particles.
        Vec3 ahead = new Vec3(0, 1.6, 4);
        // Lights are added while a frame's stages run: AFTER_SKY starts each frame's lights anew.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, event -> {
            // The listener is called for every stage, so this check adds exactly one light per
            // frame.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
                LyraAPI.light().at(ahead.x, ahead.y, ahead.z).color(1f, 0.6f, 0.2f).range(10);
        });
        for (int tick = 0; tick < 5; tick++) {
            // The add/send chain queues one particle and sends it as one batch per tick.
            LyraAPI.particle(Client.serverLevel)
                    .add(new GenericParticleOptions(0xFFFFE080, 0x00FF4000, 20, 0.9f, 1f, 0.2f), ahead, new Vec3(0, 0.05, 0))
                    .send();
            // Issued from the server level, because CameraShakeTest shows that a shake from the
            // client level has no effect.
            LyraAPI.shakeCamera(Client.serverLevel, Vec3.ZERO, 16, 1f);
            Client.tick();
            // Rendering at partial 0.5 runs the stage events, so this is where the listener adds
            // its light.
            Client.frame(0.5f);
        }
        System.out.println("rarities " + LyraRegistries.RARITIES.keySet());
        System.out.println("particle types " + BuiltInRegistries.PARTICLE_TYPE.keySet());
        System.out.println("data components " + BuiltInRegistries.DATA_COMPONENT_TYPE.keySet());
        System.out.println("attachment types " + NeoForgeRegistries.ATTACHMENT_TYPES.keySet());
        System.out.println("attributes " + BuiltInRegistries.ATTRIBUTE.keySet() + ", on players: " + EntityType.PLAYER.attributes.size());
        System.out.println("payload types " + PayloadRegistrar.PAYLOADS.keySet());
        System.out.println("shaders " + Client.shaders.shaders.size() + ", client config " + Client.container.getConfigs().size()
                + ", config screen " + Client.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // Reports only the frame from the fifth round.
        System.out.println("dynamic lights in the last frame " + LyraLights.hasLights());
    }
}
