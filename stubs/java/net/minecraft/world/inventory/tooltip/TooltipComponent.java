// Stand-in for the game's TooltipComponent: a non-text tooltip element.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
