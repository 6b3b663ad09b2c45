package com.caldanor.jujutsukaisenzone.technique.shikigami;

import net.minecraft.network.chat.Component;

/**
 * <p>统一的式神能力条目：触发方式、键位、槽位、能耗、冷却与效果都装在同一条目中。</p>
 *
 * @param abilityId        能力唯一标识；用于独立冷却
 * @param shikigamiSlotId  归属的式神槽位；用于"式神必须在场"判定 + 共享冷却
 * @param castMode         触发来源策略
 * @param modifierMask     主动放触发键位（0 = 不接受主动放）
 * @param displayName      显示名称
 * @param cursedEnergyCost 能耗（两种触发方式都走同一份扣费）
 * @param cooldownTicks    当 castMode == AUTO 时使用 {@code abilityId} 独立冷却；
 *                         其余情况使用 {@code shikigamiSlotId} 共享冷却
 * @param autoPriority     自动招排序用，越高越优先
 * @param effect           实际效果执行器
 */
public record ShikigamiAbility(
        String abilityId,
        String shikigamiSlotId,
        ShikigamiCastMode castMode,
        int modifierMask,
        Component displayName,
        int cursedEnergyCost,
        int cooldownTicks,
        int autoPriority,
        ShikigamiAbilityEffect effect
) {
    /** 修饰键位：Shift */
    public static final int MOD_SHIFT = 1;
    /** 修饰键位：Ctrl */
    public static final int MOD_CTRL = 1 << 1;
    /** 修饰键位：Alt */
    public static final int MOD_ALT = 1 << 2;

    /**
     * Bits can be combined, e.g. MOD_SHIFT | MOD_CTRL = 3. Lookup compares the whole mask, so an
     * ability with mask 3 never answers a plain Shift (1) press.
     */
    public ShikigamiAbility {
        if (abilityId == null || abilityId.isBlank())
            throw new IllegalArgumentException("abilityId 不能为空");
        if (shikigamiSlotId == null || shikigamiSlotId.isBlank())
            throw new IllegalArgumentException("shikigamiSlotId 不能为空：" + abilityId);
        if (castMode == null)
            throw new IllegalArgumentException("castMode 不能为空：" + abilityId);
        // A mask is required exactly when players may cast the ability. Otherwise a
        // player-castable ability could never be found, or an auto-only ability would carry a key
        // it can never use.
        if (castMode.allowsPlayer() && modifierMask == 0)
            throw new IllegalArgumentException("主动招必须指定修饰键：" + abilityId);
        if (!castMode.allowsPlayer() && modifierMask != 0)
            throw new IllegalArgumentException("纯自动招不应带修饰键：" + abilityId);
        if (displayName == null)
            throw new IllegalArgumentException("displayName 不能为空：" + abilityId);
        // Zero is allowed for both. A cost of 0 skips charging, and a cooldown of 0 writes no
        // cooldown at all.
        if (cursedEnergyCost < 0 || cooldownTicks < 0)
            throw new IllegalArgumentException("cost/cd 不能为负：" + abilityId);
        if (effect == null)
            throw new IllegalArgumentException("effect 不能为空：" + abilityId);
    }
}
