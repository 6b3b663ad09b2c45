// Stand-in for net.minecraft.util.ExtraCodecs: only the members this mod calls.
package net.minecraft.util;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public class ExtraCodecs {
    /**
     * validate: the stand-in's codecs decode and encode nothing (no data packs are read), so there
     * is no value for the checker to see and the codec comes back as it is.
     */
    public static <T> MapCodec<T> m_285994_(MapCodec<T> codec, Function<T, DataResult<T>> checker) {
        return codec;
    }
}
