// Stand-in for DataFixerUpper's Codec: only what codecs are built with; nothing here encodes.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {};
    Codec<Float> FLOAT = new Codec<>() {};
    Codec<String> STRING = new Codec<>() {};

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return new Codec<>() {};
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }
}
