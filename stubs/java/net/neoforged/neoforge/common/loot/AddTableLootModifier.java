// Stand-in for the loader's AddTableLootModifier: when its conditions hold, adds a table's loot.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record AddTableLootModifier(LootItemCondition[] conditions, ResourceKey<LootTable> table) {
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "neoforge:add_table");
        JsonArray array = new JsonArray();
        // The table-id condition is the only kind this mod writes.
        for (LootItemCondition condition : conditions) array.add(((LootTableIdCondition) condition).toJson());
        json.add("conditions", array);
        json.addProperty("table", table.location().toString());
        return json;
    }
}
