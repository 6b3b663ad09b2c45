// Stand-in for DataFixerUpper's Codec: only the members this mod calls.
// The stand-in reads no data packs, so codecs only describe their fields; nothing is encoded or
// decoded through them.
package com.mojang.serialization;

import java.util.Optional;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() { };
    Codec<Integer> INT = new Codec<>() { };
    Codec<String> STRING = new Codec<>() { };

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() { };
    }

    /** xmap: a codec of S made from this one and conversions both ways. */
    default <S> Codec<S> xmap(java.util.function.Function<? super A, ? extends S> to,
            java.util.function.Function<? super S, ? extends A> from) {
        return new Codec<>() { };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>(name, null);
    }
}
