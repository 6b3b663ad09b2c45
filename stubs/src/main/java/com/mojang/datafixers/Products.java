// Stand-in for DataFixerUpper's Products: only the members this mod calls.
// The grouped fields of a record codec.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function10;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.MapCodec;

public final class Products {
    private Products() {
    }

    /** Ten fields of a record O; apply names the constructor that builds O from them. */
    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance,
                Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> constructor) {
            return new RecordCodecBuilder<>(new MapCodec<>(null, null), o -> o);
        }
    }
}
