/*
 * Thin static entry points for the Limitless technique. They forward skill slot use and cast range
 * tier reads and changes to TechniqueSkillSetRegistry.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side logic hooks for the Limitless Technique family.
 */
public final class LimitlessTechniqueServerLogic {

    /**
     * Declared tier bounds. The methods below pass values straight through without applying them.
     */
    public static final int CAST_RANGE_TIER_MIN = 1;
    public static final int CAST_RANGE_TIER_MAX = 4;

    private LimitlessTechniqueServerLogic() {}

    public static void useSkillSlot(ServerPlayer player, int slot) {
        TechniqueSkillSetRegistry.useSkillSlot(player, slot);
    }

    public static int adjustCastRangeTier(ServerPlayer player, int delta) {
        return TechniqueSkillSetRegistry.adjustCastRangeTier(player, delta);
    }

    public static int getCastRangeTier(ServerPlayer player) {
        return TechniqueSkillSetRegistry.getCastRangeTier(player);
    }
}
