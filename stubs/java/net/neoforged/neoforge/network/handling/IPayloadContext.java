// Stand-in for the loader's payload context: who received the payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
