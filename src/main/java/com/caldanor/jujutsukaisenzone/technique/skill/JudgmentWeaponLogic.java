/*
 * Manages the Judgment technique's two weapon items in a server player's inventory. A death
 * sentence swaps the first gavel for an Executioner's Sword stamped with an absolute game-time
 * expiry, and tickWeaponRevert turns expired swords back into standard gavels. Gavel model forms
 * live in the CustomModelData tag and are kept within 0..2. Granting a gavel when one already
 * exists cycles its form instead. After each inventory change, the player's inventory menu
 * broadcasts the change so the client sees the new stacks.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Server-side helpers for the Judgment technique's gavel and Executioner's Sword.
 */
public final class JudgmentWeaponLogic {
    /** Ticks the Executioner's Sword lasts before reverting to the gavel. */
    public static final int EXECUTIONERS_SWORD_REVERT_TICKS = 6000;

    /** Damage multiplier against targets under the Sinful One effect. */
    public static final float SINFUL_ONE_DAMAGE_MULTIPLIER = 1.5F;

    /** Gavel model forms, stored on the item as {@code CustomModelData}. */
    public static final int GAVEL_FORM_STANDARD = 0;
    public static final int GAVEL_FORM_LONG_HANDLE = 1;
    public static final int GAVEL_FORM_BIG_HAMMER = 2;
    /**
     * Number of forms: setGavelForm wraps any value modulo this, and getGavelForm reads anything
     * outside 0..2 as standard.
     */
    public static final int GAVEL_FORM_COUNT = 3;

    /**
     * Holds the absolute game time at which a sword reverts. CustomModelData is the standard item
     * tag that selects the gavel's model.
     */
    private static final String TAG_REVERT_AT = "jujutsukaisenzone_revert_at";
    private static final String TAG_CUSTOM_MODEL_DATA = "CustomModelData";

    private JudgmentWeaponLogic() {
    }

    public static void grantExecutionersSwordOnDeathSentence(ServerPlayer caster) {
        // Expiry is absolute game time. At game time 1000 the sword reverts once game time reaches
        // 7000, which is 6000 ticks or five minutes at 20 ticks per second.
        long revertAt = caster.m_9236_().m_46467_() + EXECUTIONERS_SWORD_REVERT_TICKS;
        // The first gavel found in the caster's inventory is replaced by the sword.
        for (int slot = 0; slot < caster.m_150109_().m_6643_(); slot++) {
            ItemStack stack = caster.m_150109_().m_8020_(slot);
            if (stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
                // The replaced gavel and its form are discarded, and a later revert always yields
                // a standard-form gavel.
                caster.m_150109_().m_6836_(slot, createTimedExecutionersSword(revertAt));
                caster.f_36095_.m_38946_();
                notifyExecutionersSwordGranted(caster);
                return;
            }
        }
        // With no gavel and a sword already anywhere in the inventory, nothing changes: that sword
        // keeps its old expiry and no activation sync is sent.
        if (hasExecutionersSword(caster)) {
            return;
        }
        ItemStack sword = createTimedExecutionersSword(revertAt);
        // If the inventory cannot take the sword, it is dropped into the world instead.
        if (!caster.m_150109_().m_36054_(sword)) {
            caster.m_36176_(sword, false);
        }
        caster.f_36095_.m_38946_();
        notifyExecutionersSwordGranted(caster);
    }

    private static void notifyExecutionersSwordGranted(ServerPlayer caster) {
        ModNetwork.sendExecutionersSwordActivationSync(caster);
    }

    /** Reverts expired Executioner's Swords to gavels and tags gavels that lack a form. */
    public static void tickWeaponRevert(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        boolean changed = false;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // An expired sword becomes a new standard gavel. A gavel lacking a form tag is tagged
            // in place. Changes are broadcast only when at least one slot changed.
            if (shouldRevertToGavel(stack, now)) {
                ItemStack gavel = new ItemStack(ModItems.SM_GAVEL_WEAPON.get());
                setGavelForm(gavel, GAVEL_FORM_STANDARD);
                player.m_150109_().m_6836_(slot, gavel);
                changed = true;
            } else if (stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get()) && ensureGavelFormTag(stack)) {
                changed = true;
            }
        }
        if (changed) {
            player.f_36095_.m_38946_();
        }
    }

    public static ItemStack createTimedExecutionersSword(long revertAtGameTime) {
        ItemStack stack = new ItemStack(ModItems.EXECUTIONERS_SWORD.get());
        stack.m_41784_().m_128356_(TAG_REVERT_AT, revertAtGameTime);
        return stack;
    }

    public static boolean shouldRevertToGavel(ItemStack stack, long gameTime) {
        if (!stack.m_150930_(ModItems.EXECUTIONERS_SWORD.get())) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // A sword without the expiry tag never reverts. The check is inclusive, so a sword stamped
        // 7000 reverts at exactly 7000.
        return tag != null && tag.m_128441_(TAG_REVERT_AT) && gameTime >= tag.m_128454_(TAG_REVERT_AT);
    }

    public static boolean hasGavelWeapon(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExecutionersSword(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.EXECUTIONERS_SWORD.get())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWieldingExecutionersSword(ServerPlayer player) {
        // Holding the sword in either the main hand or the off hand counts.
        return player.m_21205_().m_150930_(ModItems.EXECUTIONERS_SWORD.get())
                || player.m_21206_().m_150930_(ModItems.EXECUTIONERS_SWORD.get());
    }

    public static boolean isWieldingGavel(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModItems.SM_GAVEL_WEAPON.get())
                || player.m_21206_().m_150930_(ModItems.SM_GAVEL_WEAPON.get());
    }

    public static float boostDamageAgainstSinfulOne(LivingEntity target, float amount) {
        if (!SinfulOneEffect.isActive(target)) {
            return amount;
        }
        // For example, 10 damage becomes 15 against a target with the Sinful One effect.
        return amount * SINFUL_ONE_DAMAGE_MULTIPLIER;
    }

    /** Damage large enough to kill through both health and absorption. */
    public static float lethalDamageAmount(LivingEntity target) {
        // Adds health, absorption and a 1024 margin: a target at 20 health with 4 absorption gets
        // 1048.
        return target.m_21223_() + target.m_6103_() + 1024.0F;
    }

    /** Grants a gavel, or cycles the form of the one the player already has. */
    public static void tryGrantGavelWeapon(ServerPlayer player) {
        // A player who already has a gavel anywhere in the inventory gets no second one; that
        // gavel's form advances instead.
        if (hasGavelWeapon(player)) {
            cycleGavelForm(player);
            return;
        }
        ItemStack gavel = new ItemStack(ModItems.SM_GAVEL_WEAPON.get());
        setGavelForm(gavel, GAVEL_FORM_STANDARD);
        // If the inventory is full, the new gavel is dropped into the world.
        if (!player.m_150109_().m_36054_(gavel)) {
            player.m_36176_(gavel, false);
        }
        player.f_36095_.m_38946_();
    }

    public static int getGavelForm(ItemStack stack) {
        if (!stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            return GAVEL_FORM_STANDARD;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_CUSTOM_MODEL_DATA)) {
            return GAVEL_FORM_STANDARD;
        }
        int form = tag.m_128451_(TAG_CUSTOM_MODEL_DATA);
        // Non-gavels, missing tags and out-of-range values such as 5 or -1 all read as the
        // standard form.
        return form >= 0 && form < GAVEL_FORM_COUNT ? form : GAVEL_FORM_STANDARD;
    }

    public static void setGavelForm(ItemStack stack, int form) {
        if (!stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            return;
        }
        // floorMod wraps in both directions: 3 becomes 0 and -1 becomes 2, so cycling past the big
        // hammer returns to standard.
        stack.m_41784_().m_128405_(TAG_CUSTOM_MODEL_DATA, Math.floorMod(form, GAVEL_FORM_COUNT));
    }

    public static ItemStack copyWithGavelForm(ItemStack source, int form) {
        // The copy keeps the source's other data. For a non-gavel source, setGavelForm leaves the
        // copy unchanged.
        ItemStack stack = source.m_41777_();
        setGavelForm(stack, form);
        return stack;
    }

    /**
     * Gives a gavel without {@code CustomModelData} the standard form.
     * Returns true only if the stack was changed.
     */
    public static boolean ensureGavelFormTag(ItemStack stack) {
        if (!stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_CUSTOM_MODEL_DATA)) {
            return false;
        }
        // This writes to the given stack itself, so the tag is in place without setting the slot
        // again.
        setGavelForm(stack, GAVEL_FORM_STANDARD);
        return true;
    }

    /** Steps the caster's gavel to its next form (standard → long handle → big hammer, wrapping).
     *  Swaps in a fresh copy rather than changing the existing stack, and refreshes Epic Fight's
     *  held item when the gavel is in a hand. */
    private static void cycleGavelForm(ServerPlayer player) {
        // Held gavels come first: main hand, then off hand, then the lowest-index gavel elsewhere.
        // A result of -1 means the player has no gavel.
        int slot = findGavelSlotToCycle(player);
        if (slot < 0) {
            return;
        }
        ItemStack oldStack = player.m_150109_().m_8020_(slot);
        ItemStack newStack = copyWithGavelForm(oldStack, getGavelForm(oldStack) + 1);
        player.m_150109_().m_6836_(slot, newStack);
        InteractionHand hand = handForInventorySlot(player, slot);
        if (hand != null) {
            // The refresh receives both the old and the new stack and runs only for a gavel in a
            // hand. A gavel in any other slot is simply replaced.
            EpicFightCompat.refreshGavelWeaponHeldItem(player, hand, oldStack, newStack);
        }
        player.f_36095_.m_38946_();
    }

    private static int findGavelSlotToCycle(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            // The selected hotbar index, 0 to 8, is also that stack's inventory slot index.
            return player.m_150109_().f_35977_;
        }
        if (player.m_21206_().m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            // Slot 40 is the player inventory's off-hand slot, after 36 main slots and 4 armor
            // slots.
            return 40;
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
                return slot;
            }
        }
        return -1;
    }

    private static InteractionHand handForInventorySlot(ServerPlayer player, int slot) {
        if (slot == player.m_150109_().f_35977_) {
            return InteractionHand.MAIN_HAND;
        }
        // Any slot other than the selected hotbar slot or the off-hand slot is not held, so no
        // hand is returned.
        if (slot == 40) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /** Gives every untagged gavel in the inventory the standard form. */
    public static void normalizeInventoryGavels(ServerPlayer player) {
        boolean changed = false;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // ensureGavelFormTag has already tagged the stack in place; the slot then receives a
            // fresh standard-form copy of it.
            if (ensureGavelFormTag(stack)) {
                player.m_150109_().m_6836_(slot, copyWithGavelForm(stack, GAVEL_FORM_STANDARD));
                changed = true;
            }
        }
        if (changed) {
            player.f_36095_.m_38946_();
        }
    }

}
