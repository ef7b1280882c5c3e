// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's MapCodec from six fields (the
// only arity this mod builds); the types alone tie each field to the constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>();
        }
    }

    public interface Function6<F1, F2, F3, F4, F5, F6, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6);
    }

    public static final class P6<O, F1, F2, F3, F4, F5, F6> {
        public MapCodec<O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> constructor) {
            return new MapCodec<>();
        }
    }
}
