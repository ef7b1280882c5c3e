// Stand-in for the game's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, value) -> encode(buf, from.apply(value)), buf -> to.apply(decode(buf)));
    }

    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    // Fields are written in argument order and read back in the same order.
    private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... parts) {
        return of((buf, value) -> {
            for (int i = 0; i < parts.length; i += 2) ((StreamCodec) parts[i]).encode(buf, ((Function) parts[i + 1]).apply(value));
        }, buf -> {
            Object[] values = new Object[parts.length / 2];
            for (int i = 0; i < values.length; i++) values[i] = ((StreamCodec) parts[2 * i]).decode(buf);
            return make.apply(values);
        });
    }

    // Only two, three, four and six fields here; the game's also has one- and five-field
    // overloads.
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                     StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> make) {
        return fields(v -> make.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                         StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                         StreamCodec<? super B, T3> c3, Function<C, T3> g3, F3<T1, T2, T3, C> make) {
        return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, g1, c2, g2, c3, g3);
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                             StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                             StreamCodec<? super B, T3> c3, Function<C, T3> g3,
                                                             StreamCodec<? super B, T4> c4, Function<C, T4> g4, F4<T1, T2, T3, T4, C> make) {
        return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                                     StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                                     StreamCodec<? super B, T3> c3, Function<C, T3> g3,
                                                                     StreamCodec<? super B, T4> c4, Function<C, T4> g4,
                                                                     StreamCodec<? super B, T5> c5, Function<C, T5> g5,
                                                                     StreamCodec<? super B, T6> c6, Function<C, T6> g6, F6<T1, T2, T3, T4, T5, T6, C> make) {
        return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6);
    }

    interface F3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    interface F4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    interface F6<A, B, C, D, E, F, R> {
        R apply(A a, B b, C c, D d, E e, F f);
    }
}
