// Stand-in for the game's SpriteSet: a particle type's sprites (read through the mixin accessor).
package net.minecraft.client.particle;

public interface SpriteSet {
}
