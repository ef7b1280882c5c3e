// Stand-in for the game's BlockTags: only the tag this mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("leaves"));
}
