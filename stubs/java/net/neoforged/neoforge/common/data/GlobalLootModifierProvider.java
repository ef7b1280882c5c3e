// Stand-in for the loader's GlobalLootModifierProvider: writes each modifier as
// data/<modid>/loot_modifiers/<name>.json and lists them in neoforge's global_loot_modifiers.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.loot.AddTableLootModifier;

public abstract class GlobalLootModifierProvider implements DataProvider {
    private final PackOutput output;
    private final String modid;
    private final Map<String, AddTableLootModifier> modifiers = new LinkedHashMap<>();

    /**
     * The registries lookup is ignored here; the real provider encodes each modifier through it.
     */
    public GlobalLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String modid) {
        this.output = output;
        this.modid = modid;
    }

    protected abstract void start();

    protected void add(String name, AddTableLootModifier modifier) {
        modifiers.put(name, modifier);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        start();
        var paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_modifiers");
        List<CompletableFuture<?>> writes = new ArrayList<>();
        JsonArray entries = new JsonArray();
        modifiers.forEach((name, modifier) -> {
            var id = ResourceLocation.fromNamespaceAndPath(modid, name);
            entries.add(id.toString());
            writes.add(DataProvider.saveStable(cache, modifier.toJson(), paths.json(id)));
        });
        JsonObject list = new JsonObject();
        // Replace is always false here, while the real provider lets a subclass turn it on.
        list.addProperty("replace", false);
        list.add("entries", entries);
        writes.add(DataProvider.saveStable(cache, list, paths.json(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"))));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Global Loot Modifiers: " + modid;
    }
}
