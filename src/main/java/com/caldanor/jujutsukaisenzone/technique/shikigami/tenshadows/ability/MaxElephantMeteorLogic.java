/*
 * Drops a timed meteor strike from the player's Max Elephant onto an entity under the player's
 * crosshair. cast checks the request, spawns a falling block above the target, and writes a
 * countdown, the target id and the owner id into the elephant's persistent data. tickElephant
 * reads that same data on the server, lowers the countdown by one per call, and when it reaches
 * zero looks up the target and deals the hit. The damage comes from the countdown, not from the
 * falling block landing, so the hit still happens when the block is skipped or misses.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;

public final class MaxElephantMeteorLogic {

    /**
     * Keys in the elephant's persistent data; a positive counter marks a pending strike, and clear
     * removes all three keys together.
     */
    public static final String TAG_METEOR_TICKS = "jujutsukaisenzone_elephant_meteor_ticks";
    public static final String TAG_METEOR_TARGET = "jujutsukaisenzone_elephant_meteor_target";
    public static final String TAG_METEOR_OWNER = "jujutsukaisenzone_elephant_meteor_owner";

    /**
     * The strike lands on the call that takes the counter from 1 to 0, which is the 18th
     * tickElephant call after cast.
     */
    private static final int FALL_TICKS = 18;
    /**
     * Vertical offset from the target's feet; a target standing at y=64 gets the block at y=80.
     */
    private static final int DROP_HEIGHT = 16;

    private MaxElephantMeteorLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        // Only a direct player cast is accepted; any other source returns false without a message.
        if (source != ShikigamiAbilitySource.PLAYER) {
            return false;
        }
        Mob elephant = MaxElephantSupport.first(owner);
        if (elephant == null) {
            owner.m_5661_(Component.m_237113_("满象 · 陨石坠：场上没有满象").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // A pending strike blocks a second cast, so its stored target cannot be overwritten in
        // mid-fall.
        if (elephant.getPersistentData().m_128451_(TAG_METEOR_TICKS) > 0) {
            owner.m_5661_(Component.m_237113_("满象 · 陨石坠：已在下落").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        LivingEntity target = TenShadowsRitualLogic.resolveCrosshairLiving(owner, 40.0D);
        // Rejects an empty crosshair and the owner's own summons with the same message.
        if (target == null || TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            owner.m_5661_(Component.m_237113_("满象 · 陨石坠：请准星对准实体").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        ServerLevel level = owner.m_284548_();
        BlockPos spawn = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() + DROP_HEIGHT, target.m_20189_());
        // The falling block is only spawned into empty space, so no existing block is replaced.
        if (level.m_46859_(spawn)) {
            FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, spawn, Blocks.f_50450_.m_49966_());
            falling.f_31943_ = false;
            falling.m_149656_(3.0F, 40);
        }
        // All three tags are written on every successful cast, whether or not the block spawned,
        // so the tick side finds a complete set.
        elephant.getPersistentData().m_128405_(TAG_METEOR_TICKS, FALL_TICKS);
        elephant.getPersistentData().m_128362_(TAG_METEOR_TARGET, target.m_20148_());
        elephant.getPersistentData().m_128362_(TAG_METEOR_OWNER, owner.m_20148_());
        level.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + 6.4D, target.m_20189_(), 24,
                0.5D, 3.0D, 0.5D, 0.02D);
        owner.m_5661_(Component.m_237113_("满象 · 陨石坠 → " + target.m_7755_().getString())
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    public static void tickElephant(Mob elephant) {
        // Runs only on a server level; client copies never count down or deal damage.
        if (elephant.m_9236_().f_46443_ || !(elephant.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!MaxElephantSupport.isMaxElephant(elephant)) {
            return;
        }
        int ticks = elephant.getPersistentData().m_128451_(TAG_METEOR_TICKS);
        if (ticks <= 0) {
            return;
        }
        // The lowered value is stored before the zero check, so a counter of 1 becomes 0 here and
        // triggers the hit on this call.
        ticks--;
        elephant.getPersistentData().m_128405_(TAG_METEOR_TICKS, ticks);
        if (ticks > 0) {
            return;
        }
        // A finished countdown that lacks either id is discarded without damage.
        if (!elephant.getPersistentData().m_128403_(TAG_METEOR_TARGET)
                || !elephant.getPersistentData().m_128403_(TAG_METEOR_OWNER)) {
            clear(elephant);
            return;
        }
        Entity targetEntity = level.m_8791_(elephant.getPersistentData().m_128342_(TAG_METEOR_TARGET));
        // Tags are cleared before the alive check, so a missing, dead or non-living target ends
        // the strike instead of retrying on later calls.
        clear(elephant);
        if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }
        TechniqueDamageSources.deal(target, elephant, 1.2F, SkillDamageType.MARTIAL);
        level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 0.4D, target.m_20189_(),
                8, 0.5D, 0.35D, 0.5D, 0.02D);
        level.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + 0.2D, target.m_20189_(),
                16, 0.6D, 0.2D, 0.6D, 0.05D);
    }

    private static void clear(Mob elephant) {
        elephant.getPersistentData().m_128473_(TAG_METEOR_TICKS);
        elephant.getPersistentData().m_128473_(TAG_METEOR_TARGET);
        elephant.getPersistentData().m_128473_(TAG_METEOR_OWNER);
    }
}
