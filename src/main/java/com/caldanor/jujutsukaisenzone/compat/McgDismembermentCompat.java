/*
 * Maps the mod's RatioBodyPart to the mcg library's BodyPart and drives that library's
 * dismemberment. sever works server-side only. It resolves the target's anatomy profile and
 * refuses any part that cannot be severed or is already missing. It then severs the part,
 * optionally starts bleeding, refreshes the entity's size, spawns the severed-part entity, syncs
 * over the network, and kills the target on decapitation when the profile says so. isMissing is a
 * read-only query.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.caldanor.jujutsukaisenzone.technique.skill.RatioBodyPart;

import de.anwender.mcg.anatomy.AnatomyProfile;
import de.anwender.mcg.anatomy.AnatomyProfiles;
import de.anwender.mcg.anatomy.BodyPart;
import de.anwender.mcg.anatomy.DismembermentData;
import de.anwender.mcg.entity.SeveredPartEntity;
import de.anwender.mcg.network.McgNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

public final class McgDismembermentCompat {
    private McgDismembermentCompat() {
    }

    public static boolean sever(LivingEntity target, RatioBodyPart part, boolean startBleed) {
        // Returns false on the client, so only the server changes dismemberment state.
        if (target == null || part == null || target.level().isClientSide) {
            return false;
        }
        BodyPart mcgPart = toMcg(part);
        if (mcgPart == null) {
            return false;
        }
        // A target with no resolvable anatomy profile cannot lose parts.
        AnatomyProfile profile = AnatomyProfiles.resolve(target).orElse(null);
        if (profile == null || !profile.canSever(mcgPart)) {
            return false;
        }
        // An already-missing part returns false before any work is done, so a second call never
        // spawns a duplicate severed part or bleeds again.
        if (DismembermentData.isMissing(target, mcgPart)) {
            return false;
        }
        // The library may still refuse the sever. In that case nothing else happens.
        if (!DismembermentData.sever(target, mcgPart)) {
            return false;
        }
        // Undead targets never bleed, even when startBleed is true.
        if (startBleed && target.getMobType() != MobType.UNDEAD) {
            DismembermentData.startBleeding(target);
        }
        // Recomputes the entity's dimensions now that the part is gone.
        target.refreshDimensions();
        if (target.level() instanceof ServerLevel serverLevel) {
            SeveredPartEntity.spawn(serverLevel, target, mcgPart, profile.bodyPlan());
        }
        // Runs after both the state change and the spawn, so clients receive the updated state.
        McgNetwork.sync(target);
        // Only the head, and only with a profile that enables it, kills the target. It does so
        // with generic-kill damage of Float.MAX_VALUE.
        if (mcgPart == BodyPart.HEAD && profile.decapitationKills()) {
            target.hurt(target.damageSources().genericKill(), Float.MAX_VALUE);
        }
        return true;
    }

    @Deprecated
    public static boolean sever(LivingEntity target, RatioBodyPart part) {
        return sever(target, part, true);
    }

    public static boolean isMissing(LivingEntity target, RatioBodyPart part) {
        BodyPart mcgPart = toMcg(part);
        return mcgPart != null && DismembermentData.isMissing(target, mcgPart);
    }

    private static BodyPart toMcg(RatioBodyPart part) {
        // A switch expression without a default must cover every enum constant, so these six cases
        // map each RatioBodyPart to the BodyPart with the same name.
        return switch (part) {
            case HEAD -> BodyPart.HEAD;
            case TORSO -> BodyPart.TORSO;
            case LEFT_ARM -> BodyPart.LEFT_ARM;
            case RIGHT_ARM -> BodyPart.RIGHT_ARM;
            case LEFT_LEG -> BodyPart.LEFT_LEG;
            case RIGHT_LEG -> BodyPart.RIGHT_LEG;
        };
    }
}
