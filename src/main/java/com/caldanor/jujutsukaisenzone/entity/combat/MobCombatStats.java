package com.caldanor.jujutsukaisenzone.entity.combat;

import org.jetbrains.annotations.Nullable;

/**
 * Per-mob damage parameters: physical / technique resistance, physical / technique
 * penetration, and an optional {@link PoiseStats} block.
 */
public record MobCombatStats(
        double physicalResistance,
        double techniqueResistance,
        double physicalPenetration,
        double techniquePenetration,
        @Nullable PoiseStats poise
) {
    /** All-zero instance without a poise block. */
    public static final MobCombatStats ZERO = new MobCombatStats(0, 0, 0, 0);

    /** 不带 poise 的构造器。 */
    public MobCombatStats(double physicalResistance, double techniqueResistance,
                          double physicalPenetration, double techniquePenetration) {
        // Delegates with a null poise block; ZERO is built through this constructor.
        this(physicalResistance, techniqueResistance, physicalPenetration, techniquePenetration, null);
    }

    /** True if all four resistance / penetration fields are zero. */
    public boolean isZero() {
        // Poise is ignored, so an instance with a poise block but zero fields still reports true.
        return physicalResistance == 0.0
                && techniqueResistance == 0.0
                && physicalPenetration == 0.0
                && techniquePenetration == 0.0;
    }

    /** Sum of physical and technique resistance. */
    public double toughness() {
        // Penetration is not included. Example: resistances 0.3 and 0.2 give 0.5.
        return physicalResistance + techniqueResistance;
    }

    /** 该 mob 是否带有 poise block. */
    public boolean hasPoiseBlock() {
        return poise != null;
    }

    /** 读取 poise stats. 无 block 时返 {@code null}. */
    @Nullable
    public PoiseStats poise() {
        return poise;
    }
}
