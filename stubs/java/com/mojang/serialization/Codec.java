// Stand-in for DataFixerUpper's Codec: encodes a value to JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            public void encode(A value, JsonObject map) {
                map.add(name, Codec.this.encode(value));
            }

            public A decode(JsonObject map) {
                return Codec.this.decode(map.get(name));
            }
        };
    }
}
