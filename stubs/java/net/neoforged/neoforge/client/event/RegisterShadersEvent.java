// Stand-in for the loader's shader registration event: hands each loaded shader to its consumer
// and keeps the list.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    public final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // Called at once here, while the game calls it only after every shader has loaded.
        onLoaded.accept(shader);
    }
}
