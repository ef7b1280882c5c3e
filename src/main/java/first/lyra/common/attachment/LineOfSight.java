/*
 * Tests whether a straight segment between two points is free of colliding blocks by stepping
 * block by block through the grid. Block states are read directly from chunk sections fetched
 * through a SectionLookup and cached by packed section position. reset must be called before
 * hasLineOfSight to set the block getter used for build height and collision shapes, and to drop
 * sections cached from an earlier use. A section the lookup cannot supply makes the test fail, and
 * air-only sections are crossed in one jump.
 */
package first.lyra.common.attachment;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

final class LineOfSight {
    /**
     * Caches lookup results, null ones included, so each section is fetched at most once until the
     * next reset.
     */
    private final Long2ObjectOpenHashMap<LevelChunkSection> sections = new Long2ObjectOpenHashMap<>();
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private final SectionLookup sectionLookup;
    private BlockGetter blocks;

    LineOfSight(SectionLookup sectionLookup) {
        this.sectionLookup = sectionLookup;
    }

    void reset(BlockGetter blocks) {
        this.blocks = blocks;
        this.sections.clear();
    }

    // Walks the block grid between the two points, skipping empty or air-only sections;
    // fails on a colliding block, a missing section, or a distance over 128 blocks.
    boolean hasLineOfSight(Vec3 from, Vec3 to) {
        // The negated test also rejects NaN distances; 128 * 128 is the squared limit.
        if (!(from.distanceToSqr(to) <= 128 * 128)) {
            return false;
        }

        // The walk starts just beyond to and heads toward from, with each end pushed out by 1e-7
        // of the segment length, so dx equals (from.x - to.x) times (1 + 2e-7).
        double startX = Mth.lerp(-1e-7, to.x, from.x);
        double startY = Mth.lerp(-1e-7, to.y, from.y);
        double startZ = Mth.lerp(-1e-7, to.z, from.z);
        double dx = Mth.lerp(-1e-7, from.x, to.x) - startX;
        double dy = Mth.lerp(-1e-7, from.y, to.y) - startY;
        double dz = Mth.lerp(-1e-7, from.z, to.z) - startZ;

        int x = Mth.floor(startX);
        int y = Mth.floor(startY);
        int z = Mth.floor(startZ);

        int stepX = Mth.sign(dx);
        int stepY = Mth.sign(dy);
        int stepZ = Mth.sign(dz);
        // delta is the fraction of the segment one block step covers on that axis, and next is the
        // fraction at the first boundary crossing; for example, startX 2.25 with dx 4 gives deltaX
        // 0.25 and nextX 0.1875.
        double deltaX = stepX == 0 ? 0D : stepX / dx;
        double deltaY = stepY == 0 ? 0D : stepY / dy;
        double deltaZ = stepZ == 0 ? 0D : stepZ / dz;
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : deltaX * (stepX > 0 ? 1D - Mth.frac(startX) : Mth.frac(startX));
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : deltaY * (stepY > 0 ? 1D - Mth.frac(startY) : Mth.frac(startY));
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : deltaZ * (stepZ > 0 ? 1D - Mth.frac(startZ) : Mth.frac(startZ));
        // Local coordinate that a step lands on when it enters a new section: 0 when moving up, 15
        // when moving down.
        int entryX = stepX > 0 ? 0 : 15;
        int entryY = stepY > 0 ? 0 : 15;
        int entryZ = stepZ > 0 ? 0 : 15;

        boolean findSection = true;
        LevelChunkSection section = null;
        while (true) {
            // Steps along the axis with the nearest crossing, with ties going to the later axis,
            // and stops once that crossing lies past 1. If from equals to, all three values are
            // infinite and the else branch returns true at once. The starting block itself is
            // never tested.
            if (nextX < nextY && nextX < nextZ) {
                if (nextX > 1D) {
                    return true;
                }
                x += stepX;
                nextX += deltaX;
                findSection |= (x & 15) == entryX;
            } else if (nextY < nextZ) {
                if (nextY > 1D) {
                    return true;
                }
                y += stepY;
                nextY += deltaY;
                findSection |= (y & 15) == entryY;
            } else {
                if (nextZ > 1D) {
                    return true;
                }
                z += stepZ;
                nextZ += deltaZ;
                findSection |= (z & 15) == entryZ;
            }

            if (findSection) {
                findSection = false;
                section = null;
                // Positions outside build height leave section null and are skipped as empty.
                if (!this.blocks.isOutsideBuildHeight(y)) {
                    int sectionX = x >> 4;
                    int sectionY = y >> 4;
                    int sectionZ = z >> 4;
                    long key = SectionPos.asLong(sectionX, sectionY, sectionZ);

                    section = this.sections.get(key);
                    // containsKey separates a cached null from a key that was never looked up.
                    if (section == null && !this.sections.containsKey(key)) {
                        section = this.sectionLookup.get(sectionX, sectionY, sectionZ);
                        this.sections.put(key, section);
                    }
                    if (section == null) {
                        return false;
                    }
                    if (section.hasOnlyAir()) {
                        section = null;
                    }
                }

                if (section == null) {
                    // inside counts the blocks left on each axis to this section's far edge, so
                    // exit is the fraction at which the segment leaves the section; past 1 there
                    // is nothing left to check.
                    int insideX = stepX > 0 ? 15 - (x & 15) : x & 15;
                    int insideY = stepY > 0 ? 15 - (y & 15) : y & 15;
                    int insideZ = stepZ > 0 ? 15 - (z & 15) : z & 15;
                    double exit = Math.min(nextX + insideX * deltaX, Math.min(nextY + insideY * deltaY, nextZ + insideZ * deltaZ));
                    if (exit > 1D + 1e-12) {
                        return true;
                    }

                    // Each crossing adds 1/|d| to the fraction, so (exit - next) * |d| counts the
                    // crossings before exit, capped at the blocks left inside; the walk then
                    // resumes at the last block before the section boundary.
                    int skipX = stepsBeforeExit(nextX, Math.abs(dx), exit, insideX);
                    int skipY = stepsBeforeExit(nextY, Math.abs(dy), exit, insideY);
                    int skipZ = stepsBeforeExit(nextZ, Math.abs(dz), exit, insideZ);
                    x += skipX * stepX;
                    y += skipY * stepY;
                    z += skipZ * stepZ;
                    nextX = advance(nextX, deltaX, skipX);
                    nextY = advance(nextY, deltaY, skipY);
                    nextZ = advance(nextZ, deltaZ, skipZ);
                }
            }

            if (section != null) {
                BlockState state = section.getBlockState(x & 15, y & 15, z & 15);
                // Air is checked first as the cheap case; blocks with an empty collision shape do
                // not block sight.
                if (!state.isAir() && !state.getCollisionShape(this.blocks, this.pos.set(x, y, z)).isEmpty()) {
                    return false;
                }
            }
        }
    }

    private static int stepsBeforeExit(double next, double speed, double exit, int inside) {
        return next < exit ? Math.min(inside, (int) ((exit - next) * speed)) : 0;
    }

    /**
     * Adds delta one step at a time, which reaches the same value the main loop would by stepping.
     */
    private static double advance(double next, double delta, int steps) {
        for (int i = 0; i < steps; i++) {
            next += delta;
        }
        return next;
    }

    @FunctionalInterface
    interface SectionLookup {
        @Nullable
        LevelChunkSection get(int sectionX, int sectionY, int sectionZ);
    }
}
