/*
 * Keeps a voxel cache of block occlusion for a 32×16×32 window of 16³ sections centered on the
 * camera, filled only around lights that cast shadows. `render` moves the window, evicts stale
 * sections, rebuilds dirty ones within a 2 ms budget, and uploads a page table that maps each
 * window cell to a code: 0 unbuilt, 1 empty, 2 fully solid, or 3 plus a slot in a block atlas. It
 * then draws a fullscreen pass into a visibility target with the shader set through `setShader`,
 * which must be set before `render` is called. `bind` exposes the same textures and window offset
 * to other shaders, and `clear` releases all GPU and cached state.
 */
package first.lyra.client.light;

import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_INT;
import static org.lwjgl.opengl.GL11.glTexImage2D;
import static org.lwjgl.opengl.GL11.glTexParameteri;
import static org.lwjgl.opengl.GL11.glTexSubImage2D;
import static org.lwjgl.opengl.GL30.GL_R32UI;
import static org.lwjgl.opengl.GL30.GL_R8UI;
import static org.lwjgl.opengl.GL30.GL_RED_INTEGER;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import first.lyra.client.render.EffectPipeline;
import first.lyra.client.render.HdrTarget;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

public final class LightOcclusion {
    /**
     * Cached sections keyed by packed section position; the removal pass in `render` keeps every
     * entry inside the current window.
     */
    private final Long2ObjectOpenHashMap<Section> sections = new Long2ObjectOpenHashMap<>();
    /**
     * Per-state octant masks, filled only for blocks whose shape is not dynamic.
     */
    private final Reference2IntOpenHashMap<BlockState> masks = new Reference2IntOpenHashMap<>();
    /**
     * Atlas slots given back by evicted or rebuilt sections, reused before `nextSlot` advances.
     */
    private final IntArrayList freeSlots = new IntArrayList();
    /**
     * Page table for 32×32×16 = 16384 cells, uploaded as a 128×128 texture.
     */
    private final int[] pages = new int[32 * 32 * 16];

    private int nextSlot;
    private int pageTexture = -1;
    private int blockTexture = -1;
    private int originX;
    private int originY;
    private int originZ;
    private long frame;
    private HdrTarget visibility;
    private ShaderInstance shader;

    public void setShader(ShaderInstance value) {
        shader = value;
    }

    /**
     * Sections not yet cached need no flag, since a new `Section` starts dirty.
     */
    public void markDirty(int chunkX, int sectionY, int chunkZ) {
        Section section = sections.get(SectionPos.asLong(chunkX, sectionY, chunkZ));

        if (section != null) {
            section.dirty = true;
        }
    }

    /**
     * Scans every cached section, so the cost grows with the cache rather than with the column
     * height.
     */
    public void markColumnDirty(int chunkX, int chunkZ) {
        for (Long2ObjectMap.Entry<Section> entry : sections.long2ObjectEntrySet()) {
            if (SectionPos.x(entry.getLongKey()) == chunkX && SectionPos.z(entry.getLongKey()) == chunkZ) {
                entry.getValue().dirty = true;
            }
        }
    }

    /**
     * Samplers fall back to 0 before the textures exist. The offset is the camera position
     * relative to the window's corner in blocks, e.g. camera x 100.5 in section 6 gives originX
     * −10 and an offset of 100.5 + 160 = 260.5.
     */
    public void bind(ShaderInstance target, Vec3 camera) {
        target.setSampler("LyraVoxelPages", Math.max(pageTexture, 0));
        target.setSampler("LyraVoxelBlocks", Math.max(blockTexture, 0));
        target.safeGetUniform("LyraVoxelOffset").set(
                (float) (camera.x - originX * 16.0),
                (float) (camera.y - originY * 16.0),
                (float) (camera.z - originZ * 16.0));
        target.setSampler("LyraVisibility", visibility == null ? 0 : visibility.getColorTextureId());
    }

    public void render(ClientLevel level, Vec3 camera, Matrix4f inverseView, List<DynamicLight> lights, int lightTexture) {
        boolean shadowed = false;

        for (DynamicLight light : lights) {
            shadowed |= light.castShadows;
        }

        // With no shadow-casting light nothing is rebuilt, and the textures and window from the
        // last shadowed frame stay as they were.
        if (!shadowed) {
            return;
        }

        // Centers the window on the camera's section: 16 sections on each side horizontally and 8
        // vertically.
        originX = SectionPos.blockToSectionCoord(camera.x) - 16;
        originY = SectionPos.blockToSectionCoord(camera.y) - 8;
        originZ = SectionPos.blockToSectionCoord(camera.z) - 16;
        frame++;

        // Drop sections outside the 32x16x32 window or unused for 200 frames
        sections.long2ObjectEntrySet().removeIf(entry -> {
            int x = SectionPos.x(entry.getLongKey()) - originX;
            int y = SectionPos.y(entry.getLongKey()) - originY;
            int z = SectionPos.z(entry.getLongKey()) - originZ;
            boolean remove = x < 0 || x >= 32 || y < 0 || y >= 16 || z < 0 || z >= 32 || frame - entry.getValue().lastUsed > 200;

            // Returns the atlas slot of an evicted section so another section can reuse it.
            if (remove && entry.getValue().page >= 3) {
                freeSlots.add(entry.getValue().page - 3);
            }

            return remove;
        });

        if (pageTexture == -1) {
            pageTexture = TextureUtil.generateTextureId();
            blockTexture = TextureUtil.generateTextureId();
            GlStateManager._bindTexture(blockTexture);
            // The atlas is 4096×4096 single-byte texels, room for 64×64 tiles of 4096 bytes, one
            // per section.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_R8UI, 64 * 64, 64 * 64, 0, GL_RED_INTEGER, GL_UNSIGNED_BYTE, (ByteBuffer) null);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        }

        // Builds that miss this 2 ms budget leave their sections dirty, so they are retried on
        // later frames.
        long deadline = System.nanoTime() + 2_000_000L;

        for (DynamicLight light : lights) {
            if (!light.castShadows) {
                continue;
            }

            // Section bounds of the light's cube of half-size `range`, clamped to the window and,
            // vertically, to the world's section range (`getMaxSection` is exclusive, hence the
            // −1).
            int minX = Math.max(originX, SectionPos.blockToSectionCoord(light.position.x - light.range));
            int maxX = Math.min(originX + 31, SectionPos.blockToSectionCoord(light.position.x + light.range));
            int minY = Math.max(Math.max(originY, level.getMinSection()), SectionPos.blockToSectionCoord(light.position.y - light.range));
            int maxY = Math.min(Math.min(originY + 15, level.getMaxSection() - 1), SectionPos.blockToSectionCoord(light.position.y + light.range));
            int minZ = Math.max(originZ, SectionPos.blockToSectionCoord(light.position.z - light.range));
            int maxZ = Math.min(originZ + 31, SectionPos.blockToSectionCoord(light.position.z + light.range));

            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        Section section = sections.computeIfAbsent(SectionPos.asLong(x, y, z), ignored -> new Section());
                        // Touching a section keeps it from the 200-frame eviction even when it is
                        // not rebuilt this frame.
                        section.lastUsed = frame;

                        if (section.dirty && System.nanoTime() < deadline) {
                            build(level, x, y, z, section);
                        }
                    }
                }
            }
        }

        // Cells with no cached section read as 0, the unbuilt code.
        Arrays.fill(pages, 0);

        for (Long2ObjectMap.Entry<Section> entry : sections.long2ObjectEntrySet()) {
            int x = SectionPos.x(entry.getLongKey()) - originX;
            int y = SectionPos.y(entry.getLongKey()) - originY;
            int z = SectionPos.z(entry.getLongKey()) - originZ;

            pages[x + 32 * (z + 32 * y)] = entry.getValue().page;
        }

        GlStateManager._bindTexture(pageTexture);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_R32UI, 32 * 4, 32 * 4, 0, GL_RED_INTEGER, GL_UNSIGNED_INT, pages);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        // Each light gets a 128×128 tile, eight per row, so 10 lights give a 1024×256 target; the
        // count includes lights that cast no shadows.
        visibility = HdrTarget.resize(visibility, 128 * 8, ((lights.size() + 7) / 8) * 128, false);
        visibility.bindWrite(true);
        shader.setSampler("LyraLightData", lightTexture);
        shader.safeGetUniform("LyraLightCount").set(lights.size());
        shader.safeGetUniform("LyraViewInverse").set(inverseView);
        bind(shader, camera);
        shader.apply();
        EffectPipeline.drawFullscreenQuad();
        shader.clear();
    }

    /**
     * Fills `section.page` for one section. A missing chunk gives page 0, and `dirty` stays set so
     * the section is tried again.
     */
    private void build(ClientLevel level, int x, int y, int z, Section section) {
        LevelChunk chunk = level.getChunkSource().getChunk(x, z, false);

        if (chunk == null) {
            if (section.page >= 3) {
                freeSlots.add(section.page - 3);
            }

            section.page = 0;
            return;
        }

        LevelChunkSection blocks = chunk.getSection(level.getSectionIndexFromSectionY(y));
        // 0 = unbuilt, 1 = empty, 2 = fully solid, 3+ = slot in the block texture
        int page = 1;

        if (!blocks.hasOnlyAir()) {
            // Zeroed so every byte is set on its own; it is freed at the end of the non-air
            // branch.
            ByteBuffer data = MemoryUtil.memCalloc(4096);
            int any = 0;
            int all = 0xff;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            for (int by = 0; by < 16; by++) {
                for (int bz = 0; bz < 16; bz++) {
                    for (int bx = 0; bx < 16; bx++) {
                        BlockState state = blocks.getBlockState(bx, by, bz);
                        int mask = 0;

                        // Leaves are treated as fully solid in all eight octants.
                        if (state.is(BlockTags.LEAVES)) {
                            mask = 0xff;
                        } else if (state.canOcclude()) {
                            boolean dynamic = state.getBlock().hasDynamicShape();

                            // A dynamic shape can depend on position, so it is recomputed each
                            // time and never cached.
                            if (dynamic || !masks.containsKey(state)) {
                                VoxelShape shape = state.getOcclusionShape(level, pos.set(x * 16 + bx, y * 16 + by, z * 16 + bz));

                                if (Block.isShapeFullBlock(shape)) {
                                    mask = 0xff;
                                } else {
                                    List<AABB> boxes = shape.toAabbs();

                                    // One bit per octant of the block
                                    for (int cell = 0; cell < 8; cell++) {
                                        // Bit 0 of `cell` picks the x half, bit 1 the y half, bit
                                        // 2 the z half; e.g. cell 5 tests the point (0.75, 0.25,
                                        // 0.75).
                                        double cx = 0.25 + 0.5 * (cell & 1);
                                        double cy = 0.25 + 0.5 * ((cell >> 1) & 1);
                                        double cz = 0.25 + 0.5 * ((cell >> 2) & 1);

                                        for (AABB box : boxes) {
                                            if (box.contains(cx, cy, cz)) {
                                                mask |= 1 << cell;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (!dynamic) {
                                    masks.put(state, mask);
                                }
                            } else {
                                mask = masks.getInt(state);
                            }
                        }

                        // `any` ends as zero only when no octant is filled anywhere, and `all`
                        // stays 0xff only when every octant of every block is filled.
                        any |= mask;
                        all &= mask;
                        // Packs the 16³ block into a 64×64 tile: four y layers lie side by side in
                        // each row. E.g. bx 3, by 5, bz 2 gives column 19, row 18, index 1171.
                        data.put(bx + 16 * (by & 3) + 64 * (bz + 16 * (by >> 2)), (byte) mask);
                    }
                }
            }

            if (any != 0) {
                page = 2;

                if (all != 0xff) {
                    // A section that already owns a slot overwrites that slot in place.
                    int slot = section.page - 3;

                    if (slot < 0) {
                        if (freeSlots.isEmpty()) {
                            slot = nextSlot++;
                        } else {
                            slot = freeSlots.removeInt(freeSlots.size() - 1);
                        }
                    }

                    if (slot < 4096) {
                        GlStateManager._bindTexture(blockTexture);
                        // Slot 70 lands at atlas texel (384, 64): column 70 & 63 = 6, row 70 >> 6
                        // = 1.
                        glTexSubImage2D(GL_TEXTURE_2D, 0, (slot & 63) * 64, (slot >> 6) * 64, 64, 64, GL_RED_INTEGER, GL_UNSIGNED_BYTE, data);
                        page = slot + 3;
                    } else {
                        // When all 4096 slots are in use the section gets page 0, and `dirty`
                        // stays set so it is retried later.
                        nextSlot = 4096;
                        page = 0;
                    }
                }
            }

            MemoryUtil.memFree(data);
        }

        // Releases the old slot when the section turned empty, solid or unbuilt, or moved to
        // another slot.
        if (section.page >= 3 && page != section.page) {
            freeSlots.add(section.page - 3);
        }

        section.page = page;
        // Only an unbuilt result stays dirty; a built section waits for `markDirty` or
        // `markColumnDirty`.
        section.dirty = page == 0;
    }

    /**
     * Resets slot numbering and releases the textures, so the next shadowed `render` starts from
     * scratch.
     */
    public void clear() {
        sections.clear();
        masks.clear();
        freeSlots.clear();
        nextSlot = 0;

        if (pageTexture != -1) {
            TextureUtil.releaseTextureId(pageTexture);
            TextureUtil.releaseTextureId(blockTexture);
            pageTexture = -1;
            blockTexture = -1;
        }

        if (visibility != null) {
            visibility.destroyBuffers();
            visibility = null;
        }
    }

    private static class Section {
        /**
         * Uses the page-table code from `build`.
         */
        private int page;
        private boolean dirty = true;
        private long lastUsed;
    }
}
