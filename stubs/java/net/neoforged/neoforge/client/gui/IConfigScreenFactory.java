// Stand-in for the loader's config screen factory extension point. The stand-in game has no
// screen classes, so screens are plain objects.
package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory {
    Object createScreen(ModContainer container, Object parent);
}
