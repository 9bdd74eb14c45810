// Stand-in for Fabric API's ServerPlayNetworking; the stand-in world has one client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playC2S().receiver(type, (payload, context) -> handler.receive((T) payload, (Context) context));
    }

    /**
     * The player argument is ignored here and the payload always reaches the one local client,
     * unlike Fabric, which sends to that player's connection.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.playS2C().send(payload, new ClientPlayNetworking.Context(Minecraft.getInstance()));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }
    public record Context(ServerPlayer player, MinecraftServer server) {}
}
