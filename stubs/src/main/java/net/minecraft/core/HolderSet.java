// Stand-in for Minecraft's HolderSet: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public class HolderSet<T> implements Iterable<Holder<T>> {
    protected final List<Holder<T>> contents = new ArrayList<>();

    @SafeVarargs
    public static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        HolderSet<T> set = new HolderSet<>();
        set.contents.addAll(List.of(holders));
        return set;
    }

    @Override
    public Iterator<Holder<T>> iterator() { return contents.iterator(); }

    /** The holders under one tag of a registry. */
    public static class Named<T> extends HolderSet<T> {
        private final TagKey<T> key;

        public Named(TagKey<T> key) { this.key = key; }

    }
}
