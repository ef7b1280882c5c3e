// Stand-in for DataFixerUpper's MapCodec: encodes a value into fields of a JSON object and back.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject map);

    public abstract A decode(JsonObject map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
