/*
 * Handles Wardens that carry the Ten Shadows owner key together with the Mahoraga index. Within
 * DARKNESS_DENY_RANGE of such a Warden, the two effects isVisionDebuff matches are refused when
 * offered and removed if they are added anyway. On every tick such a Warden has a brain memory
 * rewritten and is moved out of the DIGGING or EMERGING pose. If it is also friendly-owned, its
 * anger and target toward the owner are reset.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsWardenEvents {

    /**
     * The size passed to m_82400_ when isNearTenShadowsMahoraga builds its search box around an
     * entity.
     */
    private static final double DARKNESS_DENY_RANGE = 24.0;

    private TenShadowsWardenEvents() {}

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null || !isVisionDebuff(instance)) {
            return;
        }
        if (isNearTenShadowsMahoraga(event.getEntity())) {
            // DENY makes Forge refuse the effect before it is applied. The Added handler below
            // removes the effect if it gets added anyway.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null || !isVisionDebuff(instance)) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (!isNearTenShadowsMahoraga(entity)) {
            return;
        }

        // Removes both matched effects, not only the one just added, so neither stays on an entity
        // near the Warden.
        entity.m_21195_(MobEffects.f_216964_);
        entity.m_21195_(MobEffects.f_19610_);
    }

    @SubscribeEvent
    public static void onMahoragaTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        if (warden.m_9236_().f_46443_) return;
        if (!isTenShadowsMahoraga(warden)) return;

        // Writes Unit.INSTANCE into f_217770_ with 1200L on every tick, so the value is rewritten
        // each tick.
        warden.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 1200L);
        Pose pose = warden.m_20089_();
        // A Warden in Pose.DIGGING or Pose.EMERGING is set to Pose.STANDING on the next tick, so
        // neither pose lasts.
        if (pose == Pose.DIGGING
                || pose == Pose.EMERGING) {
            warden.m_20124_(Pose.STANDING);
        }

        // A Mahoraga without a friendly owner keeps its normal anger; only the memory and pose
        // steps above apply to it.
        if (TenShadowsSummonLogic.isFriendlyOwned(warden)) {
            suppressOwnerAnger(warden);
        }
    }

    private static void suppressOwnerAnger(Warden warden) {
        if (!(warden.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // m_128403_ runs first, so m_128342_ is called only when the owner key is present.
        if (!warden.getPersistentData().m_128403_("jujutsukaisenzone_ten_shadows_owner")) {
            return;
        }
        UUID ownerId = warden.getPersistentData().m_128342_("jujutsukaisenzone_ten_shadows_owner");

        Entity owner = level.m_46003_(ownerId);
        if (owner == null) {
            owner = level.m_8791_(ownerId);
        }
        if (owner != null) {
            warden.m_219428_(owner);
        }

        // Only a target equal to the owner is dropped. Unlike TenShadowsAllyEvents, this does not
        // check other shikigami of the same owner.
        LivingEntity mobTarget = warden.m_5448_();
        if (mobTarget != null && mobTarget.m_20148_().equals(ownerId)) {
            warden.m_6710_(null);
            warden.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_217782_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_217783_);
        }
    }

    private static boolean isVisionDebuff(MobEffectInstance instance) {
        // Compares the effect with ==, so only MobEffects.f_216964_ and f_19610_ match.
        return instance.m_19544_() == MobEffects.f_216964_ || instance.m_19544_() == MobEffects.f_19610_;
    }

    private static boolean isNearTenShadowsMahoraga(LivingEntity target) {
        // A null target, or a target outside a ServerLevel, never counts as near.
        if (target == null) return false;
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        AABB box = target.m_20191_().m_82400_(DARKNESS_DENY_RANGE);
        // Returns true at the first qualifying Warden. A box holding only Wardens without the key
        // or with another index yields false.
        for (Warden warden : level.m_45976_(Warden.class, box)) {
            if (isTenShadowsMahoraga(warden)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the owner key to be present and the stored index to equal
     * TenShadowsShikigami.MAHORAGA.index(). Without the key, the index is never read.
     */
    private static boolean isTenShadowsMahoraga(Warden warden) {
        if (!warden.getPersistentData().m_128403_("jujutsukaisenzone_ten_shadows_owner")) {
            return false;
        }
        return warden.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index")
                == TenShadowsShikigami.MAHORAGA.index();
    }
}
