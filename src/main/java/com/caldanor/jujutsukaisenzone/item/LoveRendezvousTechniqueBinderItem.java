/*
 * Sets the user's innate technique to the id "love_rendezvous" through PlayerTechniqueData. Where
 * f_46443_ is false, it refuses users that PlayerCursedEnergyData marks as heavenly restricted,
 * then users that PlayerFactionData does not allow to bind, each with a chat message. Otherwise it
 * binds the technique and confirms. The flow matches the limitless binder and differs only in the
 * id and the message text.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 星间飞行术式绑定物品——使用后绑定生得术式为【星间飞行】。
 *
 * <p>天与咒缚状态或阵营不符时拒绝绑定；绑定不消耗物品。</p>
 */
public class LoveRendezvousTechniqueBinderItem extends Item {
    public LoveRendezvousTechniqueBinderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // Checked before faction, so a restricted user sees only this refusal, whatever their
            // faction.
            if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
                player.m_213846_(Component.m_237113_("天与咒缚状态下无法绑定生得术式"));
                return InteractionResultHolder.m_19100_(itemStack);
            }
            if (!PlayerFactionData.canBindInnateTechnique(player)) {
                player.m_213846_(Component.m_237113_("仅咒术师、诅咒师、咒灵阵营可绑定生得术式"));
                return InteractionResultHolder.m_19100_(itemStack);
            }
            // Written unconditionally on each accepted use, replacing any earlier binding made
            // through setInnateTechnique; the item stays in the hand.
            PlayerTechniqueData.setInnateTechnique(
                    player, "love_rendezvous");
            player.m_213846_(Component.m_237113_("你的生得术式已绑定为：星间飞行"));
        }
        // Every path returns the unchanged stack, with f_46443_ as the holder's second argument.
        return InteractionResultHolder.m_19092_(itemStack, level.f_46443_);
    }
}
