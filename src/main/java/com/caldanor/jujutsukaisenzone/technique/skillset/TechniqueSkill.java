/*
 * Immutable holder for one skill's fixed settings: an id, a default slot, a display name, an icon
 * path, a cost, cooldown and charge tick counts, and three tag strings. The constructor stores
 * each argument as given, with no checks, so a null, a negative number or a default slot outside 1
 * to 9 is kept. Every accessor returns its field unchanged.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import net.minecraft.network.chat.Component;

public final class TechniqueSkill {
    private final String skillId;
    private final int defaultSlot;
    private final Component displayName;
    private final String iconPath;
    private final int cost;
    private final int cooldownTicks;
    private final int maxOutputChargeTicks;
    private final String cooldownTag;
    private final String unlockTag;
    private final String levelTag;

    /**
     * Each argument is assigned in parameter order. Several parameters share a type, such as the
     * three trailing String tags and the int counts, so swapping two of them still compiles and
     * silently mixes up the settings.
     */
    public TechniqueSkill(String skillId, int defaultSlot, Component displayName, String iconPath, int cost, int cooldownTicks, int maxOutputChargeTicks, String cooldownTag, String unlockTag, String levelTag) {
        this.skillId = skillId;
        this.defaultSlot = defaultSlot;
        this.displayName = displayName;
        this.iconPath = iconPath;
        this.cost = cost;
        this.cooldownTicks = cooldownTicks;
        this.maxOutputChargeTicks = maxOutputChargeTicks;
        this.cooldownTag = cooldownTag;
        this.unlockTag = unlockTag;
        this.levelTag = levelTag;
    }

    public String skillId() {
        return this.skillId;
    }

    public int defaultSlot() {
        return this.defaultSlot;
    }

    public Component displayName() {
        return this.displayName;
    }

    public String iconPath() {
        return this.iconPath;
    }

    public int cost() {
        return this.cost;
    }

    public int cooldownTicks() {
        return this.cooldownTicks;
    }

    public int maxOutputChargeTicks() {
        return this.maxOutputChargeTicks;
    }

    public String cooldownTag() {
        return this.cooldownTag;
    }

    public String unlockTag() {
        return this.unlockTag;
    }

    public String levelTag() {
        return this.levelTag;
    }
}
