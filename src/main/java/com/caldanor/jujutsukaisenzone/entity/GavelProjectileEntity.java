/*
 * Defines a thrown item projectile with stronger gravity than the vanilla default of 0.03. It
 * explodes wherever it hits a block or an entity. On an entity hit it also damages any living
 * target other than its thrower. Each hit handler runs its server work inside
 * TechniqueDamageSources.runWithTypeCrit, with the TECHNIQUE type and the "judgment_gavel" key.
 * Explosion power, explosion interaction and projectile damage all come from GavelFormStats, based
 * on the carried item stack and the owner.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skill.GavelFormStats;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class GavelProjectileEntity extends ThrowableItemProjectile {

    public static final float BASE_DAMAGE = 0.3F;
    public static final float IMPACT_EXPLOSION_POWER = 1.5F;

    public GavelProjectileEntity(EntityType<? extends GavelProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the registered gavel type and passes the shooter to the superclass, which makes it the
     * owner.
     */
    public GavelProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.GAVEL_PROJECTILE.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.SM_GAVEL_WEAPON.get();
    }

    @Override
    protected float getGravity() {
        return 0.05F;
    }

    /**
     * The explosion comes before the direct damage. Non-living hits still explode, and the thrower
     * never takes the direct hit. An owner that is not a living entity is passed on as null.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, "judgment_gavel", () -> {
                this.detonateAt(result.getLocation());
                Entity hit = result.getEntity();
                Entity owner = this.getOwner();
                if (hit instanceof LivingEntity living && hit != owner) {
                    LivingEntity ownerLiving = owner instanceof LivingEntity livingOwner ? livingOwner : null;
                    DamageSource source = this.damageSources().thrown(this, owner);
                    living.hurt(source, SkillDamageResolver.technique(ownerLiving, GavelFormStats.getProjectileDamage(this.getItem(), ownerLiving)));
                }
            });
        }
        // Discarding outside the server check removes the projectile on clients too, right after
        // impact.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, "judgment_gavel", () -> this.detonateAt(result.getLocation()));
        }
        this.discard();
    }

    /**
     * The projectile is the explosion's source entity, and false means the explosion starts no
     * fires.
     */
    private void detonateAt(Vec3 impact) {
        ItemStack stack = this.getItem();
        this.level().explode(this, impact.x, impact.y, impact.z, GavelFormStats.getExplosionPower(stack,
                        this.getOwner() instanceof LivingEntity ownerLiving ? ownerLiving : null),
                false, GavelFormStats.getExplosionInteraction(stack));
    }
}
