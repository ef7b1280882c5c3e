// Stand-in for the game's LootTableProvider: writes sub-providers' tables as JSON.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider paths;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    // Required tables are not checked here.
    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders,
                             CompletableFuture<HolderLookup.Provider> registries) {
        this.paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            // A key given twice is written twice here; the game's provider throws on a duplicate
            // table and also sets each table's random sequence to its key.
            for (SubProviderEntry entry : subProviders)
                entry.provider().apply(lookup).generate((key, table) ->
                        writes.add(DataProvider.saveStable(output, table.setParamSet(entry.paramSet()).build().toJson(), paths.json(key.location()))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
