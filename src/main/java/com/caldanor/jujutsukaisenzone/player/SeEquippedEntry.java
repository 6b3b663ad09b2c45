/*
 * Holds one equipped SE as a trait id plus its penalty. It converts to and from NBT, with toTag
 * writing the trait, penaltyStat and penaltyAmount keys that fromTag reads back.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;

import net.minecraft.nbt.CompoundTag;

/** 单条已装 SE：固定特质 + 专属代价。 */
public final class SeEquippedEntry {

    public final String traitId;
    public final SePenalty penalty;

    public SeEquippedEntry(String traitId, SePenalty penalty) {
        // A null or blank trait id falls back to the NORMAL trait's id, and a null penalty falls
        // back to a zero PHYSICAL_POWER penalty.
        this.traitId = traitId == null || traitId.isBlank() ? CursedEnergyTrait.NORMAL.id() : traitId;
        this.penalty = penalty != null ? penalty : new SePenalty(PanelStat.PHYSICAL_POWER, 0D);
    }

    public static SeEquippedEntry fromTag(CompoundTag tag, String fallbackTraitId) {
        // A stored trait is passed through CursedEnergyTrait.byId(...).id(); when none is stored,
        // fallbackTraitId is used, and the constructor replaces it with NORMAL if it is null or
        // blank.
        String traitId = tag.m_128441_("trait")
                ? CursedEnergyTrait.byId(tag.m_128461_("trait")).id()
                : fallbackTraitId;
        PanelStat stat = tag.m_128441_("penaltyStat") ? PanelStat.find(tag.m_128461_("penaltyStat")) : null;
        double amount = tag.m_128441_("penaltyAmount") ? tag.m_128459_("penaltyAmount") : 0D;
        // If the stat id is missing or unknown, the amount is discarded and the penalty becomes
        // zero PHYSICAL_POWER.
        SePenalty penalty = stat != null
                ? new SePenalty(stat, amount)
                : new SePenalty(PanelStat.PHYSICAL_POWER, 0D);
        return new SeEquippedEntry(traitId, penalty);
    }

    public CompoundTag toTag(String seId) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", seId);
        tag.m_128359_("trait", traitId);
        tag.m_128359_("penaltyStat", penalty.stat().id());
        tag.m_128347_("penaltyAmount", penalty.amount());
        return tag;
    }
}
