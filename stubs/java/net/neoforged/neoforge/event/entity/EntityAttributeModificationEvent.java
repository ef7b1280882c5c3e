// Stand-in for the loader's EntityAttributeModificationEvent: gives an entity type more attributes.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        // Writes straight into the type's list; the real event adds to its attribute builders.
        type.attributes.add(attribute);
    }
}
