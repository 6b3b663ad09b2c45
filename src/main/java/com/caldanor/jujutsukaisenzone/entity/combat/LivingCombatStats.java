/*
 * Keeps a physical and a technique power value in one compound tag inside an entity's persistent
 * data. set replaces the whole compound, and clear removes it. get, physicalPower and
 * techniquePower read it back, with the two int readers returning -1 when the panel is absent.
 * AiTechniqueStats.set writes through here, so AI stat panels also fill this one.
 */
package com.caldanor.jujutsukaisenzone.entity.combat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Generic combat-stats panel for {@link LivingEntity}, stored as a {@link CompoundTag}
 * in the entity's persistent data:
 *
 * <pre>
 *   persistentData["jujutsukaisenzone_living_combat_panel"] = {
 *       physical_power:  int,
 *       technique_power: int
 *   }
 * </pre>
 */
public final class LivingCombatStats {

    public static final String TAG_PANEL = "jujutsukaisenzone_living_combat_panel";
    public static final String TAG_PHYSICAL = "physical_power";
    public static final String TAG_TECHNIQUE = "technique_power";

    private LivingCombatStats() {}

    public static boolean has(LivingEntity entity) {
        return entity != null && entity.getPersistentData().m_128441_(TAG_PANEL);
    }

    public static void clear(LivingEntity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128473_(TAG_PANEL);
    }

    public static void set(LivingEntity entity, int physicalPower, int techniquePower) {
        if (entity == null) return;
        CompoundTag panel = new CompoundTag();
        // Clamping to zero keeps stored values non-negative, so a -1 from the readers can only
        // mean the panel is missing.
        panel.m_128405_(TAG_PHYSICAL, Math.max(0, physicalPower));
        panel.m_128405_(TAG_TECHNIQUE, Math.max(0, techniquePower));
        // Overwrites any previous panel wholesale; no fields from an earlier call are kept.
        entity.getPersistentData().m_128365_(TAG_PANEL, panel);
    }

    @Nullable
    public static Panel get(LivingEntity entity) {
        // Also covers a null entity, because has returns false for null.
        if (!has(entity)) return null;
        CompoundTag panel = entity.getPersistentData().m_128469_(TAG_PANEL);
        return new Panel(panel.m_128451_(TAG_PHYSICAL), panel.m_128451_(TAG_TECHNIQUE));
    }

    public static int physicalPower(LivingEntity entity) {
        Panel panel = get(entity);
        // For example, an entity without a panel yields -1 here, never 0.
        return panel == null ? -1 : panel.physicalPower();
    }

    public static int techniquePower(LivingEntity entity) {
        Panel panel = get(entity);
        return panel == null ? -1 : panel.techniquePower();
    }

    /** Immutable projection of the panel for read-only callers. */
    public record Panel(int physicalPower, int techniquePower) {}
}
