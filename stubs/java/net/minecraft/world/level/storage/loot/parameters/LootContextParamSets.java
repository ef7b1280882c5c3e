// Stand-in for the game's LootContextParamSets: the two contexts this mod generates for.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet("minecraft:entity");
    public static final LootContextParamSet CHEST = new LootContextParamSet("minecraft:chest");
}
