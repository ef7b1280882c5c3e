// Stand-in for the loader's LanguageProvider: writes assets/<modid>/lang/<locale>.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new TreeMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    protected LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    public void add(String key, String value) {
        // A repeated key silently replaces the earlier value here; the real LanguageProvider
        // throws IllegalStateException on a duplicate key.
        data.put(key, value);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        addTranslations();
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        return DataProvider.saveStable(cache, json, output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "lang").json(ResourceLocation.fromNamespaceAndPath(modid, locale)));
    }

    @Override
    public String getName() {
        return "Languages: " + locale;
    }
}
