/*
 * Implements a skill-driven black hole whose skillPhase moves from passive to flying to settled.
 * launchAsSkill stores the owner's look direction and UUID and starts flight. Each tick in a
 * ServerLevel then goes to tickFlight or tickSettled. Flight steps the entity 1.2 units per tick
 * until a block collision or 60 ticks, scratching each living target once. settle then resets the
 * timers, and the zone pulses damage and pull until extinguish removes the entity. All skill state
 * except the scratched set is written to the tag, so a reload resumes mid-phase.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.blackhole.BlackHolePhysics;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessDarkStarSkillGrowth;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Black hole construct.
 *
 * Passive by default. launchAsSkill arms it: it flies straight along the
 * owner's look direction (collision-checked — a wall settles it where it
 * stands), scratching each living target in reach once, then settles into a
 * zone that damages and pulls for a fixed number of ticks and extinguishes.
 */
public class BlackHoleEntity extends Entity {

    /**
     * Synced radius from which the shadow and ISCO radii, and through them every reach and
     * particle spread, are computed; it defaults to 3.0 and the setter never stores less than 0.1.
     */
    private static final EntityDataAccessor<Float> DATA_SCHWARZSCHILD_RADIUS =
            SynchedEntityData.m_135353_(BlackHoleEntity.class, EntityDataSerializers.f_135029_);

    public static final int PHASE_PASSIVE = 0;
    public static final int PHASE_FLYING = 1;
    public static final int PHASE_SETTLED = 2;

    /**
     * Null while passive; it is resolved to a live entity each time damage is dealt, so a missing
     * or dead owner yields null.
     */
    private @Nullable UUID skillOwner;
    private int skillPhase = PHASE_PASSIVE;
    /**
     * UUIDs already hit during the current flight; Set.add returning false is what blocks a second
     * scratch. It is cleared on settle and never written to the tag, so a reload starts it empty.
     */
    private final Set<UUID> scratched = new HashSet<>();
    /**
     * Unit direction captured at launch; it stays fixed for the whole flight.
     */
    private double flightDirX;
    private double flightDirY;
    private double flightDirZ;
    /**
     * flightTicks counts up toward 60, settleTicks counts down from 100, and damageCooldown counts
     * down to the next zone pulse.
     */
    private int flightTicks;
    private int settleTicks;
    private int damageCooldown;

    public BlackHoleEntity(EntityType<? extends BlackHoleEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20331_(true);
        this.m_20242_(true);
    }

    /**
     * The radius goes through the setter, so a value below 0.1 is raised to 0.1.
     */
    public BlackHoleEntity(Level level, double x, double y, double z, float schwarzschildR) {
        this(ModEntities.BLACK_HOLE_A.get(), level);
        this.m_7678_(x, y, z, 0.0F, 0.0F);
        this.setSchwarzschildRadius(schwarzschildR);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SCHWARZSCHILD_RADIUS, 3.0F);
    }

    public float getSchwarzschildRadius() {
        return this.f_19804_.m_135370_(DATA_SCHWARZSCHILD_RADIUS);
    }

    public void setSchwarzschildRadius(float radius) {
        // The clamp means a request of 0.0 or -2 is stored as 0.1, so derived radii are never
        // computed from zero or negative input.
        this.f_19804_.m_135381_(DATA_SCHWARZSCHILD_RADIUS, Math.max(0.1F, radius));
    }

    /** The shadow radius derived from the Schwarzschild radius. */
    public double getShadowRadius() {
        return BlackHolePhysics.shadowRadius(getSchwarzschildRadius());
    }

    public double getIscoRadius() {
        return BlackHolePhysics.iscoRadius(getSchwarzschildRadius());
    }

    /** Arms this instance as a skill flying along the owner's look direction. */
    public void launchAsSkill(LivingEntity owner) {
        // Normalized so that the 1.2 multiplier in tickFlight is the exact distance per tick.
        Vec3 dir = owner.m_20154_().m_82541_();
        this.flightDirX = dir.f_82479_;
        this.flightDirY = dir.f_82480_;
        this.flightDirZ = dir.f_82481_;
        this.skillOwner = owner.m_20148_();
        this.skillPhase = PHASE_FLYING;
        this.flightTicks = 0;
        this.settleTicks = 100;
        this.damageCooldown = 0;
    }

    public int getSkillPhase() {
        return skillPhase;
    }

    /**
     * Returns the owner only while it is alive and found in this server level. With a null result,
     * the target filters' e != owner test excludes nobody.
     */
    private @Nullable LivingEntity resolveOwner() {
        if (skillOwner != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(skillOwner) instanceof LivingEntity living
                && living.m_6084_()) {
            return living;
        }
        return null;
    }

    // ── Server ticks (flight + zone) ─────────────────────────────

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Passive instances get only the base update; skill logic runs only in a ServerLevel.
        if (m_9236_().f_46443_ || skillPhase == PHASE_PASSIVE) {
            return;
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (skillPhase == PHASE_FLYING) {
            tickFlight(level);
        } else if (skillPhase == PHASE_SETTLED) {
            tickSettled(level);
        }
    }

    private void tickFlight(ServerLevel level) {
        flightTicks++;
        // Position is set directly instead of through velocity. A launch along +X moves 1.2 units
        // per tick, at most 72 units over 60 ticks.
        Vec3 step = new Vec3(flightDirX, flightDirY, flightDirZ).m_82490_(1.2);
        // The box shifted by one step is tested before moving, so the entity stops at its last
        // free position instead of entering the block.
        if (!level.m_45756_(this, this.m_20191_().m_82383_(step))) {
            // Walls, floors, walkways: it settles exactly where it met them.
            settle();
            return;
        }
        this.m_6034_(this.m_20185_() + step.f_82479_, this.m_20186_() + step.f_82480_, this.m_20189_() + step.f_82481_);

        // Flight buffet: each living target in reach is scratched once per flight.
        LivingEntity owner = resolveOwner();
        // Damage is looked up once per tick from the possibly null owner; zero or less skips the
        // target query entirely.
        float scratch = LimitlessDarkStarSkillGrowth.scratchDamage(owner);
        if (scratch > 0.0F) {
            // The entity box is inflated by 1.2 times the shadow radius on every side.
            double reach = getShadowRadius() * 1.2;
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(reach),
                    e -> e.m_6084_() && e != owner && e.m_142065_())) {
                if (scratched.add(target.m_20148_())) {
                    TechniqueDamageSources.deal(target, owner, scratch);
                }
            }
        }
        // The check comes after the move and the scratch, so the 60th step still hits targets
        // before the zone starts.
        if (flightTicks >= 60) {
            settle();
        }
    }

    /**
     * Shared by the collision and timeout paths, so the zone timeline is the same however the
     * flight ended.
     */
    private void settle() {
        skillPhase = PHASE_SETTLED;
        settleTicks = 100;
        damageCooldown = 0;
        scratched.clear();
    }

    /**
     * Counting from settle, settleTicks reaches 99 on the first tick. damageCooldown starts at 0,
     * so the first pulse fires at once; later pulses come every 15 ticks (settled ticks 1, 16,
     * ..., 91, seven in all). On the 100th tick the entity is extinguished instead.
     */
    private void tickSettled(ServerLevel level) {
        settleTicks--;
        if (settleTicks <= 0) {
            extinguish(level);
            return;
        }
        damageCooldown--;
        if (damageCooldown > 0) {
            return;
        }
        damageCooldown = 15;

        LivingEntity owner = resolveOwner();
        float damage = LimitlessDarkStarSkillGrowth.zoneDamage(owner);
        // The zone is a cube of half-width 1.5 times the shadow radius, so its corners reach
        // farther than that radius.
        double reach = getShadowRadius() * 1.5;
        Vec3 center = this.m_20182_();

        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center.f_82479_ - reach, center.f_82480_ - reach, center.f_82481_ - reach,
                        center.f_82479_ + reach, center.f_82480_ + reach, center.f_82481_ + reach),
                e -> e.m_6084_() && e != owner && e.m_142065_())) {
            // Everything in the zone is damaged; only non-player entities get
            // a velocity nudge toward the center.
            if (damage > 0.0F) {
                TechniqueDamageSources.deal(target, owner, damage);
            }
            if (!(target instanceof Player)) {
                // Each pulse adds a fixed 0.08 toward the center to the target's velocity,
                // whatever its distance.
                Vec3 pull = center.m_82546_(target.m_20182_()).m_82541_().m_82490_(0.08);
                target.m_20256_(target.m_20184_().m_82549_(pull));
                target.f_19864_ = true;
            }
        }
    }

    private void extinguish(ServerLevel level) {
        Vec3 center = this.m_20182_();
        // Emits 20 particles spread over 0.3 of the shadow radius on each axis, then removes the
        // entity.
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_,
                20, getShadowRadius() * 0.3, getShadowRadius() * 0.3, getShadowRadius() * 0.3, 0.02);
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Through the setter, a missing key read as 0 is stored as 0.1.
        setSchwarzschildRadius(tag.m_128457_("SchwarzschildRadius"));
        // A tag without this key reads 0, which is PHASE_PASSIVE.
        skillPhase = tag.m_128451_("SkillPhase");
        flightTicks = tag.m_128451_("FlightTicks");
        settleTicks = tag.m_128451_("SettleTicks");
        damageCooldown = tag.m_128451_("DamageCooldown");
        flightDirX = tag.m_128459_("FlightDirX");
        flightDirY = tag.m_128459_("FlightDirY");
        flightDirZ = tag.m_128459_("FlightDirZ");
        // The owner is restored only when the key is present; otherwise the field keeps its
        // current value.
        if (tag.m_128403_("SkillOwner")) {
            skillOwner = tag.m_128342_("SkillOwner");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("SchwarzschildRadius", getSchwarzschildRadius());
        tag.m_128405_("SkillPhase", skillPhase);
        tag.m_128405_("FlightTicks", flightTicks);
        tag.m_128405_("SettleTicks", settleTicks);
        tag.m_128405_("DamageCooldown", damageCooldown);
        tag.m_128347_("FlightDirX", flightDirX);
        tag.m_128347_("FlightDirY", flightDirY);
        tag.m_128347_("FlightDirZ", flightDirZ);
        if (skillOwner != null) {
            tag.m_128362_("SkillOwner", skillOwner);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
