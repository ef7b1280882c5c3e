/*
 * Tests the tooltip lines and rarity styling seen on the client. lines posts an ItemTooltipEvent
 * that starts with a single "name" line and returns the text afterwards, so registered
 * TooltipProviders and the summoner-weapon line can be checked in order. drawn runs NeoForge's
 * tooltip gathering with a Font that only records each draw colour, which shows whether a line was
 * drawn as the rarity-coloured title. Rarity is the RARITY data component set by stack; the tests
 * cover a fixed colour, a colour that changes with ticks, unknown rarities and reading the hover
 * name off the render thread.
 */
package first.lyra.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.datafixers.util.Either;

import first.lyra.Lyra;
import first.lyra.api.LyraAPI;
import first.lyra.common.dataComponent.LyraRarity;
import first.lyra.common.item.SummonerWeaponItem;
import first.lyra.common.minion.MinionSlotType;
import first.lyra.register.LyraDataComponentRegister;
import host.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class TooltipTest {
    private static List<String> lines(ItemStack stack, Player player) {
        // The starting list is copied into an ArrayList so listeners can append lines to it.
        var event = NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, new ArrayList<>(List.of(Component.literal("name")))));
        return event.getToolTip().stream().map(Component::getString).toList();
    }

    // The colour each gathered line is drawn with (-1: plain text).
    private static List<Integer> drawn(ItemStack stack, int maxWidth, Component... elements) {
        List<Either<FormattedText, TooltipComponent>> list = new ArrayList<>();
        // Each element goes in as the text side of the Either, as a plain tooltip line rather than
        // a TooltipComponent.
        for (Component element : elements) list.add(Either.left(element));
        List<Integer> colours = new ArrayList<>();
        // Records the colour of each draw call and reports no advance; the other arguments are
        // ignored.
        Font font = new Font() {
            @Override
            public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                                   MultiBufferSource buffers, DisplayMode mode, int background, int light) {
                colours.add(color);
                return (int) x;
            }
        };
        // Lines are rendered at the origin with null buffers, which this Font never touches.
        ClientHooks.gatherTooltipComponentsFromElements(stack, list, maxWidth).forEach(line -> line.renderText(font, 0, 0, new Matrix4f(), null));
        return colours;
    }

    /**
     * A fresh item whose RARITY component names lyra:<rarity>, registered or not.
     */
    private static ItemStack stack(String rarity) {
        ItemStack stack = new ItemStack(new Item(new Item.Properties()));
        stack.set(LyraDataComponentRegister.RARITY, Lyra.rl(rarity));
        return stack;
    }

    // Providers' lines in priority order, equal priorities in order; summoner line only with a player.
    @Test
    void providersInPriorityOrderAndSummonerLine() {
        ItemStack stack = new ItemStack(new Item(new Item.Properties()));
        // Priority is the first character as a digit: "5b" gives 5, "1a" gives 1, "5c" gives 5.
        // Each provider answers only for this stack, so it adds nothing to stacks in other tests.
        for (String line : List.of("5b", "1a", "5c"))
            LyraAPI.tooltip(new TooltipProvider(line.charAt(0) - '0', (s, p) -> s == stack ? List.of(Component.literal(line)) : List.of()));
        // Expected order: the name line stays first, then 1a by lowest priority, then 5b before 5c
        // since equal priorities keep registration order.
        assertEquals(List.of("name", "1a", "5b", "5c"), lines(stack, null));
        ItemStack weapon = new ItemStack(new SummonerWeaponItem<>(new Item.Properties(), MinionSlotType.Sentry));
        // Overrides the summoner line's translation with "%s %s" so the line shows its two
        // arguments directly; the finally block restores or removes it for other tests.
        String key = "tooltip.lyra.summoner_weapon", old = MutableComponent.LANGUAGE.put(key, "%s %s");
        try {
            // The slot type appears as its raw key because no translation is set for it.
            assertEquals(List.of("name", "minion_slot_type.lyra.sentry 1"), lines(weapon, Client.minecraft.player));
            // With no player the summoner line is left out.
            assertEquals(List.of("name"), lines(weapon, null));
        } finally {
            if (old == null) MutableComponent.LANGUAGE.remove(key);
            else MutableComponent.LANGUAGE.put(key, old);
        }
    }

    // Rarity colours the hover name (fixed; rainbow by time) and draws the title (map and flatMap paths).
    @Test
    void rarityColoursNameAndDrawsTitle() {
        // An item without a rarity has no name colour.
        assertNull(new ItemStack(new Item(new Item.Properties())).getHoverName().getStyle().getColor());
        ItemStack blue = stack("blue");
        assertEquals(TextColor.fromRgb(0x9696FF), blue.getHoverName().getStyle().getColor());
        // Both widths must give the same result: title drawn as 0xFF9696FF, the rarity colour with
        // full alpha, and the "x" line plain.
        for (int width : new int[] {0, 200})
            assertEquals(List.of(0xFF9696FF, -1), drawn(blue, width, blue.getHoverName(), Component.literal("x")));
        ItemStack rainbow = stack("rainbow");
        TextColor before = rainbow.getHoverName().getStyle().getColor();
        Client.tick();
        // The rainbow colour must differ after one client tick.
        assertNotEquals(before, rainbow.getHoverName().getStyle().getColor());
    }

    // Rule: unregistered rarities throw or stay plain; only the first line matching the name is the title; render thread only.
    @Test
    void unregisteredRaritiesAndTitleMatching() throws InterruptedException {
        // Registering a renderer for a rarity that was never registered is rejected.
        assertThrows(IllegalArgumentException.class, () -> LyraAPI.rarityRenderer(new LyraRarity(), 0xFF000000));
        assertThrows(IllegalStateException.class, () -> RarityTextRenderers.get(Lyra.rl("nope")));
        // A stack naming an unknown rarity does not throw; its name is simply left uncoloured.
        assertNull(stack("nope").getHoverName().getStyle().getColor());
        ItemStack blue = stack("blue");
        Component name = blue.getHoverName();
        // The name is not the first line here, so neither line becomes the title.
        assertEquals(List.of(-1, -1), drawn(blue, 0, Component.literal("x"), name));
        // When the name appears twice, only the first match is drawn in the title colour.
        assertEquals(List.of(0xFF9696FF, -1), drawn(blue, 0, name, name));
        // Starts non-null, so a null afterwards shows the other thread ran and read no colour.
        var colour = new AtomicReference<TextColor>(TextColor.fromRgb(0));
        Thread thread = new Thread(() -> colour.set(blue.getHoverName().getStyle().getColor()));
        thread.start();
        // join also makes the thread's write visible to this thread.
        thread.join();
        assertNull(colour.get());
    }
}
