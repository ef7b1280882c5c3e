/*
 * Wraps the map and flatMap calls inside NeoForge's gatherTooltipComponentsFromElements. For a
 * stack that carries a RARITY data component, the lines built from the item's name element are
 * replaced by RarityTextTooltip. Both wrappers find the name element through lyra$findTitle. They
 * then pass the original call a mapper that runs the vanilla mapper first and swaps the result
 * only for that element. The map wrapper replaces one line, and the flatMap wrapper replaces every
 * line the name element expands into.
 */
package first.lyra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.datafixers.util.Either;

import first.lyra.client.tooltip.RarityTextTooltip;
import first.lyra.register.LyraDataComponentRegister;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientHooks.class, remap = false)
public class ClientHooksMixin {
	@WrapOperation(
		method = "gatherTooltipComponentsFromElements",
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/stream/Stream;map(Ljava/util/function/Function;)Ljava/util/stream/Stream;"
		)
	)
	private static Stream<ClientTooltipComponent> renderName(
		Stream<Either<FormattedText, TooltipComponent>> stream,
		Function<Either<FormattedText, TooltipComponent>, ClientTooltipComponent> mapper,
		Operation<Stream<ClientTooltipComponent>> original,
		@Local(name = "event") RenderTooltipEvent.GatherComponents event
	) {
		ItemStack stack = event.getItemStack();
		var id = stack.get(LyraDataComponentRegister.RARITY);
		// A null title means the stack has no rarity or the first element is not the name. In that
		// case the vanilla mapper passes through untouched.
		Either<FormattedText, TooltipComponent> title = lyra$findTitle(event, id);
		if (title != null) {
			// The old mapper is copied into its own local because mapper is reassigned, and the
			// lambda can only capture an effectively final variable.
			Function<Either<FormattedText, TooltipComponent>, ClientTooltipComponent> vanilla = mapper;
			mapper = element -> {
				ClientTooltipComponent line = vanilla.apply(element);
				// Identity comparison matches only the exact list element found as the title, so
				// another line with the same text keeps its normal renderer.
				return element == title ? lyra$withRenderer(line, stack, id) : line;
			};
		}
		return original.call(stream, mapper);
	}

	@WrapOperation(
		method = "gatherTooltipComponentsFromElements",
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/stream/Stream;flatMap(Ljava/util/function/Function;)Ljava/util/stream/Stream;"
		)
	)
	private static Stream<ClientTooltipComponent> renderWrappedName(
		Stream<Either<FormattedText, TooltipComponent>> stream,
		Function<Either<FormattedText, TooltipComponent>, Stream<ClientTooltipComponent>> mapper,
		Operation<Stream<ClientTooltipComponent>> original,
		@Local(name = "event") RenderTooltipEvent.GatherComponents event
	) {
		ItemStack stack = event.getItemStack();
		var id = stack.get(LyraDataComponentRegister.RARITY);
		Either<FormattedText, TooltipComponent> title = lyra$findTitle(event, id);
		if (title != null) {
			Function<Either<FormattedText, TooltipComponent>, Stream<ClientTooltipComponent>> vanilla = mapper;
			mapper = element -> {
				Stream<ClientTooltipComponent> lines = vanilla.apply(element);
				// Every line produced from the title element gets the rarity renderer. For
				// example, a long name wrapped onto two lines yields two RarityTextTooltip lines.
				return element == title ? lines.map(line -> lyra$withRenderer(line, stack, id)) : lines;
			};
		}
		return original.call(stream, mapper);
	}

	@Unique
	@Nullable
	private static Either<FormattedText, TooltipComponent> lyra$findTitle(
		RenderTooltipEvent.GatherComponents event,
		@Nullable ResourceLocation id
	) {
		List<Either<FormattedText, TooltipComponent>> items = event.getTooltipElements();
		// A missing rarity id or an empty element list yields null.
		if (id != null && !items.isEmpty()) {
			Either<FormattedText, TooltipComponent> firstItem = items.getFirst();
			// Only the first element is checked. It must be text, not a TooltipComponent, and its
			// plain string must equal the stack's hover name. getString drops styling, so a name
			// recoloured by ItemStackMixin still matches.
			if (firstItem.left().filter(component -> component.getString().equals(event.getItemStack().getHoverName().getString())).isPresent()) {
				return firstItem;
			}
		}
		return null;
	}

	@Unique
	private static ClientTooltipComponent lyra$withRenderer(
		ClientTooltipComponent line,
		ItemStack stack,
		ResourceLocation id
	) {
		// Only plain text lines are rebuilt, using the private text the accessor exposes. Any
		// other component type is returned unchanged.
		return line instanceof ClientTextTooltipAccessor text
			? new RarityTextTooltip(text.lyra$getText(), stack, id)
			: line;
	}
}
