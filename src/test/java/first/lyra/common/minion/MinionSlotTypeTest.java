/*
 * Tests the per-slot-type minion limits read from player attributes, through
 * LyraAPI.entity(...).getLimits and MinionSlotType.getLimit. Each test changes the shared server
 * player's attribute base values or the player type's attribute list, and restores them in
 * finally.
 */
package first.lyra.common.minion;

import static first.lyra.common.minion.MinionSlotType.Minion;
import static first.lyra.common.minion.MinionSlotType.None;
import static first.lyra.common.minion.MinionSlotType.Sentry;
import static org.junit.jupiter.api.Assertions.assertEquals;

import first.lyra.api.LyraAPI;
import first.lyra.api.LyraHelper;
import first.lyra.register.LyraAttributeRegister;
import host.Client;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class MinionSlotTypeTest {
    // Limits from the player's attributes, None 1000.
    @Test
    void limitsFollowPlayerAttributes() {
        var player = Client.serverPlayer;
        LyraHelper helper = LyraAPI.entity(player);
        // Defaults are 1 minion and 1 sentry; None is fixed at 1000 and takes no attribute.
        assertEquals(Map.of(Minion, 1, Sentry, 1, None, 1000), helper.getLimits());
        var minion = player.getAttribute(LyraAttributeRegister.MinionMaxCount);
        var sentry = player.getAttribute(LyraAttributeRegister.SentryMaxCount);
        double m = minion.getValue(), s = sentry.getValue();
        try {
            minion.setBaseValue(3);
            sentry.setBaseValue(7);
            // The same helper reflects the new values, so limits are read on each call rather than
            // cached.
            assertEquals(Map.of(Minion, 3, Sentry, 7, None, 1000), helper.getLimits());
        } finally {
            minion.setBaseValue(m);
            sentry.setBaseValue(s);
        }
    }

    // Rule: values truncate, never below 0, and a player type without the attribute reads 0.
    @Test
    void truncatesClampsAndMissingAttributeReadsZero() {
        var player = Client.serverPlayer;
        var minion = player.getAttribute(LyraAttributeRegister.MinionMaxCount);
        double m = minion.getValue();
        var attributes = EntityType.PLAYER.attributes;
        var saved = List.copyOf(attributes);
        try {
            minion.setBaseValue(2.9);
            // 2.9 truncates to 2 rather than rounding to 3.
            assertEquals(2, Minion.getLimit(player));
            minion.setBaseValue(-3);
            // -3 clamps to 0.
            assertEquals(0, Minion.getLimit(player));
            attributes.remove(LyraAttributeRegister.MinionMaxCount);
            // With the attribute removed from the player type's list, the limit reads 0 instead of
            // throwing.
            assertEquals(0, Minion.getLimit(player));
        } finally {
            // The list is restored in place from the copy, as it is the type's own list that was
            // changed.
            attributes.clear();
            attributes.addAll(saved);
            minion.setBaseValue(m);
        }
    }
}
