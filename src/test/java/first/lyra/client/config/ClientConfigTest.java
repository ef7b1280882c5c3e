/*
 * Checks that the mod registered ClientConfig.Spec as its first client config, and that its screen
 * factory builds a configuration screen bound to the same container.
 */
package first.lyra.client.config;

import static org.junit.jupiter.api.Assertions.*;

import host.Client;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class ClientConfigTest {
    // The constructor registers ClientConfig and a factory making its screen for the container.
    @Test
    void constructorRegistersConfigAndScreenFactory() {
        assertEquals(new ModConfig(ModConfig.Type.CLIENT, ClientConfig.Spec), Client.container.getConfigs().getFirst());
        Object screen = Client.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(Client.container, "parent");
        // assertInstanceOf returns the cast screen, so its container can be compared by identity.
        assertSame(Client.container, assertInstanceOf(ConfigurationScreen.class, screen).container);
    }
}
