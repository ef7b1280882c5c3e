// Stand-in for the game's ChunkSource: a level's loaded chunks; loading makes an empty (air) one.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ChunkSource {
    private final Level level;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    public @Nullable LevelChunk getChunk(int x, int z, boolean load) {
        long key = (long) x << 32 | (z & 0xFFFFFFFFL);
        return load ? chunks.computeIfAbsent(key, k -> new LevelChunk(level, new ChunkPos(x, z))) : chunks.get(key);
    }
}
