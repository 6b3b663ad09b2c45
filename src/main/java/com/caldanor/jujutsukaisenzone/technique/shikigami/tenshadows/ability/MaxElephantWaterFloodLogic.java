/*
 * Lays temporary water in a disc around a focus entity, or around the elephant itself when a
 * player cast finds no focus, and later removes it. cast places water in each column within RADIUS
 * of the center and records each placed position, with an expiry game time, in a list stored on
 * the elephant. tickElephant walks that list on the server, keeps entries that have not expired,
 * and turns expired spots that still hold water back to air. Cleanup depends on tickElephant being
 * called for the same elephant that cast the water.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class MaxElephantWaterFloodLogic {

    public static final String TAG_TEMP_WATER = "jujutsukaisenzone_elephant_temp_water";
    /**
     * Applies to AUTO casts only: a target farther than 12 blocks from the elephant makes the AUTO
     * cast fail.
     */
    private static final double AUTO_RANGE = 12.0D;
    /**
     * Placed water lasts 120 game ticks from the game time of the cast.
     */
    private static final int WATER_LIFE_TICKS = 120;
    private static final int RADIUS = 2;

    private MaxElephantWaterFloodLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob elephant = MaxElephantSupport.first(owner);
        if (elephant == null) {
            return false;
        }
        LivingEntity focus = resolveFocus(owner, elephant, source);
        // An AUTO cast without a focus does nothing, while a PLAYER cast falls back to the
        // elephant's own position.
        if (source == ShikigamiAbilitySource.AUTO && focus == null) {
            return false;
        }
        BlockPos center = focus != null ? focus.m_20183_() : elephant.m_20183_();
        ServerLevel level = owner.m_284548_();
        int placed = 0;
        // One expiry is shared by every block placed in this cast.
        long expire = level.m_46467_() + WATER_LIFE_TICKS;
        // Reads the list already on the elephant, so entries from earlier casts that have not
        // expired are kept and the new ones are appended.
        ListTag list = elephant.getPersistentData().m_128437_(TAG_TEMP_WATER, 10);
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Keeps a rough disc; with RADIUS 2, the columns (±2,±1), (±1,±2) and (±2,±2) give
                // 5 or 8, which exceeds 4, so 13 of the 25 columns remain.
                if (dx * dx + dz * dz > RADIUS * RADIUS) {
                    continue;
                }
                BlockPos pos = findWaterSurface(level, center.m_7918_(dx, 0, dz));
                if (pos == null) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // Rechecks the spot so that only water or air is overwritten.
                if (!state.m_60722_(Fluids.f_76193_) && !state.m_60795_()) {
                    continue;
                }
                // Only successful placements are recorded, so cleanup is limited to the spots this
                // cast actually set.
                if (level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3)) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128405_("x", pos.m_123341_());
                    entry.m_128405_("y", pos.m_123342_());
                    entry.m_128405_("z", pos.m_123343_());
                    entry.m_128356_("expire", expire);
                    list.add(entry);
                    placed++;
                }
            }
        }
        elephant.getPersistentData().m_128365_(TAG_TEMP_WATER, list);
        if (placed <= 0) {
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("满象 · 水流：无法铺水").m_130940_(ChatFormatting.GRAY), true);
            }
            // Fails when no column accepted water; only a PLAYER cast gets the gray message.
            return false;
        }
        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(Component.m_237113_("满象 · 水流").m_130940_(ChatFormatting.AQUA), true);
        }
        return true;
    }

    public static void tickElephant(Mob elephant) {
        if (elephant.m_9236_().f_46443_ || !(elephant.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!MaxElephantSupport.isMaxElephant(elephant)) {
            return;
        }
        ListTag list = elephant.getPersistentData().m_128437_(TAG_TEMP_WATER, 10);
        if (list.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        ListTag remain = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            BlockPos pos = new BlockPos(entry.m_128451_("x"), entry.m_128451_("y"), entry.m_128451_("z"));
            long expire = entry.m_128454_("expire");
            // Entries whose expiry is still in the future are kept unchanged for a later call.
            if (now < expire) {
                remain.add(entry);
                continue;
            }
            BlockState state = level.m_8055_(pos);
            // Expired entries are dropped from the list either way, but the block is cleared only
            // if it still holds water.
            if (state.m_60713_(Blocks.f_49990_) || state.m_60819_().m_192917_(Fluids.f_76193_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        // Removing the key when nothing remains makes the empty-list early return apply on later
        // calls.
        if (remain.isEmpty()) {
            elephant.getPersistentData().m_128473_(TAG_TEMP_WATER);
        } else {
            elephant.getPersistentData().m_128365_(TAG_TEMP_WATER, remain);
        }
    }

    /**
     * Prefers the elephant's live attack target, unless it is one of the owner's summons; for AUTO
     * that target must also be within AUTO_RANGE, otherwise the result is null. A PLAYER cast
     * without such a target falls back to the crosshair entity up to 28 blocks away, which may
     * also be null.
     */
    private static LivingEntity resolveFocus(ServerPlayer owner, Mob elephant, ShikigamiAbilitySource source) {
        LivingEntity target = elephant.m_5448_();
        if (target != null && target.m_6084_() && !TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            if (source == ShikigamiAbilitySource.AUTO && elephant.m_20280_(target) > AUTO_RANGE * AUTO_RANGE) {
                return null;
            }
            return target;
        }
        if (source == ShikigamiAbilitySource.AUTO) {
            return null;
        }
        return TenShadowsRitualLogic.resolveCrosshairLiving(owner, 28.0D);
    }

    // Walks down up to four blocks for a water-replaceable spot resting on solid, fluid-free ground.
    private static BlockPos findWaterSurface(ServerLevel level, BlockPos hint) {
        BlockPos.MutableBlockPos cursor = hint.m_122032_();
        for (int i = 0; i < 4; i++) {
            BlockState state = level.m_8055_(cursor);
            // Takes the first spot from the hint downward that holds water or air and rests on a
            // non-air block with no fluid; a hint at y=70 over ground at y=68 yields y=69.
            if (state.m_60722_(Fluids.f_76193_) || state.m_60795_()) {
                BlockPos below = cursor.m_7495_();
                BlockState belowState = level.m_8055_(below);
                if (!belowState.m_60795_() && belowState.m_60819_().m_76178_()) {
                    return cursor.m_7949_();
                }
            }
            cursor.m_122184_(0, -1, 0);
        }
        return null;
    }
}
