// Stand-in for the game's ClientLevel: the client side of the integrated world.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    // Goes to the provider the particle engine keeps for the options' type.
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
