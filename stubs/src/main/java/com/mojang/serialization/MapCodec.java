// Stand-in for DataFixerUpper's MapCodec: only the members this mod calls.
// A named field (or a record's fields) of a codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<?> elementCodec;

    public MapCodec(String name, Codec<?> elementCodec) {
        this.name = name;
        this.elementCodec = elementCodec;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** flatXmap: the same field, mapped both ways through checked conversions. */
    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        return new MapCodec<>(name, elementCodec);
    }

    public Codec<A> codec() {
        return new Codec<>() { };
    }
}
