/*
 * Spawns, recalls and tracks a player's Ten Shadows shikigami on the server. toggleShikigami
 * checks the player's mode and contract and prunes dead roster ids; it then either discards the
 * slot's bodies through recall or spawns a new group through summon. appendSummons adds extra
 * bodies to an existing slot around a given point. prepareShikigami tags every spawned body with
 * the owner's UUID and slot index in its persistent data, and the accepted UUIDs are stored per
 * slot in PlayerTenShadowsRosterData. Summon, recall, dismissAll and an appendSummons that spawns
 * anything then call TenShadowsPresenceBonuses.refresh, so the owner's bonuses follow the roster.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsPresenceBonuses;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsApplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

public final class TenShadowsSummonLogic {
    /**
     * Persistent-data key holding the owner's UUID; its presence is what isFriendlyOwned and
     * getOwnerId test for.
     */
    public static final String TAG_OWNER = "jujutsukaisenzone_ten_shadows_owner";
    /**
     * Persistent-data key for the shikigami slot index, written by prepareShikigami; nothing in
     * this class reads it back.
     */
    public static final String TAG_INDEX = "jujutsukaisenzone_ten_shadows_index";

    private TenShadowsSummonLogic() {
    }

    /**
     * Only a living entity that carries the owner tag counts. Even then it returns false when the
     * entity's jujutsukaisenzone_ten_shadows_ritual boolean is set, so a tagged body marked that
     * way is not treated as friendly.
     */
    public static boolean isFriendlyOwned(Entity entity) {
        if (entity instanceof LivingEntity living && living.getPersistentData().m_128403_(TAG_OWNER)) {
            return !living.getPersistentData().m_128471_("jujutsukaisenzone_ten_shadows_ritual");
        }
        return false;
    }

    /**
     * A null ownerId, a non-living entity or a ritual-flagged body never matches; otherwise the
     * stored owner UUID is compared with ownerId.
     */
    public static boolean isOwnedBy(Entity entity, UUID ownerId) {
        if (ownerId == null || !isFriendlyOwned(entity)) {
            return false;
        }
        return ownerId.equals(entity.getPersistentData().m_128342_(TAG_OWNER));
    }

    /**
     * Unlike isOwnedBy, this skips the living and ritual checks, so it also reports the owner of
     * ritual-flagged or non-living tagged entities; it returns null for a null entity or one
     * without the tag.
     */
    @Nullable
    public static UUID getOwnerId(Entity entity) {
        if (entity != null && entity.getPersistentData().m_128403_(TAG_OWNER)) {
            return entity.getPersistentData().m_128342_(TAG_OWNER);
        }
        return null;
    }

    /**
     * Silently does nothing if canControl fails or the index maps to no shikigami; if that
     * shikigami is not tamed yet, a yellow action-bar message is shown instead.
     */
    public static void toggleShikigami(ServerPlayer player, int shikigamiIndex) {
        if (!canControl(player)) {
            return;
        }
        TenShadowsShikigami shikigami = TenShadowsShikigami.byIndex(shikigamiIndex);
        if (shikigami == null) {
            return;
        }
        if (!PlayerTenShadowsContractData.isTamed(player, shikigami)) {
            player.m_5661_(Component.m_237113_("\u5c1a\u672a\u8c03\u4f0f \u00b7 " + shikigami.displayName()).m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // Pruning first means a slot whose bodies have all died or vanished reads as empty, so the
        // toggle summons again instead of recalling nothing.
        pruneDead(player, shikigamiIndex);
        if (PlayerTenShadowsRosterData.hasAliveEntry(player, shikigamiIndex)) {
            recall(player, shikigami);
        } else {
            summon(player, shikigami);
        }
    }

    public static void dismissAll(ServerPlayer player) {
        dismissAll(player, true);
    }

    /**
     * Discards the bodies in every roster slot; when announce is true, it sends one gray message
     * for each slot whose index maps to a known shikigami.
     */
    public static void dismissAll(ServerPlayer player, boolean announce) {
        if (player == null) {
            return;
        }
        Map<Integer, List<UUID>> snapshot = PlayerTenShadowsRosterData.snapshot(player);
        for (Map.Entry<Integer, List<UUID>> entry : snapshot.entrySet()) {
            TenShadowsShikigami shikigami = TenShadowsShikigami.byIndex(entry.getKey());
            discardEntities(player.m_284548_(), entry.getValue());
            if (announce && shikigami != null) {
                player.m_5661_(Component.m_237113_("\u6536\u56de \u00b7 " + shikigami.displayName()).m_130940_(ChatFormatting.GRAY), true);
            }
        }
        // The roster is cleared only after every slot's entities are discarded, and bonuses are
        // refreshed last so they see the empty roster.
        PlayerTenShadowsRosterData.clearAll(player);
        TenShadowsPresenceBonuses.refresh(player);
    }

    /**
     * All five checks must pass: Epic Fight battle mode, the Ten Shadows technique, shikigami
     * mode, m_6084_ true and m_5833_ false.
     */
    private static boolean canControl(ServerPlayer player) {
        return EpicFightCompat.isBattleMode(player)
                && PlayerTechniqueData.isTenShadows(player)
                && PlayerTenShadowsModeData.isShikigamiMode(player)
                && player.m_6084_()
                && !player.m_5833_();
    }

    /**
     * Spawns shikigami.spawnCount() bodies around a point 1.5 blocks ahead of the player along the
     * horizontal look components, at the player's Y and yaw.
     */
    private static void summon(ServerPlayer player, TenShadowsShikigami shikigami) {
        ServerLevel level = player.m_284548_();
        List<UUID> spawned = new ArrayList<>();
        Vec3 look = player.m_20154_();
        Vec3 base = player.m_20182_().m_82520_(look.f_82479_ * 1.5, 0, look.f_82481_ * 1.5);
        int count = shikigami.spawnCount();
        for (int i = 0; i < count; i++) {
            // Several bodies form rows of four, 0.6 apart on world X (offsets −0.9, −0.3, 0.3,
            // 0.9), and each new row moves 0.6 along world Z, so the grid does not turn with
            // facing. For example, i = 5 gives ox = 1·0.6 − 0.9 = −0.3 and oz = 1·0.6 = 0.6. A
            // single body sits exactly at base.
            double ox = count == 1 ? 0 : (i % 4) * 0.6 - 0.9;
            double oz = count == 1 ? 0 : (i / 4) * 0.6;
            Entity entity = shikigami.placeholderType().m_20615_(level);
            // If the created entity is null or not living, that grid cell stays empty and the loop
            // moves on.
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            living.m_7678_(base.f_82479_ + ox, player.m_20186_(), base.f_82481_ + oz, player.m_146908_(), 0);
            prepareShikigami(player, living, shikigami, i);
            // Only bodies the level accepted go into the roster list.
            if (level.m_7967_(living)) {
                spawned.add(living.m_20148_());
            }
        }
        // When nothing spawned, the roster slot and bonuses are left untouched and a red failure
        // message is shown.
        if (spawned.isEmpty()) {
            player.m_5661_(Component.m_237113_("\u53ec\u5524\u5931\u8d25 \u00b7 " + shikigami.displayName()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        PlayerTenShadowsRosterData.put(player, shikigami.index(), spawned);
        TenShadowsPresenceBonuses.refresh(player);
        player.m_5661_(Component.m_237113_("\u53ec\u51fa \u00b7 " + shikigami.displayName()).m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Discards each rostered body the level can still find; ids with no entity are simply dropped
     * when the slot is cleared.
     */
    private static void recall(ServerPlayer player, TenShadowsShikigami shikigami) {
        List<UUID> ids = PlayerTenShadowsRosterData.get(player, shikigami.index());
        discardEntities(player.m_284548_(), ids);
        PlayerTenShadowsRosterData.clearSlot(player, shikigami.index());
        TenShadowsPresenceBonuses.refresh(player);
        player.m_5661_(Component.m_237113_("\u6536\u56de \u00b7 " + shikigami.displayName()).m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Keeps only ids whose entity is found and passes m_6084_. It clears the slot when none
     * remain, and writes nothing when all are alive. For example, 3 ids with 2 alive writes back
     * just those 2.
     */
    private static void pruneDead(ServerPlayer player, int shikigamiIndex) {
        List<UUID> ids = PlayerTenShadowsRosterData.get(player, shikigamiIndex);
        if (ids.isEmpty()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        List<UUID> alive = new ArrayList<>();
        for (UUID id : ids) {
            Entity entity = level.m_8791_(id);
            if (entity != null && entity.m_6084_()) {
                alive.add(id);
            }
        }
        if (alive.isEmpty()) {
            PlayerTenShadowsRosterData.clearSlot(player, shikigamiIndex);
        } else if (alive.size() != ids.size()) {
            PlayerTenShadowsRosterData.put(player, shikigamiIndex, alive);
        }
    }

    /**
     * Ids that resolve to no entity in this level are ignored.
     */
    private static void discardEntities(ServerLevel level, List<UUID> ids) {
        for (UUID id : ids) {
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    /**
     * Sets the name, ownership tags and per-type setup on a freshly created body before it is
     * added to the level; spawnIndex 0 picks the white variant or collar for dogs, and any other
     * index picks black.
     */
    private static void prepareShikigami(ServerPlayer owner, LivingEntity entity, TenShadowsShikigami shikigami, int spawnIndex) {
        String name = shikigami.displayName();
        // Divine dogs get a per-index name instead of the shared display name: index 0 gets one
        // name and every other index the other.
        if (shikigami == TenShadowsShikigami.DIVINE_DOGS) {
            name = spawnIndex == 0 ? "\u7389\u72ac\u00b7\u767d" : "\u7389\u72ac\u00b7\u9ed1";
        }
        entity.m_6593_(Component.m_237113_(name));
        entity.m_20340_(true);
        CompoundTag data = entity.getPersistentData();
        // These two tags are what isFriendlyOwned, isOwnedBy and getOwnerId read back later.
        data.m_128362_(TAG_OWNER, owner.m_20148_());
        data.m_128405_(TAG_INDEX, shikigami.index());
        if (entity instanceof Mob mob) {
            mob.m_21557_(false);
            mob.m_21530_();
        }
        // Because of the else, a body that matches JadeDogEntity never reaches the Wolf branch and
        // gets no collar colour.
        if (entity instanceof JadeDogEntity jadeDog) {
            jadeDog.setWhiteVariant(spawnIndex == 0);
            jadeDog.applyMaturityFromOwner(owner);
            jadeDog.m_7105_(true);
            jadeDog.m_21816_(owner.m_20148_());
            jadeDog.m_21839_(false);
        } else if (entity instanceof Wolf wolf) {
            wolf.m_7105_(true);
            wolf.m_21816_(owner.m_20148_());
            wolf.m_21839_(false);
            wolf.m_30397_(spawnIndex == 0 ? DyeColor.WHITE : DyeColor.BLACK);
        }
        if (entity instanceof Hoglin hoglin) {
            hoglin.m_34564_(true);
        }
        if (entity instanceof Ravager) {
            entity.m_20256_(Vec3.f_82478_);
        }
        // Tamed stats are applied last, after all type-specific setup.
        TenShadowsShikigamiStatsApplier.applyTamed(entity, shikigami, owner);
    }

    /**
     * Adds count more bodies to an existing slot, spaced evenly on a 1.4-block circle around
     * center, and returns how many the level accepted; it returns 0 for any null argument or count
     * <= 0.
     */
    public static int appendSummons(ServerPlayer player, TenShadowsShikigami shikigami, int count, Vec3 center) {
        if (player == null || shikigami == null || count <= 0 || center == null) {
            return 0;
        }
        ServerLevel level = player.m_284548_();
        // Works on a new list seeded with the slot's current ids, so new ids are appended after
        // the existing ones.
        List<UUID> roster = new ArrayList<>(PlayerTenShadowsRosterData.get(player, shikigami.index()));
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // The angle steps by 2π/count; with count 4 the offsets land at (1.4, 0), (0, 1.4),
            // (−1.4, 0) and (0, −1.4).
            double angle = 2.0 * Math.PI * i / count;
            double ox = Math.cos(angle) * 1.4;
            double oz = Math.sin(angle) * 1.4;
            Entity entity = shikigami.placeholderType().m_20615_(level);
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            living.m_7678_(center.f_82479_ + ox, center.f_82480_, center.f_82481_ + oz, player.m_146908_(), 0);
            // When the slot already holds ids, spawnIndex is never 0, so divine dogs added this
            // way take the non-white name and variant.
            prepareShikigami(player, living, shikigami, roster.size() + i);
            if (level.m_7967_(living)) {
                roster.add(living.m_20148_());
                spawned++;
            }
        }
        // Roster and bonuses are written only when at least one body spawned.
        if (spawned > 0) {
            PlayerTenShadowsRosterData.put(player, shikigami.index(), roster);
            TenShadowsPresenceBonuses.refresh(player);
        }
        return spawned;
    }
}
