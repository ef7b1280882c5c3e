// Stand-in for DataFixerUpper's MapCodec: a codec for fields of a map; here only built.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>();
    }
}
