/*
 * Assembles the text lines shown as a skill's tooltip. The player-aware build first returns fixed
 * two-line tooltips for two special skill ids. For any other skill it resolves a description view,
 * the mechanic and no-crit flags and a brief translation key, then picks one of three layouts:
 * brief (Shift not held and the brief key has real text), mechanic, or full stat details. Each
 * layout starts with the gold display name, returns an empty list when the view is null or its
 * name is empty, and otherwise hands back an unmodifiable list.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.technique.crit.CritSkillPolicy;
import com.caldanor.jujutsukaisenzone.technique.description.SkillDescriptionDamageColors;
import com.caldanor.jujutsukaisenzone.technique.description.TechniqueSkillDescriptionView;
import com.caldanor.jujutsukaisenzone.technique.description.TechniqueSkillDescriptions;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Builds skill tooltips.
 * <ul>
 *   <li>A defined brief text when <b>Shift</b> is not held (hold Shift for full details).</li>
 *   <li>Otherwise a <b>mechanic skill</b>: name, mechanic tag + description.</li>
 *   <li>Otherwise a <b>stat skill</b>: name, cost / cooldown or maintain cost, full description.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueSkillTooltipHelper {

    private TechniqueSkillTooltipHelper() {
    }

    /** Builds the tooltip for a skill of the given technique as seen by the player. */
    public static List<Component> build(Player player, String techniqueId, TechniqueSkill skill) {
        // These ids skip the description view, the Shift check and the brief logic entirely, and
        // always produce just a name line and one dark grey description line.
        if ("curse_levitation".equals(skill.skillId())) {
            return List.of(
                    skill.displayName().m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD),
                    Component.m_237115_("skill.jujutsukaisenzone.curse_levitation.desc")
                            .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY)
            );
        }
        if ("aerial_multi_jump".equals(skill.skillId())) {
            // The value 2.0 is passed as the translation argument that fills the description's
            // placeholder.
            return List.of(
                    skill.displayName().m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD),
                    Component.m_237110_(
                            "skill.jujutsukaisenzone.aerial_multi_jump.desc",
                            2.0F
                    ).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY)
            );
        }

        // The view supplies name, costs, cooldown and description to every layout below; the brief
        // key may be null or blank, which hasBrief treats as having no brief.
        TechniqueSkillDescriptionView view = TechniqueSkillDescriptions.resolve(
                player, techniqueId, skill
        );
        boolean mechanic = SkillUnlockLogic.isMechanicSkill(techniqueId, skill.skillId());
        boolean noCrit = CritSkillPolicy.isNoCritSkill(skill.skillId());
        String briefKey = TechniqueSkillDescriptions.resolveBriefKey(player, techniqueId, skill);

        // The short layout is used only without Shift and only if a brief exists; holding Shift or
        // lacking a brief falls through, so a skill with no brief always shows its full details.
        if (!Screen.m_96638_() && hasBrief(briefKey)) {
            return buildBrief(view, briefKey, mechanic, noCrit);
        }
        return mechanic ? buildMechanic(view, noCrit) : build(view, noCrit);
    }

    /**
     * A brief counts only when its key resolves to non-blank text that differs from the key
     * itself, because an untranslated key comes back unchanged from the lookup; a missing
     * "x.brief" yields "x.brief" and is rejected.
     */
    private static boolean hasBrief(String briefKey) {
        if (briefKey == null || briefKey.isBlank()) {
            return false;
        }
        String text = Component.m_237115_(briefKey).getString();
        return !briefKey.equals(text) && !text.isBlank();
    }

    /**
     * Line order is name, optional mechanic tag, optional no-crit tag, the Shift hint, a blank
     * spacer, then the brief text; the capacity of 6 matches the case with both tags.
     */
    private static List<Component> buildBrief(TechniqueSkillDescriptionView view, String briefKey,
                                              boolean mechanic, boolean noCrit) {
        if (view == null || view.displayName().getString().isEmpty()) {
            return Collections.emptyList();
        }

        List<Component> lines = new ArrayList<>(6);
        lines.add(view.displayName().m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD));
        if (mechanic) {
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.skill_tree.mechanic_skill_tag")
                    .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        }
        if (noCrit) {
            lines.add(noCritTag());
        }
        lines.add(Component.m_237115_("gui.jujutsukaisenzone.skill.shift_for_details")
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237119_());
        lines.add(Component.m_237115_(briefKey).m_130940_(net.minecraft.ChatFormatting.GRAY));
        return Collections.unmodifiableList(lines);
    }

    /**
     * Mechanic skills get no cost or cooldown lines, and the spacer and description are added
     * together only when the description has visible text, so a blank description leaves just the
     * name and tags.
     */
    private static List<Component> buildMechanic(TechniqueSkillDescriptionView view, boolean noCrit) {
        if (view == null || view.displayName().getString().isEmpty()) {
            return Collections.emptyList();
        }

        List<Component> lines = new ArrayList<>(5);
        lines.add(view.displayName().m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD));
        lines.add(Component.m_237115_("gui.jujutsukaisenzone.skill_tree.mechanic_skill_tag")
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        if (noCrit) {
            lines.add(noCritTag());
        }
        if (!view.description().getString().isBlank()) {
            lines.add(Component.m_237119_());
            lines.add(SkillDescriptionDamageColors.apply(view.description()));
        }
        return Collections.unmodifiableList(lines);
    }

    /**
     * Shared by all three layouts so the no-crit tag looks identical wherever it appears.
     */
    private static Component noCritTag() {
        return Component.m_237115_("gui.jujutsukaisenzone.skill_tree.no_crit_tag")
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
    }

    /** Full details tooltip without the no-crit tag. */
    public static List<Component> build(TechniqueSkillDescriptionView view) {
        // Delegates with noCrit false, so the result never carries the no-crit tag.
        return build(view, false);
    }

    /**
     * Full details tooltip. {@code noCrit} adds the purple no-crit tag line.
     */
    public static List<Component> build(TechniqueSkillDescriptionView view, boolean noCrit) {
        // Same empty-list guard as the other layouts, so a view whose name resolved to nothing
        // yields no tooltip at all.
        if (view == null || view.displayName().getString().isEmpty()) {
            return Collections.emptyList();
        }

        List<Component> lines = new ArrayList<>(5);
        lines.add(view.displayName().m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD));

        if (noCrit) {
            lines.add(noCritTag());
        }

        // Maintained skills show the energy cost as an upkeep line plus a toggle line; others show
        // a one-off cost and a cooldown in seconds, so exactly two stat lines follow the name and
        // optional tag.
        if (view.maintainSkill()) {
            lines.add(
                    Component.m_237110_(
                                    "gui.jujutsukaisenzone.skill.maintain_cost",
                                    view.cursedEnergyCost()
                            )
                            .m_130940_(net.minecraft.ChatFormatting.GRAY)
            );
            lines.add(
                    Component.m_237115_("gui.jujutsukaisenzone.skill.toggle")
                            .m_130940_(net.minecraft.ChatFormatting.GRAY)
            );
        } else {
            lines.add(
                    Component.m_237110_(
                                    "gui.jujutsukaisenzone.skill.cost",
                                    view.cursedEnergyCost()
                            )
                            .m_130940_(net.minecraft.ChatFormatting.GRAY)
            );
            lines.add(
                    Component.m_237110_(
                                    "gui.jujutsukaisenzone.skill.cooldown",
                                    view.cooldownSeconds()
                            )
                            .m_130940_(net.minecraft.ChatFormatting.GRAY)
            );
        }

        // Example: a non-maintained no-crit skill with a description yields six lines: name, tag,
        // cost, cooldown, spacer, description.
        if (!view.description().getString().isBlank()) {
            lines.add(Component.m_237119_());
            lines.add(SkillDescriptionDamageColors.apply(view.description()));
        }
        return Collections.unmodifiableList(lines);
    }
}
