// Stand-in for the loader's LootTableIdCondition: true for rolls of one loot table.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootTableIdCondition(ResourceLocation targetLootTableId) implements LootItemCondition {
    public static LootItemCondition.Builder builder(ResourceLocation targetLootTableId) {
        return () -> new LootTableIdCondition(targetLootTableId);
    }

    /**
     * Writes its JSON by hand, whereas the loader's class encodes through a codec under the same
     * condition type and field name.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("condition", "neoforge:loot_table_id");
        json.addProperty("loot_table_id", targetLootTableId.toString());
        return json;
    }
}
