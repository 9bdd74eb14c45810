// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playS2C().receiver(type, (payload, context) -> handler.receive((T) payload, (Context) context));
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        PayloadTypeRegistry.playC2S().send(payload, new ServerPlayNetworking.Context(mc.player, mc.getSingleplayerServer()));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }
    /**
     * This Context carries only the client, unlike Fabric's, which also gives the player and a
     * response sender.
     */
    public record Context(Minecraft client) {}
}
