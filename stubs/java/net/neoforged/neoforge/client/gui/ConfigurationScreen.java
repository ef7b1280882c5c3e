// Stand-in for the loader's generic config screen: only what it is opened for.
package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

public class ConfigurationScreen {
    public final ModContainer container;

    public ConfigurationScreen(ModContainer container, Object parent) {
        this.container = container;
    }
}
