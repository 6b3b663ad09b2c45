// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members this mod calls.
// A record field with its getter; groups of them describe a record codec.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        builder.apply(new Instance<>());
        // The builder's result is dropped and an empty MapCodec returned; DataFixerUpper builds
        // the codec from the grouped fields.
        return new MapCodec<>(null, null);
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Products.P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10) {
            return new Products.P10<>();
        }
    }
}
