/*
 * Gives the SM gavel weapon its special behaviour. Every ItemStack passes through
 * JudgmentWeaponLogic.ensureGavelFormTag as its capabilities attach. Right-clicking the gavel in
 * Epic Fight battle mode fires a projectile. Damage to a victim under the sinful-one effect is
 * boosted when it comes from a gavel projectile, or from a player wielding the gavel either
 * through an Epic Fight damage source or by a hit whose direct entity is that player.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.entity.GavelProjectileEntity;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.technique.skill.GavelProjectileLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GavelWeaponEvents {

    private GavelWeaponEvents() {
    }

    /**
     * HIGHEST priority runs this tag step before other listeners on the same event; no filtering
     * happens here, so every stack, not only gavels, is passed on.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttachItemCapabilities(AttachCapabilitiesEvent<ItemStack> event) {
        JudgmentWeaponLogic.ensureGavelFormTag(event.getObject());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            return;
        }
        InteractionHand hand = event.getHand();
        // When tryShoot reports no shot, the event is left untouched and normal item use goes on.
        if (!GavelProjectileLogic.tryShoot(player, hand)) {
            return;
        }
        // Cancelling with SUCCESS consumes the click, so the item's ordinary use does not also
        // run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!SinfulOneEffect.isActive(victim)) {
            return;
        }
        if (!isGavelWeaponDamage(event.getSource())) {
            return;
        }
        // The amount is replaced by what boostDamageAgainstSinfulOne returns for the current
        // amount, so later listeners see the boosted value.
        event.setAmount(JudgmentWeaponLogic.boostDamageAgainstSinfulOne(victim, event.getAmount()));
    }

    /**
     * A gavel projectile as the m_7640_ entity counts at once, whoever threw it; otherwise the
     * m_7639_ entity must be a ServerPlayer who is wielding the gavel.
     */
    private static boolean isGavelWeaponDamage(DamageSource source) {
        if (source.m_7640_() instanceof GavelProjectileEntity) {
            return true;
        }
        if (!(source.m_7639_() instanceof ServerPlayer attacker)) {
            return false;
        }
        if (!JudgmentWeaponLogic.isWieldingGavel(attacker)) {
            return false;
        }
        if (source instanceof EpicFightDamageSource) {
            return true;
        }
        // Without an Epic Fight source, only a hit whose m_7640_ entity is the attacker itself
        // counts, so other projectiles fired by a gavel wielder do not.
        return source.m_7640_() == attacker;
    }
}
