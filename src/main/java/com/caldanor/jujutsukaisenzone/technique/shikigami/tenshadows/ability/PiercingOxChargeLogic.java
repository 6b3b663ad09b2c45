/*
 * Runs a multi-tick charge for the owner's first Piercing Ox. cast checks for a focus within the
 * distance band, stops the Ox's navigation and writes three persistent-data entries: ticks left,
 * target UUID and an empty list of UUIDs already hit. tickOx advances the charge one step per
 * call. It counts down, steers the Ox's velocity toward the target (or along its facing if the
 * target is gone) and calls sweepHits, which strikes each entity at most once per charge through
 * the stored list. clear removes all three entries, and isCharging reads the tick counter, so a
 * new cast is refused until the charge ends.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 贯牛 · 冲锋：朝目标蓄力冲撞，每个生物在一次冲锋中只会被击中并击飞一次 */
public final class PiercingOxChargeLogic {
    /**
     * These keys live in the Ox's persistent data, which is saved with the entity, so a charge in
     * progress is stored with it.
     */
    public static final String TAG_CHARGE_TICKS = "jujutsukaisenzone_ox_charge_ticks";
    public static final String TAG_CHARGE_TARGET = "jujutsukaisenzone_ox_charge_target";
    public static final String TAG_CHARGE_HIT = "jujutsukaisenzone_ox_charge_hit";

    /**
     * Range bounds are compared squared, so the squared distance must lie between 16 and 484.
     */
    private static final double MIN_RANGE = 4.0D;
    private static final double MAX_RANGE = 22.0D;
    /**
     * 18 ticks at SPEED 1.55 per tick covers at most about 27.9 blocks if nothing slows the Ox.
     */
    private static final int CHARGE_TICKS = 18;
    private static final double SPEED = 1.55D;
    /**
     * The hit box is the Ox's bounding box widened by 1.15 on each horizontal side and 0.6
     * vertically.
     */
    private static final double HIT_INFLATE = 1.15D;

    private PiercingOxChargeLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob ox = PiercingOxSupport.first(owner);
        if (ox == null) {
            return false;
        }
        // A charge already in progress cannot be restarted or retargeted.
        if (isCharging(ox)) {
            return false;
        }

        LivingEntity focus = resolveFocus(owner, ox, source);
        if (focus == null) {
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("贯牛 · 冲锋：没有目标").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }

        double distSq = ox.m_20280_(focus);
        if (distSq < MIN_RANGE * MIN_RANGE || distSq > MAX_RANGE * MAX_RANGE) {
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("贯牛 · 冲锋：距离不合适").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }

        // Stops the current path, then sets the focus as the Ox's target before writing the charge
        // state.
        ox.m_21573_().m_26573_();
        ox.m_6710_(focus);
        ox.getPersistentData().m_128405_(TAG_CHARGE_TICKS, CHARGE_TICKS);
        ox.getPersistentData().m_128362_(TAG_CHARGE_TARGET, focus.m_20148_());
        // A fresh empty list resets the once-per-charge hit memory.
        ox.getPersistentData().m_128365_(TAG_CHARGE_HIT, new ListTag());

        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(
                    Component.m_237113_("贯牛 · 蓄力冲锋 → " + focus.m_7755_().getString()).m_130940_(ChatFormatting.GOLD),
                    true
            );
        }
        return true;
    }

    /**
     * A missing key reads as 0, so an Ox that never charged or was cleared is not charging.
     */
    public static boolean isCharging(Mob ox) {
        return ox != null && ox.getPersistentData().m_128451_(TAG_CHARGE_TICKS) > 0;
    }

    public static void tickOx(Mob ox) {
        // Runs only on the server-side level; client copies of the Ox are skipped.
        if (ox.m_9236_().f_46443_ || !(ox.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!PiercingOxSupport.isPiercingOx(ox)) {
            return;
        }
        int remain = ox.getPersistentData().m_128451_(TAG_CHARGE_TICKS);
        if (remain <= 0) {
            return;
        }
        // The decremented count is stored before moving, so the Ox moves on the call that brings
        // it to 0 and then clears; that makes 18 moving calls in total.
        remain--;
        ox.getPersistentData().m_128405_(TAG_CHARGE_TICKS, remain);

        LivingEntity focus = null;
        // The target is looked up by UUID on every call; if it died or is not loaded, focus stays
        // null and the Ox keeps running along its facing.
        if (ox.getPersistentData().m_128403_(TAG_CHARGE_TARGET)) {
            Entity entity = level.m_8791_(ox.getPersistentData().m_128342_(TAG_CHARGE_TARGET));
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                focus = living;
            }
        }

        Vec3 dir;
        if (focus != null) {
            dir = focus.m_20182_().m_82520_(0.0D, 0.2D, 0.0D).m_82546_(ox.m_20182_());
        } else {
            dir = ox.m_20154_();
        }
        if (dir.m_82556_() < 0.0001D) {
            clear(ox);
            return;
        }

        dir = dir.m_82541_();
        Vec3 motion = dir.m_82490_(SPEED);
        // Vertical speed is floored at -0.1 so the charge never drops steeply, while upward motion
        // is kept; an aim with y of -0.5 becomes -0.1.
        ox.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, -0.1D), motion.f_82481_);
        ox.f_19864_ = true;
        // Turns the Ox to face its movement: yaw is atan2(-x, z) in degrees, so a direction of
        // (0,0,1) gives 0 and (-1,0,0) gives 90.
        ox.m_146922_((float) (Math.atan2(-dir.f_82479_, dir.f_82481_) * (180.0D / Math.PI)));

        level.m_8767_(
                ParticleTypes.f_123796_,
                ox.m_20185_(),
                ox.m_20186_() + 0.3D,
                ox.m_20189_(),
                4,
                0.25D,
                0.1D,
                0.25D,
                0.02D
        );

        // ownerOf can yield null; sweepHits then skips only the owner-UUID comparison.
        sweepHits(ox, level, ownerOf(ox));

        // The charge ends on timeout or within 1.5 blocks of the target (2.25 squared); this
        // tick's hits have already been applied by then.
        if (remain <= 0 || (focus != null && ox.m_20280_(focus) < 2.25D)) {
            clear(ox);
        }
    }

    private static void sweepHits(Mob ox, ServerLevel level, UUID ownerId) {
        Set<UUID> already = readHitSet(ox);
        // Only entities inside this box this tick are hit, so a very fast pass can miss thin gaps
        // between ticks.
        AABB box = ox.m_20191_().m_82377_(HIT_INFLATE, 0.6D, HIT_INFLATE);
        for (LivingEntity living : level.m_6443_(
                LivingEntity.class,
                box,
                e -> e.m_6084_()
                        && e != ox
                        && (ownerId == null || !e.m_20148_().equals(ownerId))
                        && !TenShadowsSummonLogic.isOwnedBy(e, ownerId)
                        && !already.contains(e.m_20148_())
        )) {
            // Each new victim takes a 0.9 multiplier of martial damage from the Ox. Its velocity
            // is then replaced with a push away from the Ox: 0.7 horizontally plus 0.85 upward, so
            // a mob due east gets (0.7, 0.85, 0).
            TechniqueDamageSources.deal(living, ox, 0.9F, SkillDamageType.MARTIAL);
            Vec3 knock = living.m_20182_().m_82546_(ox.m_20182_());
            // If the victim sits exactly at the Ox's position, the Ox's look direction is used for
            // the push instead.
            if (knock.m_82556_() < 0.0001D) {
                knock = ox.m_20154_();
            }
            knock = knock.m_82541_().m_82490_(0.7D).m_82520_(0.0D, 0.85D, 0.0D);
            living.m_20256_(knock);
            living.f_19864_ = true;
            already.add(living.m_20148_());
            level.m_8767_(
                    ParticleTypes.f_123797_,
                    living.m_20185_(),
                    living.m_20186_() + 1.0D,
                    living.m_20189_(),
                    6,
                    0.2D,
                    0.3D,
                    0.2D,
                    0.1D
            );
        }
        // Writes the grown set back so the following ticks of the same charge skip these victims.
        writeHitSet(ox, already);
    }

    /**
     * The Ox's current live target wins unless the owner owns it; automatic casts stop there, and
     * player casts fall back to the living entity under the owner's crosshair within 32 blocks.
     */
    private static LivingEntity resolveFocus(ServerPlayer owner, Mob ox, ShikigamiAbilitySource source) {
        LivingEntity target = ox.m_5448_();
        if (target != null && target.m_6084_() && !TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            return target;
        }
        if (source == ShikigamiAbilitySource.AUTO) {
            return null;
        }
        LivingEntity cross = TenShadowsRitualLogic.resolveCrosshairLiving(owner, 32.0D);
        if (cross != null && !TenShadowsSummonLogic.isOwnedBy(cross, owner.m_20148_())) {
            return cross;
        }
        return null;
    }

    private static UUID ownerOf(Mob ox) {
        return TenShadowsSummonLogic.getOwnerId(ox);
    }

    private static Set<UUID> readHitSet(Mob ox) {
        Set<UUID> set = new HashSet<>();
        // 11 = int array tag, the NBT form of a UUID
        ListTag list = ox.getPersistentData().m_128437_(TAG_CHARGE_HIT, 11);
        for (int i = 0; i < list.size(); i++) {
            set.add(NbtUtils.m_129233_(list.get(i)));
        }
        return set;
    }

    /**
     * Rebuilds the whole list from the set and replaces the stored tag each time.
     */
    private static void writeHitSet(Mob ox, Set<UUID> set) {
        ListTag list = new ListTag();
        for (UUID id : set) {
            list.add(NbtUtils.m_129226_(id));
        }
        ox.getPersistentData().m_128365_(TAG_CHARGE_HIT, list);
    }

    /**
     * Removing the ticks key makes isCharging false right away.
     */
    private static void clear(Mob ox) {
        ox.getPersistentData().m_128473_(TAG_CHARGE_TICKS);
        ox.getPersistentData().m_128473_(TAG_CHARGE_TARGET);
        ox.getPersistentData().m_128473_(TAG_CHARGE_HIT);
    }
}
