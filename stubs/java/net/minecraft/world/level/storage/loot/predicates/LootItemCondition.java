// Stand-in for the game's LootItemCondition: a condition on a loot roll, made by a builder.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
    interface Builder {
        LootItemCondition build();
    }
}
