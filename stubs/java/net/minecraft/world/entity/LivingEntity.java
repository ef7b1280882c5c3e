// Stand-in for the game's LivingEntity: body and head rotation, and attributes.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    // Null when the entity's type does not have the attribute; made at its default on first use.
    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return getType().attributes.contains(attribute)
                ? attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.value().getDefaultValue()))
                : null;
    }
}
