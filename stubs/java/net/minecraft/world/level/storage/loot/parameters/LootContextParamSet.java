// Stand-in for the game's LootContextParamSet: named by the loot table type it stands for.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {
}
