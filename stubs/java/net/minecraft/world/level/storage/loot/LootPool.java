// Stand-in for the game's LootPool: one roll of an empty entry list (no entries are added here).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LootPool {
    public static Builder lootPool() {
        return new Builder();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("rolls", 1.0);
        json.add("entries", new JsonArray());
        return json;
    }

    public static class Builder {
        public LootPool build() {
            return new LootPool();
        }
    }
}
