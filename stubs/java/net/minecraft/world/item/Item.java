// Stand-in for the game's Item: its name key (unregistered items keep the default).
package net.minecraft.world.item;

public class Item {
    public String descriptionId = "item.unnamed";

    public Item(Properties properties) {
    }

    public static class Properties {
    }
}
