/*
 * Adds extra loot pools to existing entity and chest loot tables without replacing those tables. A
 * subclass records pools in loot() through addEntityLoot and addChestLoot, grouped by the target
 * table's key. On GatherDataEvent, LootTables writes each group as a new table in the mod's
 * namespace at "with/<target path>". LootModifiers writes one global loot modifier per target,
 * which rolls that new table whenever the target table is rolled. Both providers read the same
 * maps, so loot() has to fill them first, and the listener calls it before building either
 * provider.
 */
package first.lyra.provider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.data.GlobalLootModifierProvider;
import net.neoforged.neoforge.common.loot.AddTableLootModifier;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public abstract class LyraAbstractLootProvider {
    private final String modid;
    /**
     * LinkedHashMap keeps targets in the order they were first added, so tables and modifiers are
     * produced in that order.
     */
    private final Map<ResourceKey<LootTable>, List<LootPool.Builder>> entityLoot = new LinkedHashMap<>();
    private final Map<ResourceKey<LootTable>, List<LootPool.Builder>> chestLoot = new LinkedHashMap<>();

    protected LyraAbstractLootProvider(String modid) {
        this.modid = modid;
    }

    /**
     * Does nothing if no loaded mod has this modid; otherwise generation runs only when server
     * data is requested.
     */
    public void init() {
        ModList.get().getModContainerById(modid)
                .map(ModContainer::getEventBus)
                .ifPresent(modBus -> modBus.addListener(
                (GatherDataEvent event) -> {
                    this.loot();
                    DataGenerator generator = event.getGenerator();
                    PackOutput output = generator.getPackOutput();
                    CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
                    generator.addProvider(event.includeServer(), new LootTables(output, lookup, modid, entityLoot, chestLoot));
                    // keySet() returns live views of the maps, so the modifiers cover exactly the
                    // targets that have pools.
                    generator.addProvider(event.includeServer(), new LootModifiers(output, lookup, modid, entityLoot.keySet(), chestLoot.keySet()));
                }
        ));
    }

    public abstract void loot();

    public void addEntityLoot(EntityType<?> entityType, LootPool.Builder entityLoot) {
        // Keyed by the entity type's default loot table; several calls for one entity add pools to
        // one list, which becomes one table with several pools.
        this.entityLoot.computeIfAbsent(entityType.getDefaultLootTable(), e -> new ArrayList<>()).add(entityLoot);
    }

    public void addChestLoot(ResourceKey<LootTable> chest, LootPool.Builder chestLoot) {
        this.chestLoot.computeIfAbsent(chest, e -> new ArrayList<>()).add(chestLoot);
    }

    /**
     * Keeps only the path of the target key, e.g. minecraft:chests/simple_dungeon with modid lyra
     * becomes lyra:with/chests/simple_dungeon.
     */
    private static ResourceKey<LootTable> subTable(String modid, ResourceKey<LootTable> key) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(modid, "with/" + key.location().getPath()));
    }

    private static class LootTables extends LootTableProvider {
        private LootTables(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, String modid, Map<ResourceKey<LootTable>, List<LootPool.Builder>> entityLoot, Map<ResourceKey<LootTable>, List<LootPool.Builder>> chestLoot) {
            // No table is listed as required; entity pools are validated against the ENTITY
            // parameter set and chest pools against CHEST.
            super(output, Set.of(), List.of(
                    new SubProviderEntry(provider -> subProvider(modid, entityLoot), LootContextParamSets.ENTITY),
                    new SubProviderEntry(provider -> subProvider(modid, chestLoot), LootContextParamSets.CHEST)
                    ), lookup);
        }

        private static LootTableSubProvider subProvider(String modid, Map<ResourceKey<LootTable>, List<LootPool.Builder>> loot) {
            // Each target gets a fresh table holding its pools in the order added, emitted under
            // the subTable key that the matching modifier points to.
            return output -> loot.forEach((lootTable, pools) -> {
                LootTable.Builder table = LootTable.lootTable();
                pools.forEach(table::withPool);
                output.accept(subTable(modid, lootTable), table);
            });
        }
    }

    private static class LootModifiers extends GlobalLootModifierProvider {
        private final String modid;
        private final Set<ResourceKey<LootTable>> entityLoot;
        private final Set<ResourceKey<LootTable>> chestLoot;

        private LootModifiers(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, String modid, Set<ResourceKey<LootTable>> entityLoot, Set<ResourceKey<LootTable>> chestLoot) {
            super(output, lookup, modid);
            this.modid = modid;
            this.entityLoot = entityLoot;
            this.chestLoot = chestLoot;
        }

        @Override
        protected void start() {
            addModifiers(this.entityLoot);
            addModifiers(this.chestLoot);
        }

        private void addModifiers(Set<ResourceKey<LootTable>> lootTables) {
            // Each modifier is named after the target's path, e.g. "chests/simple_dungeon". Its
            // LootTableIdCondition matches only that target's id, so the sub-table's loot is added
            // only to that table.
            lootTables.forEach(lootTable -> add(lootTable.location().getPath(), new AddTableLootModifier(
                    new LootItemCondition[] { LootTableIdCondition.builder(lootTable.location()).build() },
                    subTable(this.modid, lootTable))));
        }
    }
}
