// Stand-in for the game's EntityType: an id, its default loot table, and its entities' attributes.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(ResourceLocation.withDefaultNamespace("player"));

    // Filled by the start from EntityAttributeModificationEvent.
    public final Set<Holder<Attribute>> attributes = new LinkedHashSet<>();
    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    // <namespace>:entities/<path>
    public ResourceKey<LootTable> getDefaultLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }
}
