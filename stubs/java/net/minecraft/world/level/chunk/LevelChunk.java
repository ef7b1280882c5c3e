// Stand-in for the game's LevelChunk: a loaded chunk column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMaxSection() - level.getMinSection());
    }
}
