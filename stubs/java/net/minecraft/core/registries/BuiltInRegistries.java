// Stand-in for the game's BuiltInRegistries: the game registries this mod adds entries to.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class BuiltInRegistries {
    /**
     * These start empty here; the game's registries already hold the vanilla entries.
     */
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
}
