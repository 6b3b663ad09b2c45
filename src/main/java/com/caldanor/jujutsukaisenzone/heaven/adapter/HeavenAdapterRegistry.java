/*
 * Holds HeavenAdapter instances by id in registration order; HeavenBalance.bootstrap clears it and
 * then registers into it.
 */
package com.caldanor.jujutsukaisenzone.heaven.adapter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class HeavenAdapterRegistry {
    private static final Map<String, HeavenAdapter> BY_ID = new LinkedHashMap<>();

    private HeavenAdapterRegistry() {}

    public static void bootstrap() {
        BY_ID.clear();
    }

    public static void register(HeavenAdapter adapter) {
        // A null adapter, or a null or blank id, is rejected before the map is touched.
        if (adapter == null || adapter.id() == null || adapter.id().isBlank()) {
            throw new IllegalArgumentException("HeavenAdapter 缺少 id");
        }
        if (BY_ID.put(adapter.id(), adapter) != null) {
            throw new IllegalStateException("重复注册天道适配器：" + adapter.id());
        }
    }

    public static Optional<HeavenAdapter> find(String id) {
        return id == null || id.isBlank() ? Optional.empty() : Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * A read-only view, so adapters registered later still appear, in registration order.
     */
    public static Collection<HeavenAdapter> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
