// Stand-in for the game's Particle: only named as the type a provider returns.
package net.minecraft.client.particle;

public abstract class Particle {
}
