/*
 * After getHoverName returns, recolours the name of a stack that carries a RARITY component. The
 * colour comes from RarityTextRenderers.nameColor for that id and stack.
 */
package first.lyra.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import first.lyra.client.tooltip.RarityTextRenderers;
import first.lyra.register.LyraDataComponentRegister;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackMixin {
	@Inject(method = "getHoverName", at = @At("RETURN"), cancellable = true)
	private void applyRarityColor(CallbackInfoReturnable<Component> cir) {
		// Off the render thread, for example while the server builds a name, the name is returned
		// unchanged.
		if (!RenderSystem.isOnRenderThread()) return;
		ItemStack stack = (ItemStack) (Object) this;
		ResourceLocation id = stack.get(LyraDataComponentRegister.RARITY);
		if (id != null) {
			TextColor color = RarityTextRenderers.nameColor(id, stack);
			// A null colour leaves the name untouched.
			if (color != null) {
				Component name = cir.getReturnValue();
				// The colour goes on a copy, so the returned component is not mutated. The copy
				// keeps every other part of the style and replaces only the colour.
				cir.setReturnValue(name.copy().setStyle(name.getStyle().withColor(color)));
			}

		}
	}
}
