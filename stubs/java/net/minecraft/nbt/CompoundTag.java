// Stand-in for the game's CompoundTag: named values (nested compounds and byte arrays).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    // Missing or of another kind: an empty value, as the game gives.
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public byte[] getByteArray(String key) {
        return values.get(key) instanceof byte[] bytes ? bytes : new byte[0];
    }
}
