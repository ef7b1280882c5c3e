// Stand-in for the game's ByteBufferBuilder: growable native memory handed out as built results.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class ByteBufferBuilder implements AutoCloseable {
    private long pointer;
    private int capacity;
    private int writeOffset;
    private int resultOffset;
    private int openResults;

    public ByteBufferBuilder(int capacity) {
        this.capacity = Math.max(capacity, 16);
        pointer = MemoryUtil.nmemAlloc(this.capacity);
    }

    /** Returns the address of {@code bytes} fresh bytes; valid until the next reserve. */
    public long reserve(int bytes) {
        if (writeOffset + bytes > capacity) {
            capacity = Math.max(writeOffset + bytes, capacity * 2);
            pointer = MemoryUtil.nmemRealloc(pointer, capacity);
        }
        writeOffset += bytes;
        return pointer + writeOffset - bytes;
    }

    /** The bytes written since the last build, or null when there are none. */
    public Result build() {
        if (writeOffset == resultOffset) return null;
        var result = new Result(resultOffset, writeOffset - resultOffset);
        resultOffset = writeOffset;
        openResults++;
        return result;
    }

    @Override
    public void close() {
        MemoryUtil.nmemFree(pointer);
        pointer = 0;
    }

    public class Result implements AutoCloseable {
        private final int offset, size;
        private boolean closed;

        Result(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        // Resolved on each call, because the memory may have moved since the build.
        public ByteBuffer byteBuffer() {
            return MemoryUtil.memByteBuffer(pointer + offset, size);
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            // Once every result is closed and nothing is pending, the memory is reused from 0.
            if (--openResults == 0 && writeOffset == resultOffset) writeOffset = resultOffset = 0;
        }
    }
}
