/*
 * Runs the data generators into a temporary directory through Client.data and checks the output.
 * The shipped lang files must match the generated ones, and the test's Loot provider must produce
 * lyra:with/... tables for its entity and chest pools, entries in the global loot modifier list
 * and one add_table modifier per table.
 */
package first.lyra.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import host.Client;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.loot.LootPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGenTest {
    /**
     * Adds two pools to a zombie table, one to a beast in the "other" namespace and one to the
     * dungeon chest table.
     */
    static class Loot extends LyraAbstractLootProvider {
        boolean done;

        Loot() {
            super("lyra");
        }

        @Override
        public void loot() {
            // The guard keeps pools from being added again if loot runs more than once, which
            // would break the exact pool counts expected below.
            if (done) return;
            done = true;
            var zombie = new EntityType<>(ResourceLocation.withDefaultNamespace("zombie"));
            addEntityLoot(zombie, LootPool.lootPool());
            addEntityLoot(zombie, LootPool.lootPool());
            addEntityLoot(new EntityType<>(ResourceLocation.fromNamespaceAndPath("other", "beast")), LootPool.lootPool());
            addChestLoot(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/dungeon")), LootPool.lootPool());
        }
    }

    static JsonElement read(Path dir, String file) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve(file)));
    }

    /**
     * Turns single quotes into double quotes and reparses, giving the same compact form as
     * toString on a parsed file.
     */
    static String j(String s) {
        return JsonParser.parseString(s.replace('\'', '"')).toString();
    }

    // Lang files as shipped; entity and chest loot become lyra:with/... tables and modifiers.
    @Test
    void dataGeneration(@TempDir Path dir) throws Exception {
        new Loot().init();
        Client.data(dir);
        for (String lang : List.of("zh_cn", "en_us"))
            try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/lyra/lang/" + lang + ".json"))) {
                // Parsed trees are compared, so formatting and key order do not matter here.
                assertEquals(JsonParser.parseReader(in), read(dir, "assets/lyra/lang/" + lang + ".json"));
            }
        // Each empty pool serialises with one roll and no entries.
        String pool = "{'rolls':1.0,'entries':[]}";
        // Both zombie pools end up in one table.
        assertEquals(j("{'type':'minecraft:entity','pools':[" + pool + "," + pool + "]}"), read(dir, "data/lyra/loot_table/with/entities/zombie.json").toString());
        assertEquals(j("{'type':'minecraft:entity','pools':[" + pool + "]}"), read(dir, "data/lyra/loot_table/with/entities/beast.json").toString());
        assertEquals(j("{'type':'minecraft:chest','pools':[" + pool + "]}"), read(dir, "data/lyra/loot_table/with/chests/dungeon.json").toString());
        // Each table is listed once, in the order added, even though zombie was added twice.
        assertEquals(j("{'replace':false,'entries':['lyra:entities/zombie','lyra:entities/beast','lyra:chests/dungeon']}"),
                read(dir, "data/neoforge/loot_modifiers/global_loot_modifiers.json").toString());
        // The modifier lives under lyra, but its condition uses the source table's own namespace,
        // other:entities/beast.
        assertEquals(j("{'type':'neoforge:add_table','conditions':[{'condition':'neoforge:loot_table_id','loot_table_id':'other:entities/beast'}],'table':'lyra:with/entities/beast'}"),
                read(dir, "data/lyra/loot_modifiers/entities/beast.json").toString());
    }
}
