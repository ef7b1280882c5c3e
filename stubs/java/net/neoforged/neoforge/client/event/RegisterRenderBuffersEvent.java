// Stand-in for the loader's render buffer registration event: adds a fixed buffer per render type
// to the map the host builds its RenderBuffers from.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.SequencedMap;

import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderBuffersEvent extends Event implements IModBusEvent {
    private final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;

    public RegisterRenderBuffersEvent(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
        this.fixedBuffers = fixedBuffers;
    }

    public void registerRenderBuffer(RenderType renderType) {
        fixedBuffers.put(renderType, new ByteBufferBuilder(renderType.bufferSize()));
    }
}
