package first.lyra.api;

import first.lyra.common.minion.MinionSlotType;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * A view of one player; values are read when asked, so a helper never goes stale.
 */
public class LyraHelper {
    private final Player player;

    private LyraHelper(Player player) {
        this.player = player;
    }

    public static LyraHelper get(Player player) {
        return new LyraHelper(player);
    }

    public Map<MinionSlotType, Integer> getLimits() {
        return MinionSlotType.getLimits(player);
    }
}
