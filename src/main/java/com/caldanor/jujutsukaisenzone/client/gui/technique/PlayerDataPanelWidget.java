/*
 * Draws a full-screen, two-column player stats panel with clickable page tabs along its bottom
 * edge, rebuilding every line from client-side player data and attributes on each background draw.
 * drawInBackground picks the page, builds left and right lists of Line records, lays each list out
 * with drawColumn, then draws the tab bar and turns a hovered help icon into tooltips. Three
 * pieces of state persist between frames: the current page, the tab hit boxes written by
 * drawPageBar and read by mouseClicked, and the help-icon hit list. drawColumn fills that list
 * through PanelHelpIcon, and it is cleared at the start of each draw. A click can only match tabs
 * laid out by an earlier draw.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.player.CombatPowerStats;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyTraitData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.player.PlayerHealthData;
import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 角色面板内容（ModularUI Widget）。
 *
 * <h3>多页导航</h3>
 * 面板底部有"概览 / 状态"两个页签，点击切换当前页，仅渲染一页：
 * <ul>
 *   <li><b>概览</b>：身份 + 资源（左）+ 战力与穿透 + 防御与减伤（右）。</li>
 *   <li><b>状态</b>：反转术式 / 领域等已获得能力（左）+ 通用技能等级（右）。</li>
 * </ul>
 * 两页共用同一套双列渲染 + 省略 + 悬浮提示机制。
 *
 * <h3>数据</h3>（不持久化、每帧从客户端数据接口重算）
 * <ul>
 *   <li>{@link PlayerCursedEnergyData} / {@link PlayerHealthData} / {@link PlayerSpData} / {@link PlayerBrainDamageData} / {@link PlayerTechniqueIntelData}</li>
 *   <li>{@link PlayerCombatPowerData} —— 战力统计；</li>
 *   <li>原版护甲 + 自定义属性（暴击/穿透/减伤）</li>
 * </ul>
 *
 * <h3>布局</h3>
 * 全尺寸面板（铺满屏幕）。每页分两栏，超出底线的行以省略号代替。
 */
@OnlyIn(Dist.CLIENT)
public final class PlayerDataPanelWidget extends Widget {

    // ===== 布局常量 =====
    private static final int MARGIN = 8;
    /** 面板顶端留白。 */
    private static final int TOP = 60;
    /**
     * Inner spacing between the frame edge and column content, applied on both sides of each
     * column.
     */
    private static final int PADDING = 10;
    private static final int COLUMN_GAP = 14;
    /**
     * Row pitch in pixels; drawColumn stops when a row of this height would cross the column
     * bottom.
     */
    private static final int LINE_HEIGHT = 11;
    /**
     * Extra space above every section header except one that starts a column.
     */
    private static final int SECTION_TOP_GAP = 5;
    /** 内容区底部预留。 */
    private static final int BOTTOM_PADDING = 6;

    // 页面导航栏（面板底部）
    private static final int PAGE_BAR_HEIGHT = 18;
    /**
     * Horizontal space between neighbouring page tabs.
     */
    private static final int PAGE_TAB_GAP = 4;
    /**
     * Padding on each side of a tab label, so a tab is its text width plus 16 px.
     */
    private static final int PAGE_TAB_PAD_X = 8;
    /** 页数：0 概览 / 1 状态。 */
    private static final int PAGE_COUNT = 2;
    /**
     * Page numbers double as indexes into pageTabLeft and pageTabRight.
     */
    private static final int PAGE_OVERVIEW = 0;
    private static final int PAGE_STATUS   = 1;

    // ===== 配色 =====
    private static final int COLOR_BACKGROUND = 0xCC12161C;
    private static final int COLOR_BORDER     = 0xFF3A5A8A;
    private static final int COLOR_SECTION    = 0xFF7FE3FF;
    /** 段落标题下划线（半透明）。 */
    private static final int COLOR_SECTION_UNDERLINE = 0x667FE3FF;
    private static final int COLOR_LABEL      = 0xFF9AA4B0;
    private static final int COLOR_VALUE      = 0xFFEDEDED;
    /** 次级数值（加成拆解行）：比主值略暗，明确归属于上方主行。 */
    private static final int COLOR_SUB_VALUE  = 0xFFB9C2CC;
    /** 物理系特征色。 */
    private static final int COLOR_PHYSICAL   = 0xFFFFB37A;   // 浅暖橙
    /** 咒术系特征色。 */
    private static final int COLOR_TECHNIQUE  = 0xFF8FD4FF;   // 浅蓝
    /** 未同步占位色：暗灰，提示"该统计当前不可用"。 */
    private static final int COLOR_HINT       = 0xFF6E7883;
    // 页面导航栏配色
    private static final int COLOR_PAGE_ACTIVE = 0xFF3A5A8A;
    private static final int COLOR_PAGE_IDLE   = 0xFF2A2A2A;

    /** 当前页（0 = {@link #PAGE_OVERVIEW}, 1 = {@link #PAGE_STATUS}）。 */
    private int page = PAGE_OVERVIEW;
    /** 上一帧导航栏每个页签命中区（点击切页用），下标 = 页号。 */
    private final int[] pageTabLeft = new int[PAGE_COUNT];
    /**
     * Exclusive right edges of each tab, paired index by index with pageTabLeft.
     */
    private final int[] pageTabRight = new int[PAGE_COUNT];
    /**
     * Tab hit-box vertical bounds; both stay 0 until the first drawPageBar, so mouseClicked cannot
     * match a tab before then.
     */
    private int pageTabTop;
    private int pageTabBottom;
    /** 本帧登记的"帮助图标"列表（每帧重置）；drawInBackground 末尾查命中设置 hoverTooltips。 */
    private final List<PanelHelpIcon.Hit> helpHits = new ArrayList<>();

    /**
     * Starts at 1x1; the real size arrives through onScreenSizeUpdate.
     */
    public PlayerDataPanelWidget() {
        super(new Position(0, 0), new Size(1, 1));
        // Registered as a client-side widget; everything it shows is read from local player data.
        setClientSideWidget();
    }

    @Override
    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
        // Pins the widget to the origin and stretches it over the whole screen before the base
        // class handles the new size.
        setSelfPosition(0, 0);
        setSize(new Size(screenWidth, screenHeight));
        super.onScreenSizeUpdate(screenWidth, screenHeight);
    }

    /** 状态页左列：反转术式 / 领域 / 熔毁修复及相关效率与蓄力槽。 */
    private static List<Line> buildStatusLeftColumn(LocalPlayer player) {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.section(tr("section.status")));
        lines.add(Line.row(tr("reverse_technique"),
                learnedText(PlayerReverseTechniqueData.hasReverseTechnique(player))));
        // 反转术式效率（无属性时按 100%）
        AttributeInstance reverseEffInst =
                player.m_21051_(ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY.get());
        // The attribute is stored in percentage points, so the fallback 100 displays as "100.0%".
        double reverseEff = reverseEffInst == null ? 100.0D : reverseEffInst.m_22135_();
        lines.add(Line.rowHelp(tr("reverse_technique_efficiency"),
                formatPercent(reverseEff), helpKey("reverse_technique_efficiency")));
        lines.add(Line.row(tr("domain_expansion"),
                learnedText(PlayerDomainExpansionData.hasLearned(player))));
        lines.add(Line.row(tr("meltdown_repair"),
                learnedText(PlayerMeltdownRepairData.hasLearned(player))));
        // 领域蓄力槽
        int gauge = PlayerDomainGaugeData.getGauge(player);
        int gaugeMax = PlayerDomainGaugeData.getMax(player);
        // Shown raw as "gauge / max", with no clamping when the gauge exceeds the max.
        lines.add(Line.rowHelp(tr("domain_gauge"), gauge + " / " + gaugeMax, helpKey("domain_gauge")));
        // 领域蓄力效率（无属性时按 100%）
        AttributeInstance gaugeEffInst =
                player.m_21051_(ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY.get());
        // Same fallback as reverse efficiency: a missing attribute instance reads as 100 points.
        double gaugeEff = gaugeEffInst == null ? 100.0D : gaugeEffInst.m_22135_();
        lines.add(Line.rowHelp(tr("domain_gauge_charge_efficiency"),
                formatPercent(gaugeEff), helpKey("domain_gauge_charge_efficiency")));
        return lines;
    }

    /** 状态页右列：通用技能等级。 */
    private static List<Line> buildStatusRightColumn(LocalPlayer player) {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.section(tr("section.common_skills")));
        lines.add(Line.row(tr("barrier_level"),
                levelName(PlayerBarrierTechniqueData.getLevel(player))));
        lines.add(Line.row(tr("seance_level"),
                levelName(PlayerSeanceTechniqueData.getLevel(player))));
        // While strengthening is active, a full-width comma and the localized "active" text follow
        // the level name.
        lines.add(Line.row(tr("strengthen_level"),
                levelName(PlayerStrengthenTechniqueData.getLevel(player))
                        + (PlayerStrengthenTechniqueData.isActive(player) ? "，" + tr("value.active") : "")));
        return lines;
    }

    @Override
    public void drawInBackground(GuiGraphics g, int currentX, int currentY, float partialTicks) {
        // Base drawing runs first, so this panel paints over whatever the parent draws.
        super.drawInBackground(g, currentX, currentY, partialTicks);
        helpHits.clear();   // 每帧重新登记帮助图标命中区
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Emptying the tooltip list here keeps a help tooltip from an earlier frame from
        // lingering.
        if (player == null) {
            setHoverTooltips(List.of());
            return;
        }

        int guiWidth = getSize().width;
        int guiHeight = getSize().height;
        // Before the first size update the widget is still 1x1, so the window's scaled GUI size is
        // used instead.
        if (guiWidth <= 2 || guiHeight <= 2) {
            guiWidth = mc.m_91268_().m_85445_();
            guiHeight = mc.m_91268_().m_85446_();
        }

        int left = MARGIN;
        int top  = TOP;
        // The panel is inset 8 px left and right and starts 60 px down. For a 320x240 GUI that
        // gives width 304 and height 172, floored at 100 and 40.
        int width  = Math.max(100, guiWidth - MARGIN * 2);
        int height = Math.max(40,  guiHeight - TOP - MARGIN);

        drawFrame(g, left, top, width, height);

        // Each column gets half of what remains after the gap, at least 80. For width 304 that is
        // (304-14)/2 = 145, so the inner width is 125, leftX is 18 and rightX is 8+145+14+10 =
        // 177.
        int colWidth = Math.max(80, (width - COLUMN_GAP) / 2);
        int leftX  = left + PADDING;
        int rightX = left + colWidth + COLUMN_GAP + PADDING;
        int innerWidth = colWidth - PADDING * 2;
        int contentTop = top + PADDING;
        // 两栏内容止于页签栏之上。
        int columnBottom = top + height - BOTTOM_PADDING - PAGE_BAR_HEIGHT;
        Font font = mc.f_91062_;

        // Any page value other than the status page falls through to the overview.
        if (page == PAGE_STATUS) {
            drawColumn(g, font, leftX, contentTop, innerWidth, columnBottom, currentX, currentY,
                    buildStatusLeftColumn(player));
            drawColumn(g, font, rightX, contentTop, innerWidth, columnBottom, currentX, currentY,
                    buildStatusRightColumn(player));
        } else {
            drawColumn(g, font, leftX, contentTop, innerWidth, columnBottom, currentX, currentY,
                    buildOverviewLeftColumn(player));
            drawColumn(g, font, rightX, contentTop, innerWidth, columnBottom, currentX, currentY,
                    buildOverviewRightColumn(player));
        }

        // Drawn after the columns; it refreshes the tab hit boxes that the next click is tested
        // against.
        drawPageBar(g, font, left, top, width, height);

        // helpHits holds only icons drawn this frame, so tooltips follow the visible page; the
        // first icon containing the mouse wins.
        String hoverKey = PanelHelpIcon.findHoverKey(helpHits, currentX, currentY);
        if (hoverKey != null) {
            setHoverTooltips(PanelHelpIcon.tooltipLines(hoverKey));
        } else {
            setHoverTooltips(List.of());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left button only, and only once a tab bar has been laid out. A hit switches the page and
        // consumes the click; anything else goes to the base widget.
        if (button == 0 && pageTabBottom > pageTabTop) {
            for (int i = 0; i < PAGE_COUNT; i++) {
                if (mouseX >= pageTabLeft[i] && mouseX < pageTabRight[i]
                        && mouseY >= pageTabTop && mouseY < pageTabBottom) {
                    page = i;
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // ===== 内容构建 =====

    private static List<Line> buildOverviewLeftColumn(LocalPlayer player) {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.section(tr("section.identity")));
        // 阵营：本地化名称 + id
        String factionId = PlayerFactionData.getFactionId(player);
        String factionLine;
        // A null or empty faction id shows the localized "none"; otherwise the display name is
        // followed by the raw id in parentheses.
        if (factionId == null || factionId.isEmpty()) {
            factionLine = tr("value.none");
        } else {
            String factionName = PlayerFactionData.getDisplayName(factionId);
            factionLine = factionName + " (" + factionId + ")";
        }
        lines.add(Line.row(tr("faction"), factionLine));
        // 天生术式
        String techId = PlayerTechniqueData.getInnateTechnique(player);
        // A blank id or the literal "none" counts as no technique; any other id is shown raw, not
        // localized.
        String techLine = (techId == null || techId.isBlank() || "none".equals(techId))
                ? tr("value.none") : techId;
        lines.add(Line.row(tr("innate_technique"), techLine));
        // 咒术等级 + 经验
        int rank = PlayerCursedGradeData.getRank(player);
        // The grade number is turned into text by the grade data class, not by tr.
        lines.add(Line.row(tr("cursed_grade"),
                PlayerCursedGradeData.getRankDisplayName(rank)));
        lines.add(Line.row(tr("cursed_experience"),
                Integer.toString(PlayerCursedGradeData.getExperience(player))));
        // 天赋：仅在持有时显示，标签按来源（后天获得 / 先天）切换
        InnateTalent talent = InnateTalentData.get(player);
        if (talent != null) {
            InnateTalentSource src = InnateTalentData.getSource(player);
            String labelKey = src == InnateTalentSource.ACQUIRED
                    ? "acquired_talent" : "innate_talent";
            // The help key is built from the talent's own id, so each talent reads its own help
            // entry.
            lines.add(Line.rowHelp(tr(labelKey), talent.displayComponent().getString(), helpKey(talent.id())));
        }
        // 咒力特征
        lines.add(Line.rowHelp(tr("cursed_energy_trait"),
                PlayerCursedEnergyTraitData.getTrait(player).displayName().getString(),
                helpKey("cursed_energy_trait")));

        lines.add(Line.section(tr("section.resource")));
        // Current and max cursed energy are concatenated as integers, e.g. "40 / 100".
        lines.add(Line.row(tr("cursed_energy"),
                PlayerCursedEnergyData.getCurrent(player) + " / " + PlayerCursedEnergyData.getMax(player)));
        // Current health against the mod's max, one decimal each with a dot separator, e.g. "18.5
        // / 20.0".
        lines.add(Line.row(tr("health"),
                String.format(Locale.ROOT, "%.1f / %.1f", player.m_21223_(), PlayerHealthData.getMax(player))));
        lines.add(Line.rowHelp(tr("sp"), Integer.toString(PlayerSpData.getAvailable(player)), helpKey("sp")));
        int brain = PlayerBrainDamageData.getBrainDamage(player);
        int brainCap = PlayerBrainDamageData.getBrainMax(player);
        // When brain damage reaches or passes its cap, the localized "full" note is appended in
        // full-width parentheses.
        lines.add(Line.rowHelp(tr("brain_damage"),
                brain + " / " + brainCap + (brain >= brainCap ? "（" + tr("value.brain_full") + "）" : ""),
                helpKey("brain_damage")));
        // 术式情报（无天生术式时为 0）
        String innate = PlayerTechniqueData.getInnateTechnique(player);
        // A null or blank innate technique gives 0 without querying intel; any other id is looked
        // up per technique.
        int intel = (innate == null || innate.isBlank()) ? 0
                : PlayerTechniqueIntelData.getIntel(player, innate);
        lines.add(Line.rowHelp(tr("intel"), Integer.toString(intel), COLOR_TECHNIQUE, helpKey("intel")));
        return lines;
    }

    /**
     * 右列：战力（物理 / 咒术 + 拆解）+ 穿透 + 暴击 + 破坏潜力，以及防御（护甲 + 减伤）。
     */
    private static List<Line> buildOverviewRightColumn(LocalPlayer player) {
        List<Line> lines = new ArrayList<>();

        // ===== 战力 + 穿透 =====
        lines.add(Line.section(tr("section.power")));
        CombatPowerStats stats = PlayerCombatPowerData.resolve(player);
        // Unresolved stats show a dim placeholder instead of zeros. Once resolved, each power
        // total is followed by its own contribution rows.
        if (!stats.resolved()) {
            // 尚无统计数据：显示占位，避免误显 0。
            lines.add(Line.row(tr("physical_power"), tr("value.unsynced"), COLOR_HINT));
            lines.add(Line.row(tr("technique_power"), tr("value.unsynced"), COLOR_HINT));
        } else {
            lines.add(Line.row(tr("physical_power"), Integer.toString(stats.physicalPower()), COLOR_PHYSICAL));
            for (CombatPowerStats.Contribution c : stats.physicalBreakdown()) {
                // Breakdown rows get a two-space bullet prefix and the dimmer sub-value color so
                // they read as children of the total above. Their labels come from the
                // contribution itself, not from tr.
                lines.add(Line.row("  · " + c.label(), Integer.toString(c.amount()), COLOR_SUB_VALUE));
            }
            lines.add(Line.row(tr("technique_power"), Integer.toString(stats.techniquePower()), COLOR_TECHNIQUE));
            for (CombatPowerStats.Contribution c : stats.techniqueBreakdown()) {
                lines.add(Line.row("  · " + c.label(), Integer.toString(c.amount()), COLOR_SUB_VALUE));
            }
        }
        // 属性实例缺失时按默认值显示。
        var ppInst = player.m_21051_(ModAttributes.PHYSICAL_PENETRATION.get());
        var tpInst = player.m_21051_(ModAttributes.TECHNIQUE_PENETRATION.get());
        lines.add(Line.rowHelp(tr("physical_penetration"),
                formatPercent(ppInst == null ? 0.0D : ppInst.m_22135_()), COLOR_PHYSICAL,
                helpKey("physical_penetration")));
        lines.add(Line.rowHelp(tr("technique_penetration"),
                formatPercent(tpInst == null ? 0.0D : tpInst.m_22135_()), COLOR_TECHNIQUE,
                helpKey("technique_penetration")));
        var critInst = player.m_21051_(ModAttributes.CRIT_CHANCE.get());
        lines.add(Line.rowHelp(tr("crit_chance"),
                formatPercent(critInst == null ? 5.0D : critInst.m_22135_()), COLOR_PHYSICAL,
                helpKey("crit_chance")));
        var bpInst = player.m_21051_(ModAttributes.BREAK_POTENCY.get());
        lines.add(Line.rowHelp(tr("break_potency"),
                formatPercent(bpInst == null ? 0.0D : bpInst.m_22135_()), helpKey("break_potency")));

        // ===== 防御 + 抗性 =====
        lines.add(Line.section(tr("section.defense")));
        // 原版护甲值
        lines.add(Line.row(tr("armor"), Integer.toString(player.m_21230_())));
        var prInst = player.m_21051_(ModAttributes.PHYSICAL_RESISTANCE.get());
        var trInst = player.m_21051_(ModAttributes.TECHNIQUE_RESISTANCE.get());
        lines.add(Line.rowHelp(tr("physical_resistance"),
                formatPercent(prInst == null ? 0.0D : prInst.m_22135_()), COLOR_PHYSICAL,
                helpKey("physical_resistance")));
        lines.add(Line.rowHelp(tr("technique_resistance"),
                formatPercent(trInst == null ? 0.0D : trInst.m_22135_()), COLOR_TECHNIQUE,
                helpKey("technique_resistance")));

        return lines;
    }

    /**
     * 把百分点数值格式化为 "12.3%" 形式。统一用 Locale.ROOT 避免小数点被本地化成逗号。
     */
    private static String formatPercent(double points) {
        // The input is already in points, not a fraction, so 0.5 displays as "0.5%".
        return String.format(Locale.ROOT, "%.1f%%", points);
    }

    // ===== 渲染辅助 =====

    private static void drawFrame(GuiGraphics g, int left, int top, int width, int height) {
        // Fills the translucent background, then draws four 1 px border strips along the inner
        // edge of the rectangle.
        g.m_280509_(left, top, left + width, top + height, COLOR_BACKGROUND);
        g.m_280509_(left, top, left + width, top + 1, COLOR_BORDER);
        g.m_280509_(left, top + height - 1, left + width, top + height, COLOR_BORDER);
        g.m_280509_(left, top, left + 1, top + height, COLOR_BORDER);
        g.m_280509_(left + width - 1, top, left + width, top + height, COLOR_BORDER);
    }

    /** 在面板底部绘制页签栏，高亮 {@link #page 当前页}；记录命中区供点击切页。 */
    private void drawPageBar(GuiGraphics g, Font font, int left, int top, int width, int height) {
        // 页签栏置于分栏底线（columnBottom = top + height - BOTTOM_PADDING - PAGE_BAR_HEIGHT）附近的底部区域。
        pageTabTop = top + height - PAGE_BAR_HEIGHT;
        // Tabs occupy the last 18 px of the frame and end 2 px above its bottom. With top 60 and
        // height 172 the hit box spans y 214 to 230, while tabs are drawn from 216, so the click
        // area is 2 px taller than the visible tab.
        pageTabBottom = top + height - 2;
        int tabTop = pageTabTop + 2;
        int tabBottom = pageTabBottom;
        int tabH = tabBottom - tabTop;
        // Labels are in page-number order, so the loop index doubles as the page number stored in
        // the hit arrays.
        String[] labels = {tr("page.overview"), tr("page.status")};
        int x = left + PADDING;
        for (int visible = 0; visible < labels.length; visible++) {
            String label = labels[visible];
            int tabW = font.m_92895_(label) + PAGE_TAB_PAD_X * 2;
            pageTabLeft[visible] = x;
            pageTabRight[visible] = x + tabW;
            boolean active = page == visible;
            g.m_280509_(x, tabTop, x + tabW, tabBottom,
                    active ? COLOR_PAGE_ACTIVE : COLOR_PAGE_IDLE);
            // Text is centred on an 8 px glyph height, e.g. a 14 px tab puts it (14-8)/2 = 3 px
            // below the tab top.
            g.m_280056_(font, label, x + PAGE_TAB_PAD_X, tabTop + Math.max(0, (tabH - 8) / 2),
                    COLOR_VALUE, false);
            // Tabs are packed left to right from the panel's padded left edge, each advancing by
            // its own width plus the gap.
            x += tabW + PAGE_TAB_GAP;
        }
    }

    /**
     * 渲染一列，过长的值以省略号截断。
     *
     * <p><b>label/value 分栏</b>：先扫一遍所有带值的非段落行，取最大标签宽（含帮助图标）+ 4 作为该列
     * value 起点，让所有行的 value 在同一条竖线上对齐。clamp 到 {@code maxWidth / 2}，避免超长
     * label 把 value 挤出可视区。
     *
     * <p>超出底线的行不再渲染，改画一个暗色省略号。
     */
    private int drawColumn(GuiGraphics g, Font font, int x, int y, int maxWidth, int bottom,
                           int currentX, int currentY, List<Line> lines) {
        // 第一遍扫描：算该列最大标签宽（含 "!" 图标）+ 4，用于同列 value 对齐。
        int maxLabelWidth = 0;
        for (Line line : lines) {
            // Section headers and rows without a value do not widen the label column.
            if (line.section() || line.value() == null) continue;
            int lw = PanelHelpIcon.labelWithHelpWidth(font, line.label(), line.helpKey() != null);
            maxLabelWidth = Math.max(maxLabelWidth, lw + 4);
        }
        // clamp：value 列不能右于本列中线。
        if (maxLabelWidth > maxWidth / 2) maxLabelWidth = Math.max(0, maxWidth / 2);
        final int labelWidth = maxLabelWidth;
        int cur = y;
        for (Line line : lines) {
            // A row that would cross the bottom is replaced by a dim ellipsis and the rest of the
            // list is dropped; the returned y is where the ellipsis sits.
            if (cur + LINE_HEIGHT > bottom) {
                g.m_280056_(font, "…", x, cur, COLOR_HINT, false);
                return cur;
            }
            if (line.section()) {
                // 段落头：非首行时上方多留 5px
                if (cur > y) cur += SECTION_TOP_GAP;
                g.m_280056_(font, line.label(), x, cur, COLOR_SECTION, false);
                // A 1 px underline at cur+9, just below the text, spanning the title's width.
                g.m_280509_(x, cur + 9, x + font.m_92895_(line.label()), cur + 10, COLOR_SECTION_UNDERLINE);
                cur += LINE_HEIGHT;
            } else {
                int rowColor = COLOR_LABEL;
                g.m_280056_(font, line.label(), x, cur, rowColor, false);
                if (line.helpKey() != null) {
                    // The icon is registered into helpHits at the label position, so the hover
                    // test at the end of the same draw can find it.
                    PanelHelpIcon.drawAfterLabel(g, font, line.label(), x, cur,
                            currentX, currentY, line.helpKey(), helpHits);
                }
                if (line.value() != null) {
                    // The value starts at the shared label column and is ellipsized to the rest of
                    // the inner width, e.g. 125-62 = 63 px.
                    int valueX = x + labelWidth;
                    int availW = maxWidth - labelWidth;
                    String value = ellipsize(font, line.value(), availW);
                    g.m_280056_(font, value, valueX, cur, line.valueColor(), false);
                }
                cur += LINE_HEIGHT;
            }
        }
        return cur;
    }

    /** value 过长时省略；恰好塞得下时不加 "…"。 */
    private static String ellipsize(Font font, String text, int maxWidth) {
        // A non-positive width returns the text unchanged instead of a lone ellipsis.
        if (maxWidth <= 0 || font.m_92895_(text) <= maxWidth) return text;
        String s = text;
        // Drops one trailing character at a time until text plus "…" fits, always keeping at least
        // one character, so a very narrow width can still overflow.
        while (s.length() > 1 && font.m_92895_(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    private static String tr(String sub) {
        // All labels share the player_data key prefix; a key without a translation shows as the
        // full key string.
        return Component.m_237115_("gui.jujutsukaisenzone.player_data." + sub).getString();
    }

    /**
     * 构造帮助文本的 lang key：{@code "gui.jujutsukaisenzone.player_data.help." + id}。
     * 多行文本用 {@code \n} 分隔，渲染时拆成多行。
     */
    private static String helpKey(String id) {
        return "gui.jujutsukaisenzone.player_data.help." + id;
    }

    private static String yesNo(boolean value) {
        return tr(value ? "value.yes" : "value.no");
    }

    /** 已学会 / 未学会。 */
    private static String learnedText(boolean learned) {
        return tr(learned ? "value.learned" : "value.not_learned");
    }

    /** 技能等级枚举的本地化名（lang 键 level.*）。 */
    private static String levelName(Enum<?> level) {
        // The enum constant name is lower-cased with Locale.ROOT, so a constant FIRST maps to the
        // key level.first.
        return tr("level." + level.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** 一行 = 段落标题 / 普通数值行；数值行可附帮助图标 {@code helpKey}。 */
    private record Line(String label, String value, int valueColor, boolean section, String helpKey) {
        /** 段落头：value=null，label 作为标题。 */
        static Line section(String title) {
            // Section lines carry a null value, which keeps them out of drawColumn's label-width
            // scan.
            return new Line(title, null, COLOR_VALUE, true, null);
        }
        /** 普通数值行：默认值色。 */
        static Line row(String label, String value) {
            // Rows without a help key get no icon, and their label width has no icon space added.
            return new Line(label, value, COLOR_VALUE, false, null);
        }
        /** 普通数值行（自定义值色）。 */
        static Line row(String label, String value, int valueColor) {
            return new Line(label, value, valueColor, false, null);
        }
        /** 普通数值行 + 帮助图标。 */
        static Line rowHelp(String label, String value, String helpKey) {
            return new Line(label, value, COLOR_VALUE, false, helpKey);
        }
        /** 普通数值行 + 帮助图标 + 自定义值色（按"物理系 / 咒术系"着色用）。 */
        static Line rowHelp(String label, String value, int valueColor, String helpKey) {
            return new Line(label, value, valueColor, false, helpKey);
        }
    }
}
