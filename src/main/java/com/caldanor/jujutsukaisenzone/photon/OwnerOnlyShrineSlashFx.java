/*
 * Sends shrine slash photon effects to one player only, turning an effect id and a parameter
 * preset into a mount or remove packet through ModNetwork. Each named helper fixes an id and a
 * preset, so callers pass only the player and the entity the effect attaches to.
 * resolveOwnerPlayer turns a stored owner UUID into that player, and every send does nothing when
 * the player is null.
 */
package com.caldanor.jujutsukaisenzone.photon;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shrine slash overlays that are sent only to the skill owner.
 */
public final class OwnerOnlyShrineSlashFx {
    private OwnerOnlyShrineSlashFx() {
    }

    @Nullable
    public static ServerPlayer resolveOwnerPlayer(ServerLevel level, @Nullable UUID ownerUuid) {
        // Returns null rather than looking anything up when the level's m_7654_() is null or no
        // UUID was given; the result is @Nullable, so callers check it before mounting.
        if (level.m_7654_() == null || ownerUuid == null) {
            return null;
        }

        return level.m_7654_().m_6846_().m_11259_(ownerUuid);
    }

    public static void mount(ServerPlayer owner, Entity anchor, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        // The mount is skipped when the anchor's m_6084_() is false; remove has no such check, so
        // a removal is still sent where a mount would be skipped.
        if (owner == null || !anchor.m_6084_()) {
            return;
        }

        ModNetwork.sendOwnerOnlyPhotonMount(owner, anchor.m_19879_(), fxId, params);
    }

    public static void remove(ServerPlayer owner, Entity anchor, ResourceLocation fxId, boolean force) {
        if (owner == null) {
            return;
        }

        ModNetwork.sendOwnerOnlyPhotonRemove(owner, anchor.m_19879_(), fxId, force);
    }

    /**
     * A horizontal value of true picks SLASH_KAI_2 and false picks SLASH_KAI_1; both use the
     * KAI_SLASH preset with look auto-rotate.
     */
    public static void mountKaiArrival(ServerPlayer owner, Entity anchor, boolean horizontal) {
        mount(
                owner,
                anchor,
                horizontal ? ShrineSlashFxIds.SLASH_KAI_2 : ShrineSlashFxIds.SLASH_KAI_1,
                OwnerOnlyPhotonFxParams.KAI_SLASH
        );
    }

    public static void mountFlyobj(ServerPlayer owner, Entity anchor) {
        mount(owner, anchor, ShrineSlashFxIds.SLASH_KAI_FLYOBJ, OwnerOnlyPhotonFxParams.KAI_SLASH);
    }

    /**
     * Every removal in this class passes force false, unlike the trial spotlight, which forces its
     * removal.
     */
    public static void removeFlyobj(ServerPlayer owner, Entity anchor) {
        remove(owner, anchor, ShrineSlashFxIds.SLASH_KAI_FLYOBJ, false);
    }

    public static void mountHachi(ServerPlayer owner, Entity target) {
        mount(owner, target, ShrineSlashFxIds.SLASH_HACHI, OwnerOnlyPhotonFxParams.HACHI);
    }

    public static void removeHachi(ServerPlayer owner, Entity target) {
        remove(owner, target, ShrineSlashFxIds.SLASH_HACHI, false);
    }

    /**
     * The domain slash and the power slash differ only in effect id and share DOMAIN_DEFAULT, so a
     * removal must name the same id its mount used.
     */
    public static void mountDomainSlash(ServerPlayer caster, LivingEntity target) {
        mount(
                caster,
                target,
                ShrineSlashFxIds.SHRINE_SLASH,
                OwnerOnlyPhotonFxParams.DOMAIN_DEFAULT
        );
    }

    public static void removeDomainSlash(ServerPlayer caster, LivingEntity target) {
        remove(caster, target, ShrineSlashFxIds.SHRINE_SLASH, false);
    }

    public static void mountDomainPowerSlash(ServerPlayer caster, LivingEntity target) {
        mount(
                caster,
                target,
                ShrineSlashFxIds.SHRINE_SLASH_POWER,
                OwnerOnlyPhotonFxParams.DOMAIN_DEFAULT
        );
    }

    public static void removeDomainPowerSlash(ServerPlayer caster, LivingEntity target) {
        remove(caster, target, ShrineSlashFxIds.SHRINE_SLASH_POWER, false);
    }
}
