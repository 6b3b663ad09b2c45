/*
 * Tracks which SE entries a player has equipped. On the server the map lives in
 * JjkzPlayerDataStorage. On the client it lives in a persistent-data compound written by
 * applyClientSnapshot, and getEquippedMap picks the source by whether the player is a
 * ServerPlayer. tryEquip checks an SE definition against technique scope, mutex groups, inventory
 * items, probe state, trait match and the quality limit, then takes one item and records its trait
 * and penalty. tryUnequip rebuilds an item from that record, and both successful paths mark
 * storage dirty and run afterLoadoutChanged so the client and dependent stats follow.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.item.CursedObjectSeTrait;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectDef;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 【封装】SE 已装备清单与装备/卸下流程。
 */
public final class PlayerSeLoadoutData {
    /**
     * Key in the player's persistent data for the client-side copy of the loadout, written by
     * applyClientSnapshot and read by getEquippedMap when the player is not a ServerPlayer.
     */
    private static final String CLIENT_TAG = "jujutsukaisenzone_se_equipped";

    private PlayerSeLoadoutData() {
    }

    /**
     * tryEquip returns the first check that fails, in the order unknown, already equipped,
     * technique, mutex, item/probe/trait, quality, so a caller gets one reason even when several
     * apply.
     */
    public enum SeEquipResult {
        SUCCESS,
        UNKNOWN_SE,
        ALREADY_EQUIPPED,
        MUTEX_CONFLICT,
        MISSING_ITEM,
        TRAIT_MISMATCH,
        NOT_PROBED,
        TECHNIQUE_MISMATCH,
        QUALITY_EXCEEDED,
        NOT_EQUIPPED
    }

    public static Set<String> getEquippedIds(Player player) {
        // Copying into a LinkedHashSet keeps the map's iteration order and gives a snapshot that
        // later equips or unequips do not change.
        return Collections.unmodifiableSet(new LinkedHashSet<>(getEquippedMap(player).keySet()));
    }

    public static Map<String, SeEquippedEntry> getEquippedMap(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The server path is a read-only view over the stored map, so callers see later
            // changes but cannot edit through it.
            return Collections.unmodifiableMap(JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).seEquipped);
        }
        // The client path rebuilds a fresh map from the synced tag on every call, so repeated
        // queries each reparse the list.
        CompoundTag root = player.getPersistentData().m_128469_(CLIENT_TAG);
        // 10 = compound tag type
        ListTag list = root.m_128437_("entries", 10);
        Map<String, SeEquippedEntry> result = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            String id = entryTag.m_128461_("id");
            // Entries without an id are skipped, matching applyClientSnapshot, which never writes
            // blank keys.
            if (id == null || id.isBlank()) {
                continue;
            }
            result.put(id, SeEquippedEntry.fromTag(entryTag, CursedEnergyTrait.NORMAL.id()));
        }
        return result;
    }

    public static Optional<SePenalty> getEquippedPenalty(Player player, String seId) {
        SeEquippedEntry entry = getEquippedMap(player).get(seId);
        // Empty when the SE is not equipped, so callers can tell "no penalty" apart from a zero
        // penalty.
        return entry == null ? Optional.empty() : Optional.of(entry.penalty);
    }

    public static List<SeEffectDef> getAllEquipped(Player player) {
        List<SeEffectDef> result = new ArrayList<>();
        // Ids whose definition is no longer registered are dropped silently, so this list can be
        // shorter than getEquippedIds.
        for (String id : getEquippedIds(player)) {
            SeEffectRegistry.find(id).ifPresent(result::add);
        }
        return result;
    }

    public static boolean isSeEquipped(Player player, String seId) {
        // Null or blank ids answer false without reading the map.
        return seId != null && !seId.isBlank() && getEquippedIds(player).contains(seId);
    }

    public static boolean isItemEquippedAsSe(Player player, Item item) {
        // An item with no registered SE definition answers false.
        return SeEffectRegistry.findByItem(item)
                .map(def -> isSeEquipped(player, def.seId()))
                .orElse(false);
    }

    public static SeEquipResult tryEquip(ServerPlayer player, String seId) {
        // When the SE is unknown the item is null and the slot is -1, but the other overload still
        // reports UNKNOWN_SE first. A -1 from a failed search makes that overload search again and
        // then diagnose why.
        return tryEquip(player, seId, findCompatibleSlot(player, SeEffectRegistry.find(seId).map(SeEffectDef::item).orElse(null)));
    }

    /**
     * A negative inventorySlot means "search for one". A non-negative slot is checked as given.
     */
    public static SeEquipResult tryEquip(ServerPlayer player, String seId, int inventorySlot) {
        Optional<SeEffectDef> defOpt = SeEffectRegistry.find(seId);
        if (defOpt.isEmpty()) {
            return SeEquipResult.UNKNOWN_SE;
        }
        SeEffectDef def = defOpt.get();
        var data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        if (data.seEquipped.containsKey(seId)) {
            return SeEquipResult.ALREADY_EQUIPPED;
        }
        // Scope is matched against a set holding only the innate technique; see ownedTechniqueIds.
        if (!def.scope().matches(ownedTechniqueIds(player))) {
            return SeEquipResult.TECHNIQUE_MISMATCH;
        }
        if (hasMutexConflict(data, def)) {
            return SeEquipResult.MUTEX_CONFLICT;
        }

        int matchSlot = inventorySlot;
        if (matchSlot < 0) {
            matchSlot = findCompatibleSlot(player, def.item());
        }
        // With no usable slot, the reason is narrowed step by step: no such item at all gives
        // MISSING_ITEM, items but none probed gives NOT_PROBED, and probed items with the wrong
        // trait give TRAIT_MISMATCH.
        if (matchSlot < 0) {
            if (!hasAnyItem(player, def.item())) {
                return SeEquipResult.MISSING_ITEM;
            }
            if (!hasAnyProbed(player, def.item())) {
                return SeEquipResult.NOT_PROBED;
            }
            return SeEquipResult.TRAIT_MISMATCH;
        }
        // An explicit slot that fails gets the same three-way diagnosis, but on that single stack
        // only.
        if (!isValidEquipSlot(player, def.item(), matchSlot)) {
            ItemStack at = player.m_150109_().m_8020_(matchSlot);
            if (at.m_41619_() || !at.m_150930_(def.item())) {
                return SeEquipResult.MISSING_ITEM;
            }
            if (!CursedObjectSeTrait.isProbed(at)) {
                return SeEquipResult.NOT_PROBED;
            }
            return SeEquipResult.TRAIT_MISMATCH;
        }
        // The quality limit is checked only after a valid item is found, so item problems take
        // precedence over QUALITY_EXCEEDED.
        if (PlayerQualityPoolData.wouldExceedHardLimit(player, def.quality())) {
            return SeEquipResult.QUALITY_EXCEEDED;
        }

        ItemStack matched = player.m_150109_().m_8020_(matchSlot);
        CursedEnergyTrait trait = CursedObjectSeTrait.getTrait(matched);
        SePenalty penalty = CursedObjectSeTrait.getPenalty(matched);
        // A probed stack that still lacks trait or penalty data is treated as not probed, and
        // nothing is consumed.
        if (trait == null || penalty == null) {
            return SeEquipResult.NOT_PROBED;
        }

        CursedObjectSeTrait.ensureInstanceId(matched);
        // Trait and penalty were read from the stack before one item is taken. Only these two
        // values survive in the entry, and tryUnequip rebuilds the returned item from them alone.
        matched.m_41774_(1);
        // Pushes the inventory change to the client's open container.
        player.f_36095_.m_38946_();
        data.seEquipped.put(seId, new SeEquippedEntry(trait.id(), penalty));
        // Marks the saved data dirty so the new entry is written out.
        JjkzPlayerDataStorage.get(player).m_77762_();
        afterLoadoutChanged(player);
        return SeEquipResult.SUCCESS;
    }

    public static SeEquipResult tryUnequip(ServerPlayer player, String seId) {
        if (seId == null || seId.isBlank()) {
            return SeEquipResult.NOT_EQUIPPED;
        }
        var data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // The entry is removed before the registry lookup. If the definition has since vanished,
        // the SE is still unequipped and SUCCESS is returned, but no item comes back.
        SeEquippedEntry entry = data.seEquipped.remove(seId);
        if (entry == null) {
            return SeEquipResult.NOT_EQUIPPED;
        }
        SeEffectRegistry.find(seId).ifPresent(def -> {
            CursedEnergyTrait trait = CursedEnergyTrait.byId(entry.traitId);
            ItemStack stack = CursedObjectSeTrait.withTraitAndPenalty(new ItemStack(def.item()), trait, entry.penalty);
            // If the inventory cannot take the rebuilt stack, it is dropped in the world instead
            // of being lost.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            player.f_36095_.m_38946_();
        });
        JjkzPlayerDataStorage.get(player).m_77762_();
        afterLoadoutChanged(player);
        return SeEquipResult.SUCCESS;
    }

    private static Set<String> ownedTechniqueIds(ServerPlayer player) {
        // Only the innate technique counts as owned, so scopes naming any other technique never
        // match.
        return Set.of(PlayerTechniqueData.getInnateTechnique(player));
    }

    /**
     * Checks the new SE against each equipped id in turn. It conflicts when both share a non-empty
     * mutex group, or when SeMechanicRegistry reports a narrow-interface conflict for that pair.
     * An empty group on the new SE never conflicts by group.
     */
    private static boolean hasMutexConflict(JjkzPlayerDataStorage.PlayerDataEntry data, SeEffectDef def) {
        for (String otherId : data.seEquipped.keySet()) {
            if (!def.mutexGroup().isEmpty()) {
                Optional<SeEffectDef> other = SeEffectRegistry.find(otherId);
                if (other.isPresent() && def.mutexGroup().equals(other.get().mutexGroup())) {
                    return true;
                }
            }
            if (SeMechanicRegistry.hasNarrowInterfaceConflict(List.of(otherId), def.seId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回背包中与 Trait 匹配的完成鉴定物品槽位；没有匹配时返回 -1。
     */
    public static int findCompatibleSlot(Player player, Item item) {
        if (item == null) {
            return -1;
        }
        // The first probed slot in inventory order whose trait equals the player's trait wins. For
        // example, if slots 3 and 7 hold probed copies and only slot 7 matches, the result is 7.
        List<Integer> slots = listProbedSlots(player, item);
        CursedEnergyTrait playerTrait = PlayerCursedEnergyTraitData.getTrait(player);
        for (int slot : slots) {
            if (CursedObjectSeTrait.getTrait(player.m_150109_().m_8020_(slot)) == playerTrait) {
                return slot;
            }
        }
        return -1;
    }

    public static List<Integer> listProbedSlots(Player player, Item item) {
        List<Integer> result = new ArrayList<>();
        // A null player or item yields an empty list rather than an exception.
        if (player == null || item == null) {
            return result;
        }
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item) && CursedObjectSeTrait.isProbed(stack)) {
                result.add(i);
            }
        }
        return result;
    }

    public static boolean hasCompatibleItem(Player player, Item item) {
        return findCompatibleSlot(player, item) >= 0;
    }

    public static boolean isValidEquipSlot(Player player, Item item, int slot) {
        // Bounds are checked here, and the three stack conditions are the ones findCompatibleSlot
        // applies, so an explicit slot is judged like a searched one.
        if (player == null || item == null || slot < 0 || slot >= player.m_150109_().m_6643_()) {
            return false;
        }
        ItemStack stack = player.m_150109_().m_8020_(slot);
        return stack.m_150930_(item)
                && CursedObjectSeTrait.isProbed(stack)
                && CursedObjectSeTrait.getTrait(stack) == PlayerCursedEnergyTraitData.getTrait(player);
    }

    private static boolean hasAnyItem(Player player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyProbed(Player player, Item item) {
        return !listProbedSlots(player, item).isEmpty();
    }

    /**
     * Sync runs first. Max and current health are captured before recompute changes the max-health
     * modifiers, so scaleHealthAfterMaxChange can rescale from the old values. Reordering these
     * would lose the pre-change numbers.
     */
    private static void afterLoadoutChanged(ServerPlayer player) {
        syncToClient(player);
        float oldMaxHp = player.m_21233_();
        float oldHp = player.m_21223_();
        PlayerSePenaltyApplier.recompute(player);
        PlayerHealthData.scaleHealthAfterMaxChange(player, oldMaxHp, oldHp);
        PlayerCursedEnergyData.recalculateAfterGradeChange(player);
        PlayerCritPowerStackData.clearIfNoMechanic(player);
        PlayerCombatPowerData.syncToClient(player);
        PlayerDomainGaugeData.syncToClient(player);
    }

    public static void applyClientSnapshot(Player player, Map<String, SeEquippedEntry> entries) {
        // Replaces the whole client tag. A null map writes an empty list, which clears the
        // client's loadout, and blank keys or null values are skipped.
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        if (entries != null) {
            for (var e : entries.entrySet()) {
                if (e.getKey() == null || e.getKey().isBlank() || e.getValue() == null) {
                    continue;
                }
                list.add(e.getValue().toTag(e.getKey()));
            }
        }
        root.m_128365_("entries", list);
        player.getPersistentData().m_128365_(CLIENT_TAG, root);
    }

    public static void syncToClient(ServerPlayer player) {
        // Sends the server's map to the client, where it ends up in applyClientSnapshot's tag.
        ModNetwork.sendSeLoadoutSync(player, getEquippedMap(player));
    }

    public static double sumPenaltyAmount(Player player, PanelStat.ApplyKind kind) {
        // Adds the amounts of all equipped penalties of the given kind, or 0.0 when there are
        // none. For example, entries of that kind with 2.0 and 3.0 give 5.0.
        double sum = 0.0;
        for (SeEquippedEntry entry : getEquippedMap(player).values()) {
            if (entry.penalty.stat().applyKind() == kind) {
                sum += entry.penalty.amount();
            }
        }
        return sum;
    }
}
