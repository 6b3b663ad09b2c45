package com.caldanor.jujutsukaisenzone.technique.se;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * 单个 SE 效果定义。
 *
 * @param seId         唯一 id。
 * @param cursedObject 样本道具。
 * @param trigger      触发效果。
 * @param mutexGroup   互斥组 id；空串 = 不参与互斥。
 * @param quality      排位 / 互斥比较值。<b>必须 ≥ 1</b>。
 * @param scope        作用域。
 * @param catalogTags  目录标签 {@link SeCatalogTag}（至少一枚）。
 */
public record SeEffectDef(
        String seId,
        Supplier<? extends Item> cursedObject,
        SeTrigger trigger,
        String mutexGroup,
        int quality,
        SeScope scope,
        Set<SeCatalogTag> catalogTags) {

    /**
     * 校验构造器：拒绝非法参数，{@code mutexGroup} 为 {@code null} 时规范为空串，{@link #catalogTags} 复制为只读集合。
     */
    public SeEffectDef {
        if (seId == null || seId.isBlank()) {
            // Validated first; later error messages append seId.
            throw new IllegalArgumentException("seId");
        }
        if (cursedObject == null) {
            throw new IllegalArgumentException("cursedObject");
        }
        if (trigger == null) {
            throw new IllegalArgumentException("trigger");
        }
        // Null is stored as the empty string, which the record docs define as no mutex group.
        mutexGroup = mutexGroup == null ? "" : mutexGroup;
        if (quality < 1) {
            // 最低排位为 1（0 质量的 SE 等于免费强度）
            throw new IllegalArgumentException("quality 必须 >= 1（0 质量的 SE 等于免费强度）：" + seId);
        }
        if (scope == null) {
            throw new IllegalArgumentException("scope：" + seId);
        }
        if (catalogTags == null || catalogTags.isEmpty()) {
            throw new IllegalArgumentException("catalogTags 不能为空：" + seId);
        }
        // The emptiness check must stay before this: EnumSet.copyOf throws on an empty collection
        // that is not an EnumSet. The copy also detaches from the caller's set.
        catalogTags = Collections.unmodifiableSet(EnumSet.copyOf(catalogTags));
    }

    /**
     * 构造捷径：以注册项作样本道具，标签以可变参数给出（至少一枚）。
     */
    public static SeEffectDef of(String seId, RegistryObject<? extends Item> item, SeTrigger trigger,
                                 String mutexGroup, int quality, SeScope scope, SeCatalogTag... catalogTags) {
        // Checked here because EnumSet.of needs a first element; catalogTags[0] would fail on an
        // empty array.
        Objects.requireNonNull(catalogTags, "catalogTags");
        if (catalogTags.length == 0) {
            throw new IllegalArgumentException("catalogTags 不能为空：" + seId);
        }
        // Split into first plus rest to fit EnumSet.of(E, E...); duplicate tags collapse into one.
        return new SeEffectDef(seId, item, trigger, mutexGroup, quality, scope,
                EnumSet.of(catalogTags[0], Arrays.copyOfRange(catalogTags, 1, catalogTags.length)));
    }

    /** 样本道具（{@link #cursedObject} 的物品形态）。 */
    public Item item() {
        // Resolves the supplier on every call; for a RegistryObject this requires registration to
        // have completed.
        return cursedObject.get();
    }

    /**
     * 筛选过滤，语义委托 {@link SeCatalogTag#matchesFilter}。
     * {@code selected} 空 → 全通过。
     */
    public boolean matchesCatalogFilter(Set<SeCatalogTag> selected) {
        return SeCatalogTag.matchesFilter(catalogTags, selected);
    }
}
