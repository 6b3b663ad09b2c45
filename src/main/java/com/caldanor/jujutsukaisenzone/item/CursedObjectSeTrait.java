/*
 * Static helpers that keep a cursed object's probe results in the item's NBT under four keys: a
 * trait id, a penalty stat id, a penalty amount, and a random UUID instance id. The has* checks
 * read the keys, the getters turn stored ids back into CursedEnergyTrait and PanelStat values, and
 * the setters write them. probe fills in whichever of trait and penalty is missing, then the
 * instance id, and reports success through isProbed, which needs the trait and the penalty but not
 * the id. The create* helpers and withTraitAndPenalty build stacks on top of these.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.player.CursedEnergyTrait;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;
import com.caldanor.jujutsukaisenzone.technique.se.SePenaltyAmountTable;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 咒物探询数据：探询时随机补全的 SE 词条与惩罚档，
 * 以及该咒物实例的身份凭据 {@link #TAG_INSTANCE_ID}，均存于物品 NBT。
 */
public final class CursedObjectSeTrait {

    /** NBT：CE 词条（{@link CursedEnergyTrait#id()}）；与惩罚档同在才算已探询。 */
    public static final String TAG = "jujutsukaisenzone_ce_trait";
    /** NBT：惩罚档词条（{@link PanelStat#id()}）。 */
    public static final String TAG_PENALTY_STAT = "jujutsukaisenzone_se_penalty_stat";
    /** NBT：惩罚档幅度。 */
    public static final String TAG_PENALTY_AMOUNT = "jujutsukaisenzone_se_penalty_amount";
    /** NBT：实例身份凭据（随机 UUID）。 */
    public static final String TAG_INSTANCE_ID = "jujutsukaisenzone_se_instance_id";

    private CursedObjectSeTrait() {
    }

    /** 是否已探询（词条 + 惩罚档齐备）。 */
    public static boolean isProbed(ItemStack stack) {
        return hasTrait(stack) && hasPenalty(stack);
    }

    public static boolean hasTrait(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // The null check covers a stack that has no tag at all, which counts as having no trait.
        return tag != null && tag.m_128441_(TAG);
    }

    /** 是否已写入惩罚档（词条 + 惩罚档齐备才算 {@link #isProbed}）。 */
    public static boolean hasPenalty(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // Stat and amount are both required, so a tag holding only one of them counts as having no
        // penalty.
        return tag != null
                && tag.m_128441_(TAG_PENALTY_STAT)
                && tag.m_128441_(TAG_PENALTY_AMOUNT);
    }

    /** 是否已有实例 ID。 */
    public static boolean hasInstanceId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_INSTANCE_ID);
    }

    @Nullable
    public static CursedEnergyTrait getTrait(ItemStack stack) {
        if (!hasTrait(stack)) {
            return null;
        }
        // Only the key's presence is checked; the stored id is passed to CursedEnergyTrait.find,
        // and its result is returned as is, so the tooltip still null-checks it.
        return CursedEnergyTrait.find(stack.m_41783_().m_128461_(TAG));
    }

    @Nullable
    public static SePenalty getPenalty(ItemStack stack) {
        if (!hasPenalty(stack)) {
            return null;
        }
        CompoundTag tag = stack.m_41783_();
        PanelStat stat = PanelStat.find(tag.m_128461_(TAG_PENALTY_STAT));
        // An unknown stat id gives null here even though hasPenalty is true, so isProbed can hold
        // for a stack whose penalty cannot be read back.
        if (stat == null) {
            return null;
        }
        return new SePenalty(stat, tag.m_128459_(TAG_PENALTY_AMOUNT));
    }

    public static void setTrait(ItemStack stack, CursedEnergyTrait trait) {
        if (stack == null || stack.m_41619_() || trait == null) {
            return;
        }
        // The trait is stored as its id string, so reading it back goes through
        // CursedEnergyTrait.find.
        stack.m_41784_().m_128359_(TAG, trait.id());
    }

    public static void setPenalty(ItemStack stack, SePenalty penalty) {
        if (stack == null || stack.m_41619_() || penalty == null) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_PENALTY_STAT, penalty.stat().id());
        tag.m_128347_(TAG_PENALTY_AMOUNT, penalty.amount());
    }

    /** 随机 CE 词条（均权）。 */
    public static CursedEnergyTrait roll(RandomSource random) {
        CursedEnergyTrait[] all = CursedEnergyTrait.values();
        // A uniform pick over all constants; with 4 constants, each would have a 1 in 4 chance.
        return all[random.m_188503_(all.length)];
    }

    /**
     * 给该咒物实例补一个随机 UUID 作为身份凭据（已有则原样不动，幂等）。
     */
    public static void ensureInstanceId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || hasInstanceId(stack)) {
            return;
        }
        // The hasInstanceId guard means repeated calls, such as those from getMaxStackSize, never
        // replace an existing id.
        stack.m_41784_().m_128359_(TAG_INSTANCE_ID, UUID.randomUUID().toString());
    }

    /**
     * 探询：随机补全词条（无则 {@link #roll}）+ 惩罚档（无则按咒物等级随机）+ 分配实例 ID（无则新发），
     * 并把所得写入物品。各段已有则保留。已探询的物品不再探询。
     *
     * @return 是否完成探询（词条 + 惩罚档齐备才算成）。
     */
    public static boolean probe(ItemStack stack, CursedObjectGrade grade, RandomSource random) {
        // Empty and already-probed stacks return false, so a false result alone does not mean the
        // stack lacks data.
        if (stack == null || stack.m_41619_() || isProbed(stack)) {
            return false;
        }
        if (!hasTrait(stack)) {
            setTrait(stack, roll(random));
        }
        if (!hasPenalty(stack)) {
            setPenalty(stack, SePenaltyAmountTable.roll(grade, random));
        }
        // The id is written before the final check, so a failed probe can still leave a trait and
        // an id on the stack.
        ensureInstanceId(stack);
        return isProbed(stack);
    }

    /** 复制后写入词条与惩罚档，并补实例 ID。 */
    public static ItemStack withTraitAndPenalty(ItemStack stack, CursedEnergyTrait trait,
                                                SePenalty penalty) {
        ItemStack copy = stack.m_41777_();
        setTrait(copy, trait);
        // A null penalty is skipped, and setTrait likewise ignores a null trait, so the copy may
        // not count as probed.
        if (penalty != null) {
            setPenalty(copy, penalty);
        }
        ensureInstanceId(copy);
        return copy;
    }

    /**
     * 新建物品并按等级随机补全词条 + 惩罚档 + 实例 ID，返回已探询物品。
     */
    public static ItemStack createProbed(Item item, RandomSource random) {
        ItemStack stack = new ItemStack(item);
        // Items that are not a CursedObjectItem roll their penalty as COMMON.
        CursedObjectGrade grade = item instanceof CursedObjectItem cursed
                ? cursed.grade() : CursedObjectGrade.COMMON;
        // probe's result is ignored, so the returned stack is unprobed if a roll wrote nothing.
        probe(stack, grade, random);
        return stack;
    }

    /** 同 {@link #createProbed}。 */
    public static ItemStack createWithRandomRoll(Item item, RandomSource random) {
        return createProbed(item, random);
    }

    /** 同 {@link #createProbed}。 */
    public static ItemStack createWithRandomTrait(Item item, RandomSource random) {
        return createProbed(item, random);
    }
}
