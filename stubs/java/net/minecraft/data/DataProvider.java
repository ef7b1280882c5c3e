// Stand-in for the game's DataProvider: one generated set of files.
package net.minecraft.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        // Keys stay unsorted; the game's saveStable sorts them for stable output.
        byte[] data = new GsonBuilder().setPrettyPrinting().create().toJson(json).getBytes(StandardCharsets.UTF_8);
        try {
            output.writeIfNeeded(path, data);
            return CompletableFuture.completedFuture(null);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
