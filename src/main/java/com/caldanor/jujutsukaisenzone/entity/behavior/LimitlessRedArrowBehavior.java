/*
 * Flies a charge along a fixed per-tick velocity and explodes it on the first block or living
 * entity in its path. Each tick traces the block path from the current to the next position, then
 * sweeps the travelled segment for living targets other than the owner. A hit runs onHit: it
 * explodes, shields the owner from the blast's push, applies its own radial knockback, adds
 * particles and starts the smoke effect. After that the behavior only holds the entity still
 * through a short countdown and then discards it. All state goes through NBT, so a reloaded charge
 * carries on flying or counting down.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessRedSkillGrowth;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Лиштнэсс: летящий заряд + взрыв при попадании в блок или существо.
 */
public class LimitlessRedArrowBehavior extends EffectBehavior {

    public static final String ID = "limitless_red_arrow";
    /**
     * Set in the owner's persistent data just before the explosion call and removed just after it,
     * so it exists only while the blast is processed.
     */
    private static final String TAG_TEMP_RED_EXPLOSION_IMMUNE = "jujutsukaisenzone_red_explosion_immune";

    @Nullable
    private UUID ownerUuid;
    private boolean allowOwnerKnockback;
    private boolean exploded;
    /**
     * -1 means no countdown has started; onHit sets it to 10.
     */
    private int postExplosionLifeTicks = -1;
    /**
     * Default power, used until configure or readFromNbt replaces it.
     */
    private float explosionPower = 14.0F;
    /**
     * Displacement per tick; it stays zero until configured, so an unconfigured charge does not
     * move.
     */
    private Vec3 velocity = Vec3.f_82478_;

    @Override
    public String id() {
        return ID;
    }

    /**
     * Clears exploded, so a reused instance flies again; power is taken from the owner's skill
     * growth, and a null owner is passed straight through.
     */
    public void configure(@Nullable LivingEntity owner, boolean allowOwnerKnockback, Vec3 velocity) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.allowOwnerKnockback = allowOwnerKnockback;
        this.exploded = false;
        this.explosionPower = LimitlessRedSkillGrowth.explosionPower(owner);
        this.velocity = velocity;
    }

    public float explosionPower() {
        return this.explosionPower;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (this.exploded) {
            entity.m_20256_(Vec3.f_82478_);
            // Post-decrement: after onHit sets 10 the check sees 10, 9, …, 0, so the entity is
            // discarded on the eleventh exploded tick; a loaded value of -1 discards it on the
            // first.
            if (this.postExplosionLifeTicks-- <= 0) {
                entity.m_146870_();
            }
            return;
        }

        // Gravity is off, so the stored velocity alone drives the motion.
        entity.m_20242_(true);
        entity.m_20256_(this.velocity);
        Vec3 pos = entity.m_20182_();
        Vec3 nextPos = pos.m_82549_(this.velocity);

        // Traces the whole path from the current to the next position, so no block on the way is
        // skipped.
        HitResult blockHit = entity.m_9236_().m_45547_(new ClipContext(pos, nextPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            // Moves the charge to the hit point, so the explosion is centred on the surface rather
            // than past it.
            entity.m_146884_(blockHit.m_82450_());
            onHit(entity);
            return;
        }

        entity.m_146884_(nextPos);
        // Stretches the box back along the travelled segment so fast charges cannot pass over a
        // target; with velocity (4, 0, 0) the box reaches 4 blocks toward -x.
        AABB box = entity.m_20191_().m_82369_(this.velocity.m_82490_(-1.0D));
        for (LivingEntity target : entity.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (target == entity) {
                continue;
            }
            if (this.ownerUuid != null && this.ownerUuid.equals(target.m_20148_())) {
                continue;
            }
            if (!target.m_6084_()) {
                continue;
            }
            // Only the first target that passes the filters triggers the hit.
            onHit(entity);
            return;
        }
    }

    private void onHit(SpecialEffectEntity entity) {
        LivingEntity ownerLiving = resolveOwner(entity, this.ownerUuid);
        Vec3 ownerVelocityBeforeExplosion = ownerLiving == null ? null : ownerLiving.m_20184_();
        // Set before anything else, so every later tick only counts down.
        this.exploded = true;
        this.postExplosionLifeTicks = 10;
        entity.m_20256_(Vec3.f_82478_);

        // The owner's motion is read before the blast and written back after it, cancelling any
        // push the explosion gives the owner; owner knockback is then decided only by
        // applyKnockback.
        if (ownerLiving != null) {
            ownerLiving.getPersistentData().m_128379_(TAG_TEMP_RED_EXPLOSION_IMMUNE, true);
        }
        entity.m_9236_().m_255391_(
                entity,
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                this.explosionPower,
                false,
                Level.ExplosionInteraction.TNT
        );
        if (ownerLiving != null) {
            ownerLiving.getPersistentData().m_128473_(TAG_TEMP_RED_EXPLOSION_IMMUNE);
            if (ownerVelocityBeforeExplosion != null) {
                ownerLiving.m_20256_(ownerVelocityBeforeExplosion);
                // Flags the restored motion so it is sent to the client.
                ownerLiving.f_19864_ = true;
            }
        }
        applyKnockback(entity);
        spawnExtraTntExplosionParticles(entity);

        // Command source based on the entity, with permission level 2 and suppressed output, so
        // the effect command runs with @s meaning this entity.
        var source = entity.m_20203_().m_81325_(2).m_81324_();
        // The server is null on the client side, and then the command is skipped.
        if (entity.m_20194_() != null) {
            entity.m_20194_().m_129892_().m_230957_(
                    source,
                    "photon fx photon:limitless_newaka_explostion_somke entity @s");
        }
    }

    /**
     * Server side only: three single bursts at the centre, then 32 particles spread up to 1.2
     * blocks on each axis.
     */
    private static void spawnExtraTntExplosionParticles(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        double spread = 1.2;
        for (int i = 0; i < 3; i++) {
            serverLevel.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        serverLevel.m_8767_(ParticleTypes.f_123813_, x, y, z, 32, spread, spread, spread, 0.0D);
    }

    private void applyKnockback(SpecialEffectEntity entity) {
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        double knockbackRadius = LimitlessRedSkillGrowth.knockbackRadius(owner);
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        // The query box is a cube; the distance check below cuts it down to a sphere of the same
        // radius.
        AABB area = new AABB(cx, cy, cz, cx, cy, cz).m_82400_(knockbackRadius);
        for (LivingEntity target : entity.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (!target.m_6084_()) {
                continue;
            }
            // The owner is skipped only when owner knockback is turned off.
            if (!this.allowOwnerKnockback && owner != null && target.m_20148_().equals(owner.m_20148_())) {
                continue;
            }
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            Vec3 offset = targetCenter.m_82492_(cx, cy, cz);
            double dist = offset.m_82553_();
            // Near-zero distances are skipped to avoid dividing by zero; targets in the cube's
            // corners beyond the radius are skipped too.
            if (dist < 1.0e-3D || dist > knockbackRadius) {
                continue;
            }
            Vec3 dir = offset.m_82490_(1.0D / dist);
            double falloff = 1.0D - (dist / knockbackRadius);
            // With radius 8 and distance 4, falloff is 0.5, horizontal strength is 3.2 × (0.25 +
            // 0.35) = 1.92 and the lift is 1.15 × (0.25 + 0.4) ≈ 0.75. The lift always points up,
            // whatever the direction, and the impulse is added to the target's current motion.
            double strength = 1.6D * 2.0D * (falloff * falloff + 0.35D);
            Vec3 impulse = new Vec3(dir.f_82479_ * strength, 1.15D * (falloff * falloff + 0.4D), dir.f_82481_ * strength);
            target.m_20256_(target.m_20184_().m_82549_(impulse));
            target.f_19864_ = true;
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128379_("Exploded", this.exploded);
        tag.m_128405_("PostExplosionLife", this.postExplosionLifeTicks);
        tag.m_128347_("VelX", this.velocity.f_82479_);
        tag.m_128347_("VelY", this.velocity.f_82480_);
        tag.m_128347_("VelZ", this.velocity.f_82481_);
        tag.m_128379_("AllowOwnerKnockback", this.allowOwnerKnockback);
        tag.m_128350_("ExplosionPower", this.explosionPower);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.exploded = tag.m_128471_("Exploded");
        // A missing countdown reads as -1, so an exploded charge with no count is discarded on its
        // next tick; a missing power reads as 14.
        this.postExplosionLifeTicks = tag.m_128441_("PostExplosionLife") ? tag.m_128451_("PostExplosionLife") : -1;
        this.velocity = new Vec3(tag.m_128459_("VelX"), tag.m_128459_("VelY"), tag.m_128459_("VelZ"));
        this.allowOwnerKnockback = tag.m_128471_("AllowOwnerKnockback");
        this.explosionPower = tag.m_128441_("ExplosionPower") ? tag.m_128457_("ExplosionPower") : 14.0F;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
