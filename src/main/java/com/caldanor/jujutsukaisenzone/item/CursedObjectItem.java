/*
 * A cursed-object item whose behaviour depends on whether SeEffectRegistry maps this item to an SE
 * definition. For such carriers, the hand-interaction override starts a timed use of
 * PROBE_DURATION_TICKS on an unprobed stack. The finish-using override then runs
 * CursedObjectSeTrait.probe on a single item, splitting it off a larger stack and placing it in
 * the inventory or dropping it. Once probed, a stack reports a max size of 1 and gains an instance
 * ID, so probed objects do not merge. The tooltip shows kind, grade and gloss, then for carriers
 * the SE id and either the probe hints or the rolled trait and penalty.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.player.CursedEnergyTrait;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 咒物。
 *
 * <p>SE 载体咒物在未探询时看不出 SE 内容——探询（Probe）以读条（{@link #PROBE_DURATION_TICKS}）
 * 随机补全 SE 词条（{@link CursedEnergyTrait}）与惩罚档（{@link SePenalty}，按 {@link CursedObjectGrade}
 * 随机），并分配实例 ID。</p>
 */
public class CursedObjectItem extends Item {

    /** 探询读条 40 tick（2 秒）。 */
    public static final int PROBE_DURATION_TICKS = 40;

    private final String chineseGloss;
    private final CursedObjectGrade grade;

    public CursedObjectItem(Properties properties, String chineseGloss, CursedObjectGrade grade) {
        super(properties);
        // A null gloss becomes empty so the tooltip can rely on isEmpty, and a null grade falls
        // back to COMMON so the rarity switch and probing never see null.
        this.chineseGloss = chineseGloss == null ? "" : chineseGloss;
        this.grade = grade == null ? CursedObjectGrade.COMMON : grade;
    }

    public CursedObjectGrade grade() {
        return grade;
    }

    public String chineseGloss() {
        return chineseGloss;
    }

    /**
     * Queried from the registry on every call, so each interaction, tooltip and stack-size check
     * repeats the lookup.
     */
    public boolean isSeCarrier() {
        return SeEffectRegistry.findByItem(this).isPresent();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // 探询后的 SE 咒物彼此按 INSTANCE_ID 区分，不可堆叠；未探询仍可堆叠。
        if (isSeCarrier() && CursedObjectSeTrait.isProbed(stack)) {
            // Asking for the max size writes an instance ID into the NBT of a probed stack that
            // lacks one, so this query can change the stack.
            CursedObjectSeTrait.ensureInstanceId(stack);
            return 1;
        }
        return super.getMaxStackSize(stack);
    }

    // ===== 探询读条（仅 SE 载体） =====

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        // Non-carriers get no animation and a zero duration, in line with the pass-through holder
        // the interaction override returns for them.
        return isSeCarrier() ? UseAnim.BOW : UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return isSeCarrier() ? PROBE_DURATION_TICKS : 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!isSeCarrier()) {
            // Non-carriers return an m_19098_ holder around the stack, and nothing else happens.
            return InteractionResultHolder.m_19098_(stack);
        }
        // A probed stack is refused before any timed use starts; the message is sent only where
        // f_46443_ is false.
        if (CursedObjectSeTrait.isProbed(stack)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.jujutsukaisenzone.cursed_object.already_probed")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Starting the timed use here is what leads to the finish-using override once
        // PROBE_DURATION_TICKS have passed.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only a ServerPlayer on the side where f_46443_ is false, holding a carrier, gets past
        // this point; every other case returns the stack untouched.
        if (level.f_46443_ || !(entity instanceof ServerPlayer sp) || !isSeCarrier()) {
            return stack;
        }
        // 已探询则不再探询；堆叠时只拆出 1 个探询。
        if (CursedObjectSeTrait.isProbed(stack)) {
            return stack;
        }
        // The count is saved before m_41620_ may split one item off, because the split lowers the
        // original stack's count; the saved value later decides which stack to return.
        int count = stack.m_41613_();
        ItemStack one = stack.m_41613_() <= 1 ? stack : stack.m_41620_(1);
        boolean done = CursedObjectSeTrait.probe(one, grade, level.m_213780_());
        // probe also reports false when a roll wrote nothing, leaving the trait or the penalty
        // missing.
        if (!done) {
            // 探询失败：拆出的那个放回背包（放不下则掉落）。
            if (stack == one || one.m_41619_() || sp.m_150109_().m_36054_(one)) {
                return stack;
            }
            sp.m_36176_(one, false);
            return stack;
        }
        sp.m_5661_(Component.m_237115_("message.jujutsukaisenzone.cursed_object.probed")
                .m_130940_(ChatFormatting.AQUA), true);
        // 多堆叠时已探询的 1 个放入背包（放不下则掉落），余下仍在原堆叠。
        if (count <= 1) {
            return one;
        }
        // For a stack of 5, one probed item leaves through m_36054_, or m_36176_ if that returns
        // false, while 4 unprobed items stay in the original stack.
        if (!sp.m_150109_().m_36054_(one)) {
            sp.m_36176_(one, false);
        }
        return stack;
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        // SPECIAL maps to UNCOMMON, not to a higher rarity; the switch has no default, so a new
        // grade needs its own case here.
        return switch (grade) {
            case COMMON -> Rarity.COMMON;
            case RARE -> Rarity.RARE;
            case SPECIAL -> Rarity.UNCOMMON;
        };
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        boolean se = isSeCarrier();
        tooltip.add(Component.m_237115_(se
                        ? "item.jujutsukaisenzone.cursed_object.kind.se"
                        : "item.jujutsukaisenzone.cursed_object.kind.normal")
                .m_130940_(se ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        tooltip.add(grade.tooltipLine());

        if (!chineseGloss.isEmpty()) {
            tooltip.add(Component.m_237113_(chineseGloss).m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("スキル強化用の呪物。").m_130940_(ChatFormatting.DARK_GRAY));

        if (!se) {
            return;
        }

        // SE 编号
        SeEffectRegistry.findByItem(this).ifPresent(def ->
                tooltip.add(Component.m_237110_("item.jujutsukaisenzone.cursed_object.se_id",
                                def.seId())
                        .m_130940_(ChatFormatting.DARK_AQUA)));

        // Unprobed carriers stop after the hints, so trait and penalty lines appear only once
        // isProbed holds.
        if (!CursedObjectSeTrait.isProbed(stack)) {
            tooltip.add(Component.m_237115_("item.jujutsukaisenzone.cursed_object.unprobed")
                    .m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237115_("item.jujutsukaisenzone.cursed_object.probe_hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        // Each line is left out when its getter returns null, for example when a stored penalty
        // stat id no longer resolves.
        CursedEnergyTrait trait = CursedObjectSeTrait.getTrait(stack);
        if (trait != null) {
            tooltip.add(Component.m_237110_("item.jujutsukaisenzone.cursed_object.trait",
                            trait.displayName())
                    .m_130940_(ChatFormatting.AQUA));
        }

        SePenalty penalty = CursedObjectSeTrait.getPenalty(stack);
        if (penalty != null) {
            // 领域上限加算词条显示带 +；其余词条显示带 −。
            String signed = penalty.stat().applyKind() == PanelStat.ApplyKind.DOMAIN_GAUGE_MAX_ADD
                    ? "+" + formatPenaltyAmount(penalty.amount())
                    : "−" + formatPenaltyAmount(penalty.amount());
            tooltip.add(Component.m_237110_("item.jujutsukaisenzone.cursed_object.penalty",
                            penalty.stat().displayName(),
                            signed)
                    .m_130940_(ChatFormatting.RED));
        }
    }

    /** 整点幅度显示为整数；小数幅度保留 1 位。 */
    private static String formatPenaltyAmount(double amount) {
        // A value within 1e-6 of a whole number prints as an integer, so 3.0000001 gives "3" while
        // 2.5 gives "2.5"; Locale.ROOT keeps the decimal point fixed whatever the default locale
        // is.
        if (Math.abs(amount - Math.rint(amount)) < 1e-6) {
            return Long.toString(Math.round(amount));
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }
}
