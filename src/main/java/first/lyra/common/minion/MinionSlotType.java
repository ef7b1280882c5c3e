/*
 * Gives each minion slot category a per-player count limit, read from a player attribute where one
 * is set.
 */
package first.lyra.common.minion;

import first.lyra.register.LyraAttributeRegister;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public enum MinionSlotType {
    /**
     * The attribute value is truncated to an int; a player without the attribute gets a limit of
     * 0.
     */
    Minion(LyraAttributeRegister.MinionMaxCount, attribute -> attribute != null ? (int) attribute.getValue() : 0),
    Sentry(LyraAttributeRegister.SentryMaxCount, attribute -> attribute != null ? (int) attribute.getValue() : 0),
    /**
     * Has no attribute and a fixed limit of 1000.
     */
    None(null, attribute -> 1000),
    ;

    private final Holder<Attribute> holder;
    private final Function<@Nullable AttributeInstance, Integer> function;

    MinionSlotType(@Nullable Holder<Attribute> holder, Function<@Nullable AttributeInstance, Integer> function) {
        this.holder = holder;
        this.function = function;
    }

    public int getLimit(Player player) {
        // A null holder passes null to the limit function instead of querying the player.
        return function.apply(holder != null ? player.getAttribute(holder) : null);
    }

    public static Map<MinionSlotType, Integer> getLimits(Player player) {
        // Builds a fresh map holding every category's limit for this player.
        var map = new HashMap<MinionSlotType, Integer>();
        for (MinionSlotType type : MinionSlotType.values()) {
            map.put(type, type.getLimit(player));
        }
        return map;
    }
}
