// Stand-in for the game's FriendlyByteBuf, over a Netty buffer. Its ints are fixed width, not the game's varints.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.Identifier;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }
    public int readVarInt() { return this.source.readInt(); }
    public FriendlyByteBuf writeVarInt(int value) { this.source.writeInt(value); return this; }
    public boolean readBoolean() { return this.source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean value) { this.source.writeBoolean(value); return this; }
    /**
     * No length cap here, while the game's readUtf rejects strings over 32767 characters.
     */
    public String readUtf() { return this.source.readCharSequence(readVarInt(), StandardCharsets.UTF_8).toString(); }
    public Identifier readIdentifier() { return Identifier.tryParse(readUtf()); }
    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }

    /**
     * Any length is written here, while the game's writeUtf throws above 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        this.source.writeInt(bytes.length).writeBytes(bytes);
        return this;
    }

    public <T> List<T> readList(StreamDecoder<FriendlyByteBuf, T> reader) {
        List<T> list = new ArrayList<>();
        for (int i = readVarInt(); i > 0; i--) list.add(reader.decode(this));
        return list;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        values.forEach(value -> writer.encode(this, value));
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<FriendlyByteBuf, K> keys, StreamDecoder<FriendlyByteBuf, V> values) {
        int size = readVarInt();
        M map = factory.apply(size);
        for (int i = 0; i < size; i++) map.put(keys.decode(this), values.decode(this));
        return map;
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<FriendlyByteBuf, K> keys, StreamEncoder<FriendlyByteBuf, V> values) {
        writeVarInt(map.size());
        map.forEach((key, value) -> { keys.encode(this, key); values.encode(this, value); });
    }
}
