/*
 * Implements a harmful status effect and the random confiscation a caster inflicts on a target.
 * applyRandom first lets Mahoraga adaptation absorb the attempt, then splits by target. A player
 * gets one of three equal-chance outcomes: a domain lock, a cursed-energy lock, or losing armour
 * plus one weapon to the caster. Any other living entity gets a random debuff from a fixed pool.
 * The two lock outcomes are stored as this effect with the variant in its amplifier, which the
 * blocks checks and tickParticles read back; the equipment outcome moves items at once and applies
 * no effect.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

import org.joml.Vector3f;

public final class ConfiscationEffect extends MobEffect {
    /**
     * Variant numbers double as the effect amplifier, so the value stored on the effect instance
     * selects which ability is locked.
     */
    public static final int VARIANT_DOMAIN = 0;
    public static final int VARIANT_CURSED_ENERGY = 1;
    /**
     * Used only during selection. It is never stored as an amplifier, so no instance of this
     * effect carries it.
     */
    public static final int VARIANT_EQUIPMENT = 2;

    /**
     * 1200 and 3600 ticks are one and three minutes at the standard 20 ticks per second, matching
     * the player messages.
     */
    public static final int DOMAIN_DURATION_TICKS = 1200;
    public static final int CURSED_ENERGY_DURATION_TICKS = 3600;
    private static final int MOB_DEBUFF_MIN_TICKS = 1200;
    private static final int MOB_DEBUFF_MAX_TICKS = 3600;
    private static final int PARTICLE_INTERVAL_TICKS = 5;

    private static final DustParticleOptions BLACK_DUST =
            new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.05f), 1.0f);
    private static final DustParticleOptions GRAY_DUST =
            new DustParticleOptions(new Vector3f(0.55f, 0.55f, 0.55f), 1.0f);

    private static final MobEffect[] MOB_DEBUFF_POOL = {
            MobEffects.f_19597_,
            MobEffects.f_19613_,
            MobEffects.f_19610_,
            MobEffects.f_19614_,
            MobEffects.f_19615_,
            MobEffects.f_19599_
    };

    public ConfiscationEffect() {
        super(MobEffectCategory.HARMFUL, 0x2F2F2F);
    }

    public static void applyRandom(ServerPlayer caster, LivingEntity target) {
        // If Mahoraga adaptation engages on this attempt, nothing is applied and no confiscation
        // sound plays.
        if (MahoragaAdaptation.tryEngage(target, "judgment_confiscation")) {
            return;
        }
        if (target instanceof ServerPlayer playerTarget) {
            applyRandomPlayerConfiscation(caster, playerTarget);
        } else {
            applyRandomMobDebuff(target);
        }
        JudgmentSoundLogic.playConfiscation(caster, target);
    }

    public static boolean blocksDomainExpansion(ServerPlayer player) {
        MobEffectInstance instance = player.m_21124_(ModEffects.CONFISCATION.get());
        // Only the domain variant blocks here; a cursed-energy confiscation does not stop domain
        // expansion.
        return instance != null && instance.m_19564_() == VARIANT_DOMAIN;
    }

    public static boolean blocksCursedEnergy(ServerPlayer player) {
        MobEffectInstance instance = player.m_21124_(ModEffects.CONFISCATION.get());
        return instance != null && instance.m_19564_() == VARIANT_CURSED_ENERGY;
    }

    public static void remove(LivingEntity target) {
        if (target == null) {
            return;
        }
        target.m_21195_(ModEffects.CONFISCATION.get());
    }

    /**
     * Returns true after showing the player an action-bar message, so the caller can cancel the
     * expansion with one check.
     */
    public static boolean blockDomainExpansion(ServerPlayer player) {
        if (!blocksDomainExpansion(player)) {
            return false;
        }
        player.m_5661_(Component.m_237113_("领域已被没收，无法展开领域")
                .m_130940_(ChatFormatting.DARK_GRAY), true);
        return true;
    }

    public static boolean blockCursedEnergyUse(ServerPlayer player) {
        if (!blocksCursedEnergy(player)) {
            return false;
        }
        player.m_5661_(Component.m_237113_("咒力已被没收，无法使用咒力")
                .m_130940_(ChatFormatting.GRAY), true);
        return true;
    }

    public static void tickParticles(LivingEntity entity, MobEffectInstance instance) {
        // Particles are sent from the server so nearby clients see them; the client side returns
        // early.
        if (entity.m_9236_().f_46443_) {
            return;
        }
        // Uses the entity's own tick count, so bursts fire on every fifth tick of its life, not of
        // the effect.
        if (entity.f_19797_ % PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        int amplifier = instance.m_19564_();
        double x = entity.m_20185_();
        double y = entity.m_20186_() + entity.m_20206_() * 0.5D;
        double z = entity.m_20189_();

        // Any other amplifier produces no particles.
        if (amplifier == VARIANT_DOMAIN) {
            level.m_8767_(BLACK_DUST, x, y, z, 4, 0.35D, 0.45D, 0.35D, 0.0D);
            level.m_8767_(ParticleTypes.f_123765_, x, y, z, 1, 0.2D, 0.3D, 0.2D, 0.01D);
        } else if (amplifier == VARIANT_CURSED_ENERGY) {
            level.m_8767_(GRAY_DUST, x, y, z, 5, 0.35D, 0.45D, 0.35D, 0.0D);
            level.m_8767_(ParticleTypes.f_123783_, x, y, z, 2, 0.25D, 0.35D, 0.25D, 0.01D);
        }
    }

    private static void applyRandomPlayerConfiscation(ServerPlayer caster, ServerPlayer target) {
        RandomSource random = target.m_217043_();
        // Uniform pick from 0 to 2. A 2 takes equipment, a 0 locks the domain for 1200 ticks, and
        // a 1 locks cursed energy for 3600 ticks.
        int variant = random.m_188503_(3);
        if (variant == VARIANT_EQUIPMENT) {
            confiscateEquipment(caster, target);
            target.m_5661_(Component.m_237113_("装备与武器已被没收").m_130940_(ChatFormatting.DARK_RED), true);
            return;
        }

        int duration = variant == VARIANT_DOMAIN ? DOMAIN_DURATION_TICKS : CURSED_ENERGY_DURATION_TICKS;
        // Removing first lets the new variant and duration replace an existing confiscation
        // instead of being combined with it.
        target.m_21195_(ModEffects.CONFISCATION.get());
        target.m_7292_(new MobEffectInstance(ModEffects.CONFISCATION.get(), duration, variant, false, false, true));
        target.m_5661_(Component.m_237113_(variant == VARIANT_DOMAIN
                ? "领域已被没收（1 分钟）"
                : "咒力已被没收（3 分钟）").m_130940_(ChatFormatting.DARK_GRAY), true);
    }

    private static void applyRandomMobDebuff(LivingEntity target) {
        RandomSource random = target.m_217043_();
        MobEffect debuff = MOB_DEBUFF_POOL[random.m_188503_(MOB_DEBUFF_POOL.length)];
        // The bound is 3600 - 1200 + 1 = 2401, so the duration falls in 1200..3600 inclusive.
        int duration = MOB_DEBUFF_MIN_TICKS + random.m_188503_(MOB_DEBUFF_MAX_TICKS - MOB_DEBUFF_MIN_TICKS + 1);
        // Two effects from the pool get amplifier 0; the rest get amplifier 1.
        int amplifier = debuff == MobEffects.f_19615_ || debuff == MobEffects.f_19614_ ? 0 : 1;
        target.m_7292_(new MobEffectInstance(debuff, duration, amplifier, false, false, true));
    }

    private static void confiscateEquipment(ServerPlayer caster, ServerPlayer target) {
        // Every armour-type slot is emptied into the caster. Hand slots are handled only by the
        // single weapon pick below.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                transferEquipmentSlot(caster, target, slot);
            }
        }

        WeaponPick weaponPick = pickRandomWeapon(target);
        // Only one weapon is taken per confiscation, and none if the target has no qualifying
        // weapon.
        if (weaponPick != null) {
            clearWeaponPick(target, weaponPick);
            giveToCaster(caster, weaponPick.stack());
        }
    }

    private static void transferEquipmentSlot(ServerPlayer caster, ServerPlayer target, EquipmentSlot slot) {
        ItemStack stack = target.m_6844_(slot);
        if (stack.m_41619_()) {
            return;
        }
        // The caster receives a copy because the target's slot is overwritten with the empty stack
        // right after.
        giveToCaster(caster, stack.m_41777_());
        target.m_8061_(slot, ItemStack.f_41583_);
    }

    private static WeaponPick pickRandomWeapon(ServerPlayer target) {
        RandomSource random = target.m_217043_();

        List<WeaponPick> candidates = new ArrayList<>();

        // Hand stacks are offered first. The inventory loop below excludes them by reference, so a
        // held item is not a candidate twice.
        addWeaponCandidate(candidates, target, WeaponPick.hand(EquipmentSlot.MAINHAND, target.m_21205_()));
        addWeaponCandidate(candidates, target, WeaponPick.hand(EquipmentSlot.OFFHAND, target.m_21206_()));

        Inventory inventory = target.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (isConfiscatableWeapon(stack) && stack != target.m_21205_() && stack != target.m_21206_()) {
                candidates.add(WeaponPick.inventory(slot, stack));
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }
        // Each candidate has an equal chance, so a weapon present in several slots is more likely
        // to be taken.
        return candidates.get(random.m_188503_(candidates.size()));
    }

    private static void addWeaponCandidate(List<WeaponPick> candidates, ServerPlayer target, WeaponPick pick) {
        if (pick == null || pick.stack().m_41619_() || !isConfiscatableWeapon(pick.stack())) {
            return;
        }
        for (WeaponPick existing : candidates) {
            // Skips a hand stack that matches an earlier candidate under this comparison and has
            // the same count, so identical main-hand and off-hand stacks count once.
            if (ItemStack.m_150942_(existing.stack(), pick.stack()) && existing.stack().m_41613_() == pick.stack().m_41613_()) {
                return;
            }
        }
        candidates.add(pick);
    }

    private static boolean isConfiscatableWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        boolean vanillaWeapon = stack.m_204117_(ItemTags.f_271388_)
                || stack.m_204117_(ItemTags.f_271207_)
                || stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem;
        return vanillaWeapon || EpicFightCompat.isEpicFightWeapon(stack);
    }

    private static void clearWeaponPick(ServerPlayer target, WeaponPick pick) {
        switch (pick.kind()) {
            // Hand picks are cleared through their equipment slot, inventory picks through their
            // inventory index.
            case HAND -> target.m_8061_(pick.equipmentSlot(), ItemStack.f_41583_);
            case INVENTORY -> target.m_150109_().m_6836_(pick.inventorySlot(), ItemStack.f_41583_);
        }
        // Refreshes the target's inventory menu after the slot change.
        target.f_36095_.m_38946_();
    }

    private static void giveToCaster(ServerPlayer caster, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        // If the caster's inventory reports it could not take the stack, the caster drops it
        // instead.
        if (!caster.m_150109_().m_36054_(stack)) {
            caster.m_36176_(stack, false);
        }
        caster.f_36095_.m_38946_();
    }

    /**
     * HAND picks carry inventorySlot -1 and INVENTORY picks carry MAINHAND as equipmentSlot.
     * clearWeaponPick reads only the field that matches kind.
     */
    private record WeaponPick(Kind kind, EquipmentSlot equipmentSlot, int inventorySlot, ItemStack stack) {
        private enum Kind {
            HAND,
            INVENTORY
        }

        private static WeaponPick hand(EquipmentSlot slot, ItemStack stack) {
            return new WeaponPick(Kind.HAND, slot, -1, stack);
        }

        private static WeaponPick inventory(int slot, ItemStack stack) {
            return new WeaponPick(Kind.INVENTORY, EquipmentSlot.MAINHAND, slot, stack);
        }
    }
}
