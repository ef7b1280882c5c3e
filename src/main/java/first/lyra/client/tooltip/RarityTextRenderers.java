/*
 * Maps Lyra rarities to their text renderers in a concurrent map and resolves them from rarity ids
 * through the rarity registry. register binds one renderer to each registered rarity. get is the
 * strict lookup used while drawing and throws when anything is missing, while nameColor is lenient
 * and returns null. time supplies the shared animation clock in ticks.
 */
package first.lyra.client.tooltip;

import first.lyra.common.dataComponent.LyraRarity;
import first.lyra.register.LyraRegistries;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class RarityTextRenderers {
    private static final ConcurrentMap<LyraRarity, RarityTextRenderer> renderers = new ConcurrentHashMap<>();

    public static void register(LyraRarity rarity, RarityTextRenderer renderer) {
        ResourceLocation id = LyraRegistries.RARITIES.getKey(rarity);
        if (id == null) {
            throw new IllegalArgumentException("Cannot bind a renderer to an unregistered Lyra rarity");
        }
        // putIfAbsent keeps the first renderer, so a second registration for the same rarity
        // throws instead of replacing it.
        if (renderers.putIfAbsent(rarity, renderer) != null) {
            throw new IllegalStateException("Duplicate rarity text renderer: " + id);
        }
    }

    public static RarityTextRenderer get(ResourceLocation id) {
        LyraRarity rarity = LyraRegistries.RARITIES.get(id);
        if (rarity == null) {
            throw new IllegalStateException("Unregistered Lyra rarity: " + id);
        }
        RarityTextRenderer renderer = renderers.get(rarity);
        if (renderer == null) {
            throw new IllegalStateException("Missing rarity text renderer for " + id);
        }
        return renderer;
    }

    @Nullable
    public static TextColor nameColor(ResourceLocation id, ItemStack stack) {
        LyraRarity rarity = LyraRegistries.RARITIES.get(id);
        RarityTextRenderer renderer = rarity == null ? null : renderers.get(rarity);
        // An unknown id or a rarity without a renderer yields null here instead of throwing as get
        // does.
        return renderer == null ? null : renderer.nameColor(stack, time());
    }

    /**
     * Returns time in ticks: game time plus the partial tick when a level is loaded, otherwise
     * wall-clock milliseconds divided by 50, which also advances 20 per second, so 1000 ms gives
     * 20.0.
     */
    static double time() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null
                ? Util.getMillis() / 50.0
                : (double) minecraft.level.getGameTime() + minecraft.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
