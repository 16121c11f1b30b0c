// Stand-in for Minecraft's ByteBufCodecs: length-prefixed strings, booleans, lists and maps on a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {}

    /**
     * The writer only bounds the encoded bytes; the reader also refuses a string of more than maxLength
     * characters, so an over-long string fails when it is read.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> {
            int bytes = ByteBufUtil.utf8Bytes(value);
            // Failures throw IllegalArgumentException here; the game's string codec throws netty's
            // EncoderException and DecoderException.
            if (bytes > maxLength * 3) throw new IllegalArgumentException("String too big (" + bytes + " bytes, max " + maxLength * 3 + ")");
            writeVarInt(buffer, bytes);
            buffer.writeCharSequence(value, StandardCharsets.UTF_8);
        }, buffer -> {
            int bytes = readVarInt(buffer);
            if (bytes < 0 || bytes > maxLength * 3 || bytes > buffer.readableBytes()) {
                throw new IllegalArgumentException("Bad encoded string length " + bytes);
            }
            String value = buffer.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new IllegalArgumentException("The received string length is longer than maximum allowed ("
                        + value.length() + " > " + maxLength + ")");
            }
            return value;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buffer, values) -> {
            writeVarInt(buffer, values.size());
            values.forEach(value -> codec.encode(buffer, value));
        }, buffer -> {
            int size = readVarInt(buffer);
            List<V> values = new ArrayList<>();
            for (int i = 0; i < size; i++) values.add(codec.decode(buffer));
            return values;
        });
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buffer, map) -> {
            writeVarInt(buffer, map.size());
            map.forEach((key, value) -> {
                keyCodec.encode(buffer, key);
                valueCodec.encode(buffer, value);
            });
        }, buffer -> {
            int size = readVarInt(buffer);
            M map = factory.apply(size);
            for (int i = 0; i < size; i++) map.put(keyCodec.decode(buffer), valueCodec.decode(buffer));
            return map;
        });
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
