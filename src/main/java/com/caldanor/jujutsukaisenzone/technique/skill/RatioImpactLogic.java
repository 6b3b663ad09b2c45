/*
 * Implements a two-stage strike. tryStageOne picks the nearest living entity inside a cone ahead
 * of the player, pushes the player forward, deals scaled damage, launches the target and writes a
 * stun compound into the target's persistent data. It also records a FollowUp under the caster's
 * UUID. tryFollowUp, called no later than that record's expireGameTime, consumes the record; if
 * the same target still carries this caster's unexpired stun, it moves the player to STAND_OFF
 * from the target, facing it. FOLLOW_UPS is pruned by the player tick, logout and clear handlers,
 * while onEntityTick damps stunned entities' horizontal motion and deletes expired stun compounds.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ratio：冲击 · 追击。
 * <p>第一段：锁定前方近处目标 → 向前冲刺 → 重击并击飞目标，施加硬直；
 * 第二段在限定窗口内再次施放：若目标仍处于硬直，闪现到目标面前。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RatioImpactLogic {

    /** 直击段基础伤害。 */
    public static final float DAMAGE = 0.3f;

    /** 前方目标锁定距离（格）。 */
    public static final double RANGE = 4.5;

    /** 命中锁定半宽。 */
    public static final double HALF_WIDTH = 1.1;

    /** 追击二段可触发窗口（tick）。 */
    public static final int FOLLOWUP_WINDOW_TICKS = 24;

    /** 硬直时长（tick）。 */
    public static final int STUN_TICKS = 40;

    /**
     * Launch impulse added to the target's existing velocity along the player's flattened facing:
     * 0.55 sideways along that facing plus 0.62 upward.
     */
    public static final double LAUNCH_HORIZONTAL = 0.55;
    public static final double LAUNCH_VERTICAL = 0.62;
    /**
     * Horizontal distance from the target's position at which tryFollowUp places the player.
     */
    public static final double STAND_OFF = 1.55;

    /**
     * Key of the compound holding the caster UUID and expiry tick; onEntityTick removes it once
     * expired, and a later applyStun overwrites it.
     */
    private static final String TAG_STUN = "jujutsukaisenzone_ratio_impact_stun";
    private static final String TAG_CASTER = "caster";
    private static final String TAG_EXPIRE = "expire";

    /**
     * Open second-stage windows, one per caster; a new stage one replaces the previous entry.
     * Entries leave on use, expiry, the tick check, logout or clear.
     */
    private static final Map<UUID, FollowUp> FOLLOW_UPS = new ConcurrentHashMap<>();

    private RatioImpactLogic() {
    }

    /**
     * Reports an open window without consuming it, dropping an expired entry on the way. The tick
     * equal to expireGameTime still counts, since only strictly later times expire.
     */
    public static boolean hasPendingFollowUp(ServerPlayer player) {
        FollowUp followUp = FOLLOW_UPS.get(player.m_20148_());
        if (followUp == null) {
            return false;
        }
        if (player.m_9236_().m_46467_() > followUp.expireGameTime) {
            FOLLOW_UPS.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    /** 第二段：在限定窗口内、目标仍处于硬直时触发。 */
    public static boolean tryFollowUp(ServerPlayer player) {
        FollowUp followUp = FOLLOW_UPS.get(player.m_20148_());
        if (followUp == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        if (now > followUp.expireGameTime) {
            FOLLOW_UPS.remove(player.m_20148_());
            return false;
        }
        // The entry is consumed before any target check, so a failed follow-up still closes the
        // window and a repeat call returns false.
        FOLLOW_UPS.remove(player.m_20148_());
        // Outside a ServerLevel the press is still reported as handled (true) with no effect.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        LivingEntity target = findLiving(level, followUp.targetUuid);
        // A vanished target, one that fails m_6084_, or one no longer stunned by this caster all
        // give the same message and still return true, so the press is used up.
        if (target == null || !target.m_6084_() || !isStunnedBy(player, target, now)) {
            player.m_5661_(
                    Component.m_237113_("追击目标已脱离僵直").m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }
        // With STUN_TICKS 40 outlasting the 24-tick window, this check usually fails only when
        // another caster's applyStun has replaced the stun compound or the target is gone.
        snapInFrontOf(player, target);
        // 闪现到目标面前后的音效与粒子
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11857_, SoundSource.PLAYERS, 0.55f, 1.35f);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                10, 0.2, 0.1, 0.2, 0.02);
        player.m_5661_(
                Component.m_237113_("冲击·追击").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /** 第一段：冲刺 + 重击 + 击飞 + 硬直。 */
    public static boolean tryStageOne(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Without a target there is no dash, no damage and no follow-up entry, and false is
        // returned.
        LivingEntity target = findFrontTarget(player);
        if (target == null) {
            player.m_5661_(
                    Component.m_237113_("冲击未命中").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves a near-zero horizontal vector; +Z is used instead so
        // the dash and launch stay finite.
        if (flat.m_82556_() < 1.0E-6) {
            flat = new Vec3(0.0, 0.0, 1.0);
        } else {
            flat = flat.m_82541_();
        }
        // 给玩家一个向前的冲量
        Vec3 dash = flat.m_82490_(0.85).m_82520_(0.0, 0.12, 0.0);
        // The dash is added to current motion rather than replacing it; with flat (1,0,0) it adds
        // (0.85, 0.12, 0).
        player.m_20256_(player.m_20184_().m_82549_(dash));
        player.f_19864_ = true;

        // DAMAGE is passed through SkillUpgradeLogic.scaleRatio for the ratio_impact skill before
        // being dealt as MARTIAL damage.
        TechniqueDamageSources.deal(target, player,
                SkillUpgradeLogic.scaleRatio(player, "ratio", "ratio_impact", DAMAGE),
                SkillDamageType.MARTIAL, "ratio_impact");
        // 目标被击飞
        Vec3 launch = flat.m_82490_(LAUNCH_HORIZONTAL).m_82520_(0.0, LAUNCH_VERTICAL, 0.0);
        // The launch follows the player's facing, not the line from player to target, so an
        // off-axis target is still knocked the way the player looks.
        target.m_20256_(target.m_20184_().m_82549_(launch));
        target.f_19864_ = true;

        // The stun and the window open on the same tick. With now = 1000, the window ends at 1024
        // and the stun at 1040.
        applyStun(player, target);
        long now = level.m_46467_();
        FOLLOW_UPS.put(player.m_20148_(), new FollowUp(target.m_20148_(), now + FOLLOWUP_WINDOW_TICKS));

        // 冲击音效与粒子
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 0.9f, 0.9f);
        // Particles are centred at 60% of the target's height.
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                target.m_20189_(), 14, 0.3, 0.35, 0.3, 0.08);
        player.m_5661_(
                Component.m_237113_("冲击！再按可追到面前").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * True only when the target's stun compound is non-empty, holds a caster UUID equal to this
     * caster's, and has an expiry at or after now.
     */
    public static boolean isStunnedBy(ServerPlayer caster, LivingEntity target, long now) {
        CompoundTag stun = target.getPersistentData().m_128469_(TAG_STUN);
        if (stun.m_128456_() || !stun.m_128403_(TAG_CASTER)) {
            return false;
        }
        if (!stun.m_128342_(TAG_CASTER).equals(caster.m_20148_())) {
            return false;
        }
        return stun.m_128454_(TAG_EXPIRE) >= now;
    }

    /**
     * Expiry is the caster's level game time plus STUN_TICKS. The new compound replaces any
     * earlier one, so only the latest caster can follow up.
     */
    private static void applyStun(ServerPlayer caster, LivingEntity target) {
        long expire = caster.m_9236_().m_46467_() + STUN_TICKS;
        CompoundTag stun = new CompoundTag();
        stun.m_128362_(TAG_CASTER, caster.m_20148_());
        stun.m_128356_(TAG_EXPIRE, expire);
        target.getPersistentData().m_128365_(TAG_STUN, stun);
        // 硬直：强力减速并附加短暂状态效果
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STUN_TICKS, 9, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, STUN_TICKS, 0, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 8, 0, false, false, true));
    }

    /**
     * Moves the player to the target's height, STAND_OFF from it on the horizontal side the player
     * is on, stops their motion and turns them toward the target.
     */
    private static void snapInFrontOf(ServerPlayer player, LivingEntity target) {
        Vec3 away = player.m_20182_().m_82546_(target.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        // When the player is almost exactly above or below the target, fall back to the side
        // opposite the target's look, then to +Z if that is vertical too.
        if (flat.m_82556_() < 1.0E-4) {
            Vec3 look = target.m_20154_();
            flat = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
            if (flat.m_82556_() < 1.0E-4) {
                flat = new Vec3(0.0, 0.0, 1.0);
            }
        }
        flat = flat.m_82541_();
        Vec3 dest = target.m_20182_().m_82549_(flat.m_82490_(STAND_OFF));
        double y = target.m_20186_();
        player.m_6021_(dest.f_82479_, y, dest.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        double dx = target.m_20185_() - player.m_20185_();
        double dz = target.m_20189_() - player.m_20189_();
        // Yaw comes from the remaining offset; a target due +Z (dx 0, dz 1) gives atan2 = 90°,
        // minus 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        player.m_146922_(yaw);
        player.m_5616_(yaw);
        player.m_5618_(yaw);
    }

    /**
     * The search box is the player's box swept RANGE along the look, grown by HALF_WIDTH sideways
     * and 0.75 vertically. Each candidate must also be within RANGE plus its width eye to eye, and
     * within a cone whose cosine is at least 0.4 (about 66°). The nearest one wins.
     */
    private static LivingEntity findFrontTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        AABB box = player.m_20191_()
                .m_82369_(look.m_82490_(RANGE))
                .m_82377_(HALF_WIDTH, 0.75, HALF_WIDTH);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity living : player.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                e -> e.m_6084_()
                        && !e.m_213877_()
                        && e.m_6097_()
                        && !e.m_20148_().equals(player.m_20148_())
                        && !e.m_5833_()
                        && e.m_6087_())) {
            Vec3 to = living.m_146892_().m_82546_(eye);
            double dist = to.m_82553_();
            // Eyes closer than 0.01 are skipped because normalising so short a vector for the cone
            // test is unreliable.
            if (dist < 0.01 || dist > RANGE + living.m_20205_()) {
                continue;
            }
            Vec3 dir = to.m_82541_();
            if (dir.m_82526_(look) < 0.4) {
                continue;
            }
            if (dist < bestDist) {
                bestDist = dist;
                best = living;
            }
        }
        return best;
    }

    /**
     * Null when the UUID lookup in this level finds nothing or finds a non-living entity.
     */
    private static LivingEntity findLiving(ServerLevel level, UUID uuid) {
        return level.m_8791_(uuid) instanceof LivingEntity living ? living : null;
    }

    // ==================== 事件 ====================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        FollowUp followUp = FOLLOW_UPS.get(player.m_20148_());
        if (followUp == null) {
            return;
        }
        // Drops the window when the player fails m_6084_, no longer has the Ratio technique, or
        // the window has passed, even if tryFollowUp is never called.
        if (!player.m_6084_() || !PlayerTechniqueData.isRatio(player)
                || player.m_9236_().m_46467_() > followUp.expireGameTime) {
            FOLLOW_UPS.remove(player.m_20148_());
        }
    }

    /**
     * Runs for every living entity on the server side; entities whose stun compound is empty
     * return at once.
     */
    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) {
            return;
        }
        CompoundTag stun = living.getPersistentData().m_128469_(TAG_STUN);
        if (stun.m_128456_()) {
            return;
        }
        long now = living.m_9236_().m_46467_();
        // Removal happens on the first tick after expire, matching isStunnedBy's inclusive check.
        if (stun.m_128454_(TAG_EXPIRE) < now) {
            living.getPersistentData().m_128473_(TAG_STUN);
            return;
        }
        // 硬直：每 tick 削减水平速度
        Vec3 motion = living.m_20184_();
        // Keeps 15% of horizontal speed each tick and leaves vertical speed alone, so a launched
        // target still rises and falls. For example, 0.55 becomes 0.0825 after one tick.
        living.m_20334_(motion.f_82479_ * 0.15, motion.f_82480_, motion.f_82481_ * 0.15);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        FOLLOW_UPS.remove(player.m_20148_());
    }

    /**
     * Lets other code close a pending window early.
     */
    public static void clear(ServerPlayer player) {
        FOLLOW_UPS.remove(player.m_20148_());
    }

    /**
     * Holds which entity stage one hit and the last tick at which the follow-up is allowed.
     */
    private static final class FollowUp {
        private final UUID targetUuid;
        private final long expireGameTime;

        private FollowUp(UUID targetUuid, long expireGameTime) {
            this.targetUuid = targetUuid;
            this.expireGameTime = expireGameTime;
        }
    }
}
