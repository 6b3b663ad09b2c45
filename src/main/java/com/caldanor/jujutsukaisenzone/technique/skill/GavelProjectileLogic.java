/*
 * Fires a gavel projectile from a player's held gavel. It checks the item and its cooldown, then
 * spawns a projectile carrying a copy of the stack, aimed along the player's view with
 * form-dependent speed and no spread. After that it plays a sound, removes one item outside
 * creative, records an item-use stat and starts the form's cooldown. If any check or the spawn
 * fails, it returns false before any of these effects.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.entity.GavelProjectileEntity;
import com.caldanor.jujutsukaisenzone.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 玩家手持榔头发射。
 */
public final class GavelProjectileLogic {

    private static final float SHOOT_INACCURACY = 0.0F;

    private GavelProjectileLogic() {
    }

    public static boolean tryShoot(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get())) {
            return false;
        }
        if (player.m_36335_().m_41519_(ModItems.SM_GAVEL_WEAPON.get())) {
            return false;
        }

        Level level = player.m_9236_();
        GavelProjectileEntity projectile = new GavelProjectileEntity(level, player);
        // The copy is made before the stack is shrunk below, so the projectile keeps its item even
        // when the last gavel is used.
        projectile.m_37446_(stack.m_41777_());
        projectile.m_37251_(
                player,
                player.m_146909_(),
                player.m_146908_(),
                0.0F,
                GavelFormStats.getShootPower(stack),
                SHOOT_INACCURACY
        );

        // If the level rejects the entity, nothing is consumed and no cooldown starts.
        if (!level.m_7967_(projectile)) {
            return false;
        }

        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12520_,
                SoundSource.PLAYERS,
                1.0F,
                1.1F
        );

        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        player.m_36246_(Stats.f_12982_.m_12902_(ModItems.SM_GAVEL_WEAPON.get()));
        // The cooldown is tied to the item type, so both hands share it; its length depends on
        // form, for example 25 ticks for the big hammer.
        player.m_36335_().m_41524_(
                ModItems.SM_GAVEL_WEAPON.get(),
                GavelFormStats.getShootCooldownTicks(stack)
        );
        return true;
    }
}
