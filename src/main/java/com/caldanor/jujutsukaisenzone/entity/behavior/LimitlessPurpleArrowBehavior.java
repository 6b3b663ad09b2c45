/*
 * Moves a projectile effect in a straight line at a fixed velocity per tick. On the server it
 * clears blocks and damages living entities inside a 2-block sphere around its position on every
 * tick. configure supplies the owner and velocity; NBT keeps the velocity as three doubles and the
 * owner as a UUID. The owner is resolved each tick only to scale damage and to exclude it from
 * hits. This behavior removes the entity only when its block position fails the level's m_46805_
 * check.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.util.AreaShape;
import com.caldanor.jujutsukaisenzone.entity.util.BlockErase;
import com.caldanor.jujutsukaisenzone.entity.util.GeometryUtils;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LimitlessPurpleArrowBehavior extends EffectBehavior {
    public static final String ID = "limitless_purple_arrow";

    @Nullable
    private UUID ownerUuid;

    /**
     * Distance moved per tick, applied both as motion and as a direct position step.
     */
    private Vec3 velocity = Vec3.f_82478_;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, Vec3 velocity) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.velocity = velocity;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // This is the behavior's only exit: once the check fails at the entity's block position,
        // it is removed before moving.
        if (!entity.m_9236_().m_46805_(entity.m_20183_())) {
            entity.m_146870_();
            return;
        }

        entity.m_20242_(true);
        entity.m_20256_(this.velocity);
        // Position is stepped by the full velocity directly, so each tick covers exactly that
        // distance.
        entity.m_146884_(entity.m_20182_().m_82549_(this.velocity));
        eraseBlocksInSphere(entity);
        damageLivingInSphere(entity);
    }

    private void eraseBlocksInSphere(SpecialEffectEntity entity) {
        Level level = entity.m_9236_();
        if (level.m_5776_()) {
            return;
        }
        AreaShape shape = AreaShape.sphere(
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                2.0D);

        // Positions that fail m_151570_ or the m_6857_ bounds check are left alone, as are
        // positions whose state is m_60795_; every other position is set to the default state of
        // Blocks.f_50016_ with flag value 35.
        BlockErase.forEach(level, shape, (lv, pos) -> {
            if (lv.m_151570_(pos)
                    || !lv.m_6857_().m_61937_(pos)) {
                return false;
            }
            if (lv.m_8055_(pos).m_60795_()) {
                return false;
            }
            lv.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
            return false;
        });
    }

    private void damageLivingInSphere(SpecialEffectEntity entity) {
        Level level = entity.m_9236_();
        if (level.m_5776_()) {
            return;
        }

        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        double r = 2.0D;
        double rSqr = r * r;
        // The box query is a rough pass; the sphere test below keeps only entities whose bounding
        // box meets the radius-2 sphere (squared radius 4).
        AABB query = new AABB(cx, cy, cz, cx, cy, cz).m_82400_(r);

        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        // A base ratio of 20 goes through SkillUpgradeLogic.scaleRatio for the owner's limitless /
        // limitless_purple entry, then SkillDamageResolver turns it into damage; both run once per
        // tick for all targets.
        float ratio = SkillUpgradeLogic.scaleRatio(owner,
                "limitless",
                "limitless_purple",
                20.0F);
        float dmg = SkillDamageResolver.technique(owner, ratio);

        // Targets are hit again on every tick they stay inside the sphere, since nothing records
        // who was already hit.
        for (LivingEntity target : level.m_45976_(LivingEntity.class, query)) {
            if (!target.m_6084_()
                    || !GeometryUtils.aabbIntersectsSphere(cx, cy, cz, rSqr, target.m_20191_())) {
                continue;
            }
            // The owner is matched by UUID and skipped; with no resolvable owner, no one is
            // excluded.
            if (owner != null && target.m_20148_().equals(owner.m_20148_())) {
                continue;
            }
            DamageSource source = TechniqueDamageSources.techniqueSource(level, owner);
            TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, "limitless_purple", () -> {
                if (target instanceof Player) {
                    target.m_6469_(source, dmg);
                } else {
                    target.m_6469_(source, dmg);
                    // Non-players that are no longer m_6084_ after the hit are also given
                    // m_146870_; players only take the damage.
                    if (!target.m_6084_()) {
                        target.m_146870_();
                    }
                }
            });
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128347_("VelX", this.velocity.f_82479_);
        tag.m_128347_("VelY", this.velocity.f_82480_);
        tag.m_128347_("VelZ", this.velocity.f_82481_);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.velocity = new Vec3(tag.m_128459_("VelX"), tag.m_128459_("VelY"), tag.m_128459_("VelZ"));
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
