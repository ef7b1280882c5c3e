// Stand-in for the game's Particle: ticked by the engine until removed.
package net.minecraft.client.particle;

public abstract class Particle {
    protected boolean removed;

    public void tick() {
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
