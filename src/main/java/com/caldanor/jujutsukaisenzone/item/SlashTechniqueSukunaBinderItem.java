/*
 * Binds the innate technique id "shrine" to a player on use, on the side where level.f_46443_ is
 * false. The stored id differs from the class name, so code matching on technique ids must look
 * for "shrine". Heavenly restriction is checked before faction eligibility, and either failure
 * sends a message and returns m_19100_ with the stack untouched.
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
 * 御厨子 生得术式绑定道具。
 */
public class SlashTechniqueSukunaBinderItem extends Item {

    public SlashTechniqueSukunaBinderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            player.m_213846_(Component.m_237113_("天与咒缚状态下无法绑定生得术式"));
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!PlayerFactionData.canBindInnateTechnique(player)) {
            player.m_213846_(Component.m_237113_("仅咒术师、诅咒师、咒灵阵营可绑定生得术式"));
            return InteractionResultHolder.m_19100_(stack);
        }
        // Reached only after both checks pass; the chat line after it names the technique for the
        // player, while "shrine" is what PlayerTechniqueData receives.
        PlayerTechniqueData.setInnateTechnique(player, "shrine");
        player.m_213846_(Component.m_237113_("你的生得术式已绑定为：御厨子"));
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
