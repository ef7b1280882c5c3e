// Stand-in for the game's Level: entities by id, game time, and chunks of air the start may fill.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public long gameTime;
    private final boolean clientSide;
    private final ChunkSource chunkSource = new ChunkSource(this);

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        // Always empty here, while the game's level returns its filled registries.
        return RegistryAccess.EMPTY;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        // Always stores the entity and returns true, whereas the game's level can refuse one.
        return true;
    }

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    // Only a client level shows particles.
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    // Sections -4 to 19: blocks -64 to 319.
    public int getMinSection() {
        // Fixed here, while the game's level takes its height from the dimension type.
        return -4;
    }

    // Exclusive.
    public int getMaxSection() {
        return 20;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    @Override
    public boolean isOutsideBuildHeight(int y) {
        return y < getMinSection() * 16 || y >= getMaxSection() * 16;
    }

    // Loads the chunk if needed; flags are ignored.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, true).getSection(getSectionIndexFromSectionY(pos.getY() >> 4))
                .setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return true;
    }
}
