// Stand-in for Fabric API's PayloadTypeRegistry: each direction's codecs and receivers. A payload sent is
// encoded and decoded again, as over the wire, then received.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry(), S2C = new PayloadTypeRegistry();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super FriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, BiConsumer<Object, Object>> receivers = new HashMap<>();

    public static PayloadTypeRegistry playC2S() { return C2S; }
    public static PayloadTypeRegistry playS2C() { return S2C; }

    /**
     * Registering a type twice silently keeps the newer codec here, whereas Fabric's registry
     * throws on a duplicate type.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec) {
        this.codecs.put(type, codec);
    }

    // The stand-in's own, for the networking classes.
    public void receiver(CustomPacketPayload.Type<?> type, BiConsumer<Object, Object> receiver) { this.receivers.put(type, receiver); }

    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload, Object context) {
        var codec = (StreamCodec<FriendlyByteBuf, Object>) Objects.requireNonNull(this.codecs.get(payload.type()), "unregistered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        this.receivers.get(payload.type()).accept(codec.decode(buf), context);
    }
}
