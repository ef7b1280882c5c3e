// Stand-in for the game's TextureAtlas: the particle atlas location.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_PARTICLES =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
}
