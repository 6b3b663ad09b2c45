/*
 * Gathers one player's stored jujutsu data and sends it to another player as plain chat lines. The
 * data comes from the Player*Data helpers, the subject's attributes and the shared
 * domain-expansion logic instance. sendToViewer is the only entry point and only reads data. Every
 * value is taken from the subject and every message goes to the viewer, so the two players can
 * differ. The three private switch helpers turn technique levels into Chinese labels for the
 * technique lines.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.DomainExpansionServerLogic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** 将服务端持久化数据格式化为聊天输出。 */
public final class JjkzPlayerDataDisplay {

    private JjkzPlayerDataDisplay() {
    }

    /**
     * Lines are sent in a fixed order: header, faction, technique and skill levels, experience,
     * energy, health, talent, combat power, defence stats, domain, meltdown, brain damage, gauge,
     * then crime records.
     */
    public static void sendToViewer(ServerPlayer viewer, ServerPlayer subject) {
        int ce = PlayerCursedEnergyData.getCurrent(subject);
        int ceMax = PlayerCursedEnergyData.getMax(subject);
        int grade = PlayerCursedGradeData.getExperience(subject);
        int rank = PlayerCursedGradeData.getRank(subject);
        String factionId = PlayerFactionData.getFactionId(subject);
        // An empty faction id means none was chosen. Otherwise the line shows the display name
        // followed by the raw id in parentheses, for example "Name (id)".
        String factionText = factionId.isEmpty() ? "未选择" : PlayerFactionData.getDisplayName(factionId) + " (" + factionId + ")";
        String techniqueId = PlayerTechniqueData.getInnateTechnique(subject);
        boolean reverseOwned = PlayerReverseTechniqueData.hasReverseTechnique(subject);
        BarrierTechniqueLevel barrierLevel = PlayerBarrierTechniqueData.getLevel(subject);
        SeanceTechniqueLevel seanceLevel = PlayerSeanceTechniqueData.getLevel(subject);
        StrengthenTechniqueLevel strengthenLevel = PlayerStrengthenTechniqueData.getLevel(subject);
        // 缺少属性时按 100% 显示
        double revEff = subject.m_21051_(ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY.get()) == null
                ? 100.0D : subject.m_21051_(ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY.get()).m_22135_();

        viewer.m_213846_(Component.m_237113_("========== JJKZ 玩家数据（" + subject.m_36316_().getName() + "）=========="));
        viewer.m_213846_(Component.m_237113_("阵营: " + factionText));
        viewer.m_213846_(Component.m_237113_("生得术式: " + techniqueId));
        // The efficiency value is printed as a percentage without scaling, and %.0f rounds it. A
        // value of 100.0 prints "100%".
        viewer.m_213846_(Component.m_237113_("反转术式: " + (reverseOwned ? "已习得" : "未习得")
                + String.format("（效率 %.0f%%）", revEff)));
        // The reduction is a fraction that is multiplied by 100 and truncated by the int cast, so
        // 0.255 shows as 25%.
        viewer.m_213846_(Component.m_237113_("结界术等级: " + getBarrierLevelDisplayName(barrierLevel)
                + "（维持减免：" + (int) (barrierLevel.getMaintainCostReduction() * 100) + "%）"));
        viewer.m_213846_(Component.m_237113_("降灵术等级: " + getSeanceLevelDisplayName(seanceLevel)
                + "（维持减免：" + (int) (seanceLevel.getMaintainCostReduction() * 100) + "%）"));
        // Unlike the barrier and seance lines, this line also reports whether strengthening is
        // currently active.
        viewer.m_213846_(Component.m_237113_("强化术等级: " + getStrengthenLevelDisplayName(strengthenLevel)
                + "（维持减免：" + (int) (strengthenLevel.getMaintainCostReduction() * 100) + "%"
                + (PlayerStrengthenTechniqueData.isActive(subject) ? "，已开启" : "，未开启") + "）"));
        viewer.m_213846_(Component.m_237113_("咒术经验: " + grade + "（等级: " + PlayerCursedGradeData.getRankDisplayName(rank) + "）"));
        viewer.m_213846_(Component.m_237113_("咒力: " + ce + "/" + ceMax));

        float hp = subject.m_21223_();
        float maxHp = PlayerHealthData.getMax(subject);
        double bonus = PlayerHealthData.getBonus(subject);
        // The base is the literal 20.0 and is not read from the player. The line does not check
        // that base plus bonus matches the maximum shown.
        viewer.m_213846_(Component.m_237113_(String.format("生命值: %.1f/%.1f（基础%.0f + 加成%.0f）", hp, maxHp, 20.0D, bonus)));

        InnateTalent talent = InnateTalentData.get(subject);
        // With no talent, the line is omitted entirely. A source of ACQUIRED gets the acquired
        // prefix, and any other source gets the innate prefix.
        if (talent != null) {
            InnateTalentSource talentSource = InnateTalentData.getSource(subject);
            String prefix = talentSource == InnateTalentSource.ACQUIRED ? "后天天赋" : "生得天赋";
            viewer.m_213846_(Component.m_237113_(prefix + ": " + talent.displayName()));
        }

        // One line of totals is followed by one indented line per contribution, physical ones
        // first. An empty breakdown adds no lines.
        CombatPowerStats combatStats = PlayerCombatPowerData.resolve(subject);
        viewer.m_213846_(Component.m_237113_("体术强度: " + combatStats.physicalPower()
                + "　术式强度: " + combatStats.techniquePower()));
        for (CombatPowerStats.Contribution contribution : combatStats.physicalBreakdown()) {
            viewer.m_213846_(Component.m_237113_("  · 体术 " + contribution.label() + ": " + contribution.amount()));
        }
        for (CombatPowerStats.Contribution contribution : combatStats.techniqueBreakdown()) {
            viewer.m_213846_(Component.m_237113_("  · 术式 " + contribution.label() + ": " + contribution.amount()));
        }
        AttributeInstance pysResist = subject.m_21051_(ModAttributes.PHYSICAL_RESISTANCE.get());
        AttributeInstance techResist = subject.m_21051_(ModAttributes.TECHNIQUE_RESISTANCE.get());
        AttributeInstance pysPen = subject.m_21051_(ModAttributes.PHYSICAL_PENETRATION.get());
        AttributeInstance techPen = subject.m_21051_(ModAttributes.TECHNIQUE_PENETRATION.get());
        // A missing resistance or penetration attribute is shown as 0, whereas the efficiency
        // attributes default to 100. Armour is printed with %s, so it keeps its default text form.
        viewer.m_213846_(Component.m_237113_(
                String.format("护甲（防御力）: %s　体术抗性: %.1f%%　术式抗性: %.1f%%",
                        subject.m_21230_(),
                        pysResist == null ? 0.0D : pysResist.m_22135_(),
                        techResist == null ? 0.0D : techResist.m_22135_())
        ));
        viewer.m_213846_(Component.m_237113_(
                String.format("穿甲: %.1f%%　术式穿透: %.1f%%",
                        pysPen == null ? 0.0D : pysPen.m_22135_(),
                        techPen == null ? 0.0D : techPen.m_22135_())
        ));
        AttributeInstance breakPotency = subject.m_21051_(ModAttributes.BREAK_POTENCY.get());
        viewer.m_213846_(Component.m_237113_(
                String.format("破韧效力: %.1f%%　咒力特质: %s",
                        breakPotency == null ? 0.0D : breakPotency.m_22135_(),
                        PlayerCursedEnergyTraitData.getTrait(subject).id())
        ));

        // The domain name comes from the shared logic instance, not from the subject. When it is
        // empty, the parenthesised name is left out.
        DomainExpansionServerLogic domain = DomainExpansionServerLogic.getInstance();
        boolean domainOwned = domain.hasLearnedDomainExpansion(subject);
        String domainName = domain.getDomainName();
        viewer.m_213846_(Component.m_237113_("领域展开: " + (domainOwned ? "已习得" : "未习得")
                + (domainName.isEmpty() ? "" : "（" + domainName + "）")));

        boolean meltdownOwned = PlayerMeltdownRepairData.hasLearned(subject);
        viewer.m_213846_(Component.m_237113_("修复术式熔断: " + (meltdownOwned ? "已习得" : "未习得")));

        int brainDamage = PlayerBrainDamageData.getBrainDamage(subject);
        int todayExpand = PlayerBrainDamageData.getExpandsToday(subject);
        int quota = PlayerBrainDamageData.getFreeDailyQuota();
        int brainMax = PlayerBrainDamageData.getBrainMax(subject);
        // The daily free quota comes from the data class itself rather than from the subject.
        viewer.m_213846_(Component.m_237113_("脑损: " + brainDamage + "/" + brainMax + "　今日领域: " + todayExpand + "（免费额度 " + quota + "）"));
        int gauge = PlayerDomainGaugeData.getGauge(subject);
        int gaugeMax = PlayerDomainGaugeData.getMax(subject);
        // As with the reverse efficiency, a missing charge-efficiency attribute is displayed as
        // 100%.
        double gaugeEff = subject.m_21051_(ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY.get()) == null
                ? 100.0D : subject.m_21051_(ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY.get()).m_22135_();
        viewer.m_213846_(Component.m_237113_("领域量表: " + gauge + "/" + gaugeMax + String.format("（充能效率 %.0f%%）", gaugeEff)));
        int repairToday = PlayerBrainDamageData.getMeltdownRepairsToday(subject);
        viewer.m_213846_(Component.m_237113_("今日熔断修复: " + repairToday));
        // The crime-record helper appends its own ready-made lines to this fresh list. They are
        // forwarded unchanged, and the list may stay empty.
        List<Component> crimeLines = new ArrayList<>();
        PlayerCrimeRecordData.appendDisplayLines(subject, crimeLines);
        for (Component crimeLine : crimeLines) {
            viewer.m_213846_(crimeLine);
        }
    }

    /**
     * These switch expressions have no default, so they must cover every constant of their enum.
     * Adding a level constant without a case here fails compilation.
     */
    private static String getBarrierLevelDisplayName(BarrierTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    private static String getSeanceLevelDisplayName(SeanceTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    private static String getStrengthenLevelDisplayName(StrengthenTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }
}
