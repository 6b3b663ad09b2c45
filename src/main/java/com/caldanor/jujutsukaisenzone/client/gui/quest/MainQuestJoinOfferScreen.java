/*
 * Screen offering the player the main quest, showing four rule settings as cycle buttons plus
 * accept and close buttons. Rule values and the admin flag come from the constructor and later
 * from applySnapshot, which stores them and then calls m_232761_ to rebuild the widgets. m_7856_
 * lays out the buttons and fills sideHints and lockedHintY, which the render method reads to draw
 * text beside and below them. Rule changes send JoinOfferSetModRuleC2SPacket with rule id 0 for
 * aerial, 1 for no cooldown, 2 for hunger and 3 for stylized; both answer buttons and m_7379_ go
 * through answer.
 */
package com.caldanor.jujutsukaisenzone.client.gui.quest;

import com.caldanor.jujutsukaisenzone.client.QuestJournalKeyHandler;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.JoinOfferSetModRuleC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuestJoinOfferC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 主线任务开始前向玩家提议的询问界面。
 * <p>
 * 显示服务端同步的各项规则快照；管理员可直接修改，每改一项即发送 {@link JoinOfferSetModRuleC2SPacket}，
 * 非管理员只读。接受 / 关闭（含 ESC）均向服务端发出 {@link MainQuestJoinOfferC2SPacket} 应答。
 */
@OnlyIn(Dist.CLIENT)
public final class MainQuestJoinOfferScreen extends Screen {

    private static final int COLOR_BACKGROUND = 0xE812161C;
    private static final int COLOR_BORDER = 0xFF3A5A8A;
    private static final int COLOR_TITLE = 0xFFE8C56B;
    private static final int COLOR_BODY = 0xFFECECEC;
    private static final int COLOR_HINT = 0xFF808080;

    /** 是否为管理员（可修改规则）。 */
    private boolean admin;

    /** 是否允许使用飞行技能（同步快照）。 */
    private boolean aerialEnabled;
    /** 技能是否无冷却（同步快照）。 */
    private boolean skillNoCooldown;
    /** 饥饿消耗档位序号（同步快照）。 */
    private byte hungerOrdinal;
    /** 是否启用风格化（同步快照）。 */
    private boolean stylizedEnabled;

    /**
     * Set on the first answer so each screen sends at most one MainQuestJoinOfferC2SPacket.
     */
    private boolean answered;

    /** 规则按钮右侧的说明文字。 */
    private final List<SideHint> sideHints = new ArrayList<>();
    /**
     * Y of the locked-rules notice; -1 means no notice, which is the admin case.
     */
    private int lockedHintY = -1;

    public MainQuestJoinOfferScreen(boolean admin, boolean aerialEnabled, boolean skillNoCooldown, byte hungerOrdinal, boolean stylizedEnabled) {
        super(Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.title"));
        this.admin = admin;
        this.aerialEnabled = aerialEnabled;
        this.skillNoCooldown = skillNoCooldown;
        this.hungerOrdinal = hungerOrdinal;
        this.stylizedEnabled = stylizedEnabled;
    }

    /** 服务端快照到达：刷新权限与各项规则开关后重建按钮。 */
    public void applySnapshot(boolean admin, boolean aerialEnabled, boolean skillNoCooldown, byte hungerOrdinal, boolean stylizedEnabled) {
        this.admin = admin;
        this.aerialEnabled = aerialEnabled;
        this.skillNoCooldown = skillNoCooldown;
        this.hungerOrdinal = hungerOrdinal;
        this.stylizedEnabled = stylizedEnabled;
        // Fields are updated before the rebuild so the new buttons start at the snapshot values.
        this.m_232761_();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        sideHints.clear();
        // Cleared because this runs again on every rebuild; without it side hints would pile up.
        lockedHintY = -1;

        int bw = 220;
        // The 220-wide button column sits 170 left of centre but never left of 12; hints start 8
        // past it and are at least 80 wide. Example: width 480 gives cx 70, hx 298 and hintWidth
        // 170.
        int cx = Math.max(12, this.f_96543_ / 2 - 170);
        int hx = cx + bw + 8;
        int hintWidth = Math.max(80, this.f_96543_ - hx - 12);
        // Each rule row takes 24 pixels, so rules sit at y 96, 120, 144 and 168.
        int y = 96;

        y = addBooleanRule(cx, y, bw, hx, hintWidth, "gui.jujutsukaisenzone.main_quest_offer.rule.aerial",
                "gui.jujutsukaisenzone.main_quest_offer.rule.aerial.desc", aerialEnabled, (byte) 0);
        y = addBooleanRule(cx, y, bw, hx, hintWidth, "gui.jujutsukaisenzone.main_quest_offer.rule.skill_no_cooldown",
                null, skillNoCooldown, (byte) 1);

        CycleButton<ModRules.HungerConsumption.Mode> hunger = CycleButton.<ModRules.HungerConsumption.Mode>m_168894_(MainQuestJoinOfferScreen::hungerLabel)
                .m_232502_(List.of(ModRules.HungerConsumption.Mode.values()))
                .m_168948_(hungerMode())
                .m_168936_(cx, y, bw, 20, Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.rule.hunger"),
                        (button, value) -> {
                            // Non-admin changes are never sent; admins send the mode's ordinal as
                            // the value.
                            if (admin) {
                                NetworkSenders.toServer(new JoinOfferSetModRuleC2SPacket((byte) 2, value.ordinal()));
                            }
                        });
        hunger.f_93623_ = admin;
        this.m_142416_(hunger);
        y += 24;

        y = addBooleanRule(cx, y, bw, hx, hintWidth, "gui.jujutsukaisenzone.main_quest_offer.rule.stylized",
                "gui.jujutsukaisenzone.main_quest_offer.rule.stylized.desc", stylizedEnabled, (byte) 3);

        // After the stylized rule y is 192: non-admins get the notice at 192 and the answer
        // buttons at 220, admins get the buttons at 200.
        if (!admin) {
            lockedHintY = y;
            y += 28;
        } else {
            y += 8;
        }

        int bwBtn = 120;
        int gap = 16;
        // Two 120-wide buttons centred with a 16 gap; with width 480 they start at x 104 and 248.
        int leftX = this.f_96543_ / 2 - bwBtn - gap / 2;
        int rightX = this.f_96543_ / 2 + gap / 2;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.accept"),
                        b -> answer(true))
                .m_252987_(leftX, y, bwBtn, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.close"),
                        b -> answer(false))
                .m_252987_(rightX, y, bwBtn, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, COLOR_BACKGROUND);
        graphics.m_280509_(0, 0, this.f_96543_, 1, COLOR_BORDER);
        graphics.m_280509_(0, this.f_96544_ - 1, this.f_96543_, this.f_96544_, COLOR_BORDER);

        int cx = this.f_96543_ / 2;
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, 16, COLOR_TITLE);
        int y = 34;
        y = this.drawWrapped(graphics, Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.ask"), cx, y, Math.min(400, this.f_96543_ - 48), COLOR_BODY);
        y += 6;
        // The key mapping's text is passed as the argument of the journal hint translation.
        Component hint = QuestJournalKeyHandler.KEY_MAPPING.m_90863_();
        this.drawWrapped(graphics, Component.m_237110_("gui.jujutsukaisenzone.main_quest_offer.journal_hint", hint), cx, y, Math.min(400, this.f_96543_ - 48), COLOR_HINT);

        for (SideHint sideHint : sideHints) {
            drawWrappedLeft(graphics, sideHint.text, sideHint.x, sideHint.y, sideHint.width, COLOR_HINT);
        }
        if (lockedHintY >= 0) {
            this.drawWrapped(graphics, Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.modrules_locked"), cx, lockedHintY, Math.min(400, this.f_96543_ - 48), COLOR_HINT);
        }

        // Called last so the buttons draw on top of the panel and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        answer(false);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    /**
     * Builds an on/off cycle button at row y, sends 1 or 0 for its rule id when an admin changes
     * it, adds a side hint 2 pixels below the row top when a tip key is given, and returns y for
     * the next row 24 lower. A null tip key, as for the no-cooldown rule, adds no hint.
     */
    private int addBooleanRule(int cx, int y, int bw, int hx, int hintWidth, String translationKey, String tipTranslationKey, boolean enabled, byte id) {
        CycleButton<Boolean> button = CycleButton.m_168896_(Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.rule.on"),
                        Component.m_237115_("gui.jujutsukaisenzone.main_quest_offer.rule.off"))
                .m_168948_(enabled)
                .m_168936_(cx, y, bw, 20, Component.m_237115_(translationKey),
                        (b, value) -> {
                            if (admin) {
                                NetworkSenders.toServer(new JoinOfferSetModRuleC2SPacket(id, value ? 1 : 0));
                            }
                        });
        button.f_93623_ = admin;
        this.m_142416_(button);

        if (tipTranslationKey != null) {
            sideHints.add(new SideHint(hx, y + 2, hintWidth, Component.m_237115_(tipTranslationKey)));
        }
        return y + 24;
    }

    private ModRules.HungerConsumption.Mode hungerMode() {
        ModRules.HungerConsumption.Mode[] values = ModRules.HungerConsumption.Mode.values();
        // The mask reads the byte as unsigned, so any value past the last mode falls back to LOW;
        // example: byte -1 becomes 255, which gives LOW.
        int ordinal = hungerOrdinal & 0xFF;
        return ordinal >= values.length ? ModRules.HungerConsumption.Mode.LOW : values[ordinal];
    }

    private static Component hungerLabel(ModRules.HungerConsumption.Mode mode) {
        // The label comes from the mode's zhLabel string, not from a translation key.
        return Component.m_237113_(mode.zhLabel());
    }

    private void answer(boolean accept) {
        if (answered) {
            return;
        }
        answered = true;
        NetworkSenders.toServer(new MainQuestJoinOfferC2SPacket(accept));
        super.m_7379_();
    }

    /** 居中自动换行并绘制，返回绘制结束后的 y。 */
    private int drawWrapped(GuiGraphics graphics, Component text, int centerX, int y, int maxWidth, int color) {
        // Wraps the text to maxWidth and centres each line on centerX, stepping down by
        // font.f_92713_ plus 2 per line; the returned y lets the caller place the next block.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, maxWidth);
        for (FormattedCharSequence line : lines) {
            int x = centerX - this.f_96547_.m_92724_(line) / 2;
            graphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += this.f_96547_.f_92713_ + 2;
        }
        return y;
    }

    private void drawWrappedLeft(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        // Left-aligned variant for side hints, with a tighter step of font.f_92713_ plus 1 and no
        // returned y.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, maxWidth);
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += this.f_96547_.f_92713_ + 1;
        }
    }

    private record SideHint(int x, int y, int width, Component text) {
    }
}
