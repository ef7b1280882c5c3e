/*
 * Checks, once the client has started, that building the mod left every registry and hook with
 * exactly the expected contents. That means fourteen rarities and fourteen shaders, two player
 * attributes and two payloads, one particle type, data component, attachment type, config and
 * fixed buffer, plus the screen factory and the generic particle provider. Most checks compare
 * whole key lists rather than testing membership, so an extra registration fails as surely as a
 * missing one.
 */
package first.lyra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import first.lyra.api.LyraAPI;
import first.lyra.client.render.LyraRenderTypes;
import first.lyra.common.particle.genericParticle.GenericParticleProvider;
import first.lyra.register.LyraParticleRegister;
import first.lyra.register.LyraRegistries;
import host.Client;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void hostConstructsTheModAndItRegistersEverything() {
        assertTrue(Client.mod instanceof Lyra);
        // Rarities are counted, not listed, so adding or removing one fails the test while
        // renaming one does not.
        assertEquals(14, LyraRegistries.RARITIES.keySet().size());
        assertEquals(List.of(Lyra.rl("generic")), List.copyOf(BuiltInRegistries.PARTICLE_TYPE.keySet()));
        assertEquals(List.of(Lyra.rl("rarity")), List.copyOf(BuiltInRegistries.DATA_COMPONENT_TYPE.keySet()));
        assertEquals(List.of(Lyra.rl("sync_data")), List.copyOf(NeoForgeRegistries.ATTACHMENT_TYPES.keySet()));
        assertEquals(2, EntityType.PLAYER.attributes.size());
        assertEquals(List.of(Lyra.rl("batched_particles"), Lyra.rl("camera_shake")), List.copyOf(PayloadRegistrar.PAYLOADS.keySet()));
        assertEquals(14, Client.shaders.shaders.size());
        assertEquals(1, Client.container.getConfigs().size());
        assertTrue(Client.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        assertEquals(List.of(LyraRenderTypes.getTrail()), List.copyOf(Client.fixedBuffers.keySet()));
        // Passing this shows that Generic particles reach the batching provider rather than a
        // vanilla particle.
        assertTrue(Client.minecraft.particleEngine.providers.get(LyraParticleRegister.Generic.get()) instanceof GenericParticleProvider);
        // Client setup registered a renderer for every rarity, so none can take a second one.
        for (ResourceLocation id : LyraRegistries.RARITIES.keySet())
            assertThrows(IllegalStateException.class, () -> LyraAPI.rarityRenderer(LyraRegistries.RARITIES.get(id), -1));
    }
}
