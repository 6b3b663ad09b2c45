/*
 * Five star-mark colours, each with a storage and texture id, display text, and a 24-bit RGB value
 * that is split into 0–1 float channels. Unlocks are kept in an int bitmask with one bit per
 * ordinal. unlock sets a colour's bit plus its neighbours' bits, and cycle and indexOf step
 * through the same ordinal order, so reordering the constants changes what saved masks mean.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.resources.ResourceLocation;

/**
 * 五种星标颜色；{@code id} 同时用于存档与贴图资源路径。
 */
public enum StarMarkType {
    IMAI("imai", "Imai", "薄荷青", 0x5FE8D5),
    ACRUX("acrux", "Acrux", "樱粉", 0xFFB4CE),
    MIMOSA("mimosa", "Mimosa", "柠檬黄", 0xF5E36B),
    GINAN("ginan", "Ginan", "薰衣草紫", 0xC0A8FF),
    GACRUX("gacrux", "Gacrux", "冰蓝", 0x9FDDFF);

    /** 缓存一次 values() 快照，避免 cycle / byId 反复拷贝数组。 */
    private static final StarMarkType[] VALUES = values();

    private final String id;
    private final String starName;
    private final String colorName;
    private final int rgb;

    StarMarkType(String id, String starName, String colorName, int rgb) {
        this.id = id;
        this.starName = starName;
        this.colorName = colorName;
        // Keeps only the low 24 bits, so the channel getters never see a fourth byte.
        this.rgb = rgb & 0xFFFFFF;
    }

    public String id() {
        return id;
    }

    public String starName() {
        return starName;
    }

    public String colorName() {
        return colorName;
    }

    public int rgb() {
        return rgb;
    }

    public String displayName() {
        return "★" + starName + ' ' + colorName;
    }

    /**
     * Each channel shifts its byte down and divides by 255: a byte of 0xFF gives 1.0, and a byte
     * of 0 gives 0.0.
     */
    public float red() {
        return ((rgb >> 16) & 0xFF) / 255f;
    }

    public float green() {
        return ((rgb >> 8) & 0xFF) / 255f;
    }

    public float blue() {
        return (rgb & 0xFF) / 255f;
    }

    public ResourceLocation decalTexture() {
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                "textures/effect/star_mark/" + id + ".png");
    }

    public ResourceLocation headTexture() {
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                "textures/effect/star_mark/head/" + id + ".png");
    }

    /**
     * Neighbours are by ordinal only, with no wrap: IMAI and GACRUX are not adjacent, and null is
     * never adjacent.
     */
    public boolean isAdjacentTo(StarMarkType other) {
        return other != null && Math.abs(ordinal() - other.ordinal()) == 1;
    }

    public boolean isUnlockedIn(int mask) {
        return (mask & (1 << ordinal())) != 0;
    }

    public int initialUnlockMask() {
        return unlock(0, this);
    }

    /**
     * 在给定的解锁掩码上标记指定类型为已解锁，且相邻色也一并解锁。
     * 返回新的掩码，调用方需要保存。
     */
    public static int unlock(int mask, StarMarkType type) {
        // Example: MIMOSA (ordinal 2) on mask 0 sets bits 1, 2 and 3, giving 14. IMAI gives 3
        // because the lower-neighbour step is skipped.
        int ord = type.ordinal();
        int next = mask | (1 << ord);
        if (ord > 0) {
            next |= (1 << (ord - 1));
        }
        if (ord + 1 < VALUES.length) {
            next |= (1 << (ord + 1));
        }
        return next;
    }

    public static StarMarkType byId(String id) {
        if (id != null) {
            for (StarMarkType mark : VALUES) {
                if (mark.id.equals(id)) {
                    return mark;
                }
            }
        }
        // Null or unknown ids fall back to IMAI instead of failing.
        return IMAI;
    }

    /** 按色谱顺序循环取下一颜色，正负偏移均可（薄荷青→樱粉→…→冰蓝→薄荷青）。 */
    public static StarMarkType cycle(int currentIndex, int delta) {
        int size = VALUES.length;
        // Adding size before the second modulo keeps negative sums in range: index 0 with delta -1
        // gives 4, which is GACRUX.
        int next = ((currentIndex + delta) % size + size) % size;
        return VALUES[next];
    }

    public static int indexOf(StarMarkType type) {
        return type == null ? 0 : type.ordinal();
    }

    public static int count() {
        return VALUES.length;
    }
}
