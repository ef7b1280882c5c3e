/*
 * Drives the dynamic light pipeline through real frames and reads back the GL textures that
 * LyraLights binds to the light shader. frame adds a test's lights at the AFTER_ENTITIES stage of
 * one rendered frame, and the helpers then read samplers, textures and a screen pixel. The tests
 * cover ranking and capping of lights, per-tile light lists, the voxel occlusion built for shadow
 * casters, how chunk and level events rebuild or drop it, and how LightOcclusion reuses page
 * slots. Tests that change config values or world blocks put them back in finally blocks.
 */
package first.lyra.client.light;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL30.*;

import first.lyra.api.LyraAPI;
import first.lyra.client.config.ClientConfig;
import host.Client;

import java.util.*;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.*;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;

class LyraLightsTest {
    /**
     * SLAB is half a block high, occluding and untagged; AIR undoes placements.
     */
    static final BlockState SLAB = block(0.5, true, Set.of()), AIR = Blocks.AIR.defaultBlockState();

    /**
     * Builds a block whose shape is one box from the floor up to height, with the given occlusion
     * flag and tags.
     */
    static BlockState block(double height, boolean occludes, Set<TagKey<Block>> tags) {
        return new Block(new VoxelShape(List.of(new AABB(0, 0, 0, 1, height, 1))), occludes, tags).defaultBlockState();
    }

    /**
     * Picks the first loaded shader that declares the uniform and throws if none does, so a
     * missing light shader fails at once.
     */
    static ShaderInstance shader(String uniform) {
        return Client.shaders.shaders.stream().filter(s -> s.uniforms.containsKey(uniform)).findFirst().orElseThrow();
    }

    /**
     * Lights are added inside the frame at AFTER_ENTITIES. Unregistering in finally keeps a failed
     * frame from leaving the listener behind to add lights in later tests.
     */
    static void frame(Runnable lights) {
        Consumer<RenderLevelStageEvent> listener = e -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) lights.run();
        };
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            Client.frame(1);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    /**
     * The lights are bound first, so the sampler map holds the texture ids in current use; after
     * the client level unloads, LyraLightData reads -1.
     */
    static int sampler(String name) {
        LyraLights.bindLights(shader("LyraTileCount"));
        return (Integer) shader("LyraTileCount").samplers.get(name);
    }

    /**
     * Reads the whole level-0 image as RGBA floats, four per texel, sized from its width and
     * height.
     */
    static float[] floats(int texture) {
        glBindTexture(GL_TEXTURE_2D, texture);
        float[] data = new float[glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH) * glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_HEIGHT) * 4];
        glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_FLOAT, data);
        return data;
    }

    /**
     * The pages texture is read as 128 * 128 unsigned ints, a grid 32 wide, 32 deep and 16 tall
     * centred on the origin. Page (0, 0, 0) is at index 16 + 32 * (16 + 32 * 8) = 8720.
     */
    static int page(int texture, int x, int y, int z) {
        int[] data = new int[128 * 128];
        glBindTexture(GL_TEXTURE_2D, texture);
        glGetTexImage(GL_TEXTURE_2D, 0, GL_RED_INTEGER, GL_UNSIGNED_INT, data);
        return data[x + 16 + 32 * (z + 16 + 32 * (y + 8))];
    }

    static int here() {
        return page(sampler("LyraVoxelPages"), 0, 0, 0);
    }

    /**
     * Reads one RGBA byte pixel of the main render target packed into an int; the tests only
     * compare it, so byte order does not matter.
     */
    static int pixel() {
        glBindFramebuffer(GL_READ_FRAMEBUFFER, Client.minecraft.getMainRenderTarget().frameBufferId);
        int[] rgba = new int[1];
        glReadPixels(160, 90, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
        return rgba[0];
    }

    // Culled, ranked by distance²/intensity, capped at MaxLights, uploaded, composited; nothing when off.
    @Test
    void lightsCulledRankedCappedUploadedComposited() {
        // The previous cap is saved so finally can restore it whatever the assertions do.
        int max = ClientConfig.MaxLights.get();
        try {
            ClientConfig.MaxLights.set(2);
            frame(() -> {
                // With MaxLights at 2, blue at z = 10 ranks first (100 / 10 = 10) and red at z = 4
                // second (16), both ahead of green at z = 6 (36), since red and green share the
                // default intensity.
                LyraAPI.light().at(0, 1.62, 4).color(1f, 0, 0);
                LyraAPI.light().at(0, 1.62, 10).color(0, 0, 1f).intensity(10);
                LyraAPI.light().at(0, 1.62, 6).color(0, 1f, 0);
                // Its rank of 400 / 1000 = 0.4 would beat every other light, so its absence from
                // the upload shows it was culled first.
                LyraAPI.light().at(0, 1.62, -20).intensity(1000);
                // Zero range here and the disabled flag on the next light each keep a light out of
                // the upload.
                LyraAPI.light().at(0, 1.62, 2).range(0);
                LyraAPI.light().at(0, 1.62, 2).enabled = false;
            });
            float[] lights = floats(sampler("LyraLightData"));
            // 40 floats are two lights of 20 floats (five RGBA texels) each, the MaxLights cap.
            assertEquals(40, lights.length);
            // Positions are stored relative to the camera with z negated, so z = 10 becomes -10.
            // The blue colour comes out scaled by its intensity of 10, and the red light follows
            // at offset 20.
            assertArrayEquals(new float[] {0, 0, -10, 8, 0, 0, 10, 0}, Arrays.copyOf(lights, 8), 1e-4f);
            assertArrayEquals(new float[] {0, 0, -4, 8, 1, 0, 0, 0}, Arrays.copyOfRange(lights, 20, 28), 1e-4f);
            // 15 tiles of 33 texels each: a count followed by up to 32 light indices.
            assertEquals(5 * 33 * 3 * 4, floats(sampler("LyraLightTiles")).length);
            // Captured with lights on, so it can be compared with the lights-off frame below.
            int lit = pixel();
            ClientConfig.DynamicLights.set(false);
            frame(() -> LyraAPI.light().at(0, 1.62, 4));
            assertFalse(LyraLights.hasLights());
            // With DynamicLights off, the light added in that frame is ignored and the pixel takes
            // the unlit value, which must differ from the lit one.
            assertEquals(0x00FFFFFF, pixel());
            assertNotEquals(0x00FFFFFF, lit);
        } finally {
            ClientConfig.MaxLights.set(max);
            ClientConfig.DynamicLights.set(true);
        }
    }

    // Shadow casters build occlusion; client (not server) chunk events mark it dirty; level unload clears.
    @Test
    void shadowOcclusionChunkEventsAndUnload() {
        var level = Client.minecraft.level;
        var chunk = level.getChunkSource().getChunk(0, 0, true);
        BlockPos pos = new BlockPos(1, 1, 1);
        var bus = NeoForge.EVENT_BUS;
        Runnable caster = () -> LyraAPI.light().at(0, 1.62, 3).range(4).shadows(true);
        try {
            frame(caster);
            assertEquals(1, here());
            level.setBlock(pos, SLAB, 3);
            // A load event for the server level's chunk must not rebuild the client occlusion, so
            // the slab stays unseen and the page still reads 1.
            bus.post(new ChunkEvent.Load(Client.serverLevel, Client.serverLevel.getChunkSource().getChunk(0, 0, true)));
            frame(caster);
            assertEquals(1, here());
            // The same event for the client level rebuilds the column, and with the slab in place
            // the page moves to 3 or more.
            bus.post(new ChunkEvent.Load(level, chunk));
            frame(caster);
            assertTrue(here() >= 3);
            level.setBlock(pos, AIR, 3);
            // With the slab gone, an unload event for the chunk makes the next frame read 1 again.
            bus.post(new ChunkEvent.Unload(level, chunk));
            frame(caster);
            assertEquals(1, here());
            int lights = sampler("LyraLightData");
            // Unloading the server level leaves the light textures alive; only the client level's
            // unload deletes them and resets the samplers.
            bus.post(new LevelEvent.Unload(Client.serverLevel));
            assertTrue(glIsTexture(lights));
            bus.post(new LevelEvent.Unload(level));
            assertFalse(glIsTexture(lights));
            assertEquals(List.of(-1, 0), List.of(sampler("LyraLightData"), sampler("LyraVoxelPages")));
        } finally {
            // Removes the slab even when an assertion fails, so later tests see air at (1, 1, 1).
            level.setBlock(pos, AIR, 3);
        }
    }

    // Rule: tiles list covering lights in rank order, at most 32; one clear of the camera plane covers only its tiles.
    @Test
    void tilesHoldUpToThirtyTwoLights() {
        // The far light at z = 20 ranks first (400 / 1000) but with range 1 covers one tile, while
        // the 33 lights at z = 1 cover every tile.
        frame(() -> {
            LyraAPI.light().at(0, 1.62, 20).range(1).intensity(1000);
            for (int i = 0; i < 33; i++) LyraAPI.light().at(0, 1.62, 1);
        });
        float[] tiles = floats(sampler("LyraLightTiles"));
        for (int tile = 0; tile < 15; tile++) {
            // Tile 7, where the far light falls, lists index 0 and then 1 to 31. Every other tile
            // lists 1 to 32, so the cap of 32 cuts the last near light, index 33, everywhere.
            int base = tile * 33 * 4, first = tile == 7 ? 0 : 1;
            assertEquals(32, tiles[base]);
            for (int j = 0; j < 32; j++) assertEquals(first + j, tiles[base + 4 + j * 4]);
        }
    }

    // Rule: pages unbuilt/empty/solid (leaves too)/slot; a freed slot is reused and overwritten.
    @Test
    void occlusionPagesAndSlotReuse() {
        // A fresh occlusion and level give the test control of every block the pages see.
        LightOcclusion occlusion = new LightOcclusion();
        var shader = shader("LyraLightCount");
        occlusion.setShader(shader);
        ClientLevel level = new ClientLevel();
        // Each i from 0 to 4095 places one block of two 16-cubes: full occluding blocks at y 16 to
        // 31 and half-height, non-occluding leaves at y 32 to 47. With 16-block pages these fill
        // pages (0, 1, 0) and (0, 2, 0), which both read 2 on the first pass.
        for (int i = 0; i < 4096; i++) {
            level.setBlock(new BlockPos(i & 15, 16 + (i >> 8), i >> 4 & 15), block(1, true, Set.of()), 3);
            level.setBlock(new BlockPos(i & 15, 32 + (i >> 8), i >> 4 & 15), block(0.5, false, Set.of(BlockTags.LEAVES)), 3);
        }
        // Lone slabs put something in pages (0, -1, 0) and (0, 0, 0).
        level.setBlock(new BlockPos(0, -16, 0), SLAB, 3);
        level.setBlock(new BlockPos(1, 1, 1), SLAB, 3);
        // 4096 * 4096 bytes hold the blocks texture read back at one byte per texel; freed in
        // finally.
        var blocks = MemoryUtil.memAlloc(4096 * 4096);
        try {
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < 10; i++)
                    occlusion.render(level, new Vec3(8, 8, 8), new Matrix4f(), List.of(new DynamicLight().at(8, 8, 8).range(30).shadows(true)), 0);
                occlusion.bind(shader, Vec3.ZERO);
                int pages = (Integer) shader.samplers.get("LyraVoxelPages");
                glBindTexture(GL_TEXTURE_2D, (Integer) shader.samplers.get("LyraVoxelBlocks"));
                glGetTexImage(GL_TEXTURE_2D, 0, GL_RED_INTEGER, GL_UNSIGNED_BYTE, blocks);
                // Between passes the slab page empties (3 becomes 1) and the leaf page, now holed
                // at (5, 40, 5), goes from 2 to 3. The first byte of the blocks texture also takes
                // new data, while the other samples stay the same.
                List<Integer> seen = List.of(page(pages, 1, 0, 0), page(pages, 0, -2, 0), page(pages, 0, -1, 0), page(pages, 0, 0, 0),
                        page(pages, 0, 1, 0), page(pages, 0, 2, 0), blocks.get(0) & 0xff, blocks.get(5 + 37 * 4096) & 0xff, blocks.get(81 + 4096) & 0xff);
                assertEquals(pass == 0 ? List.of(0, 1, 3, 4, 2, 2, 0x33, 0, 0x33) : List.of(0, 1, 1, 4, 2, 3, 0xff, 0, 0x33), seen);
                level.setBlock(new BlockPos(0, -16, 0), AIR, 3);
                level.setBlock(new BlockPos(5, 40, 5), AIR, 3);
                // Marks column (0, 0) dirty, so the next pass rebuilds the pages the two edits
                // touched.
                occlusion.markColumnDirty(0, 0);
            }
        } finally {
            MemoryUtil.memFree(blocks);
            occlusion.clear();
            // Restores the main render target as the write target after the readbacks.
            Client.minecraft.getMainRenderTarget().bindWrite(true);
        }
    }
}
