package first.lyra.common.item;

import first.lyra.common.minion.MinionSlotType;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A weapon that summons entities of type T into one slot type; T only types the subclasses.
 */
public class SummonerWeaponItem<T extends Entity> extends Item {
    private final MinionSlotType slotType;

    public SummonerWeaponItem(Item.Properties properties, MinionSlotType slotType) {
        super(properties);
        this.slotType = slotType;
    }

    /**
     * One line naming the slot type and this player's limit for it, e.g. "Slot: Minion (limit 1)".
     */
    public List<Component> getTooltips(ItemStack stack, Player player) {
        var slot = Component.translatable("minion_slot_type.lyra." + slotType.name().toLowerCase(Locale.ROOT));
        return List.of(Component.translatable("tooltip.lyra.summoner_weapon", slot, slotType.getLimit(player)));
    }
}
