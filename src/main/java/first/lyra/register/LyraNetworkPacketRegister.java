/*
 * Registers two server-to-client payloads, batched particles and camera shake, when NeoForge fires
 * RegisterPayloadHandlersEvent for the "lyra" subscriber. Both client handlers run on the main
 * thread, because executesOn(MAIN) is set on the registrar that both registrations start from.
 */
package first.lyra.register;

import first.lyra.common.network.BatchedParticlesPayload;
import first.lyra.common.network.CameraShakePayload;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lyra")
public class LyraNetworkPacketRegister {
    @SubscribeEvent
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("lyra").executesOn(HandlerThread.MAIN);

        // versioned returns a new registrar, so version "2" applies only to the particles payload
        // registered through this chain.
        registrar.versioned("2")
                .playToClient(
                        BatchedParticlesPayload.TYPE,
                        BatchedParticlesPayload.STREAM_CODEC,
                        (payload, context) -> BatchedParticlesPayload.handleClient(payload, context)
                );

        // Uses the original registrar without the "2" version, so camera shake is registered under
        // the registrar's default version.
        registrar.playToClient(
                CameraShakePayload.TYPE,
                CameraShakePayload.STREAM_CODEC,
                (payload, context) -> CameraShakePayload.handleClient(payload, context)
        );
    }
}
