// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's MapCodec from six fields (the
// only arity this mod builds).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    void encode(O value, JsonObject map) {
        field.encode(getter.apply(value), map);
    }

    F decode(JsonObject map) {
        return field.decode(map);
    }

    public static final class Instance<O> {
        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
    }

    public interface Function6<F1, F2, F3, F4, F5, F6, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6);
    }

    public record P6<O, F1, F2, F3, F4, F5, F6>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
        public MapCodec<O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> constructor) {
            return new MapCodec<>() {
                public void encode(O value, JsonObject map) {
                    f1.encode(value, map);
                    f2.encode(value, map);
                    f3.encode(value, map);
                    f4.encode(value, map);
                    f5.encode(value, map);
                    f6.encode(value, map);
                }

                public O decode(JsonObject map) {
                    return constructor.apply(f1.decode(map), f2.decode(map), f3.decode(map), f4.decode(map), f5.decode(map), f6.decode(map));
                }
            };
        }
    }
}
