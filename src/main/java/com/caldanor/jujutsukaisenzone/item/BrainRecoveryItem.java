/*
 * Lowers a player's brain damage through PlayerBrainDamageData, with the heal amount and the
 * tooltip key both supplied at construction. The hand-interaction override does its work only for
 * a ServerPlayer where the level flag f_46443_ is false. It reads the current damage, refuses at
 * zero, calls heal with the supplier's value, shrinks the stack by one unless the ability flag
 * f_35937_ is set, and reports the amount healed with the remaining damage. The tooltip reads the
 * same supplier, so the amount it shows matches what a use would heal.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 脑损伤回复消耗品——使用后恢复脑损伤并消耗 1 个（创造模式不消耗）。
 * 脑损伤为 0 时不可使用。
 */
public class BrainRecoveryItem extends Item {

    /** 一次服用恢复的脑损伤量。 */
    private final IntSupplier healAmount;
    /** 列表提示文案的语言键。 */
    private final String descriptionKey;

    public BrainRecoveryItem(Properties properties, IntSupplier healAmount, String descriptionKey) {
        super(properties);
        this.healAmount = healAmount;
        this.descriptionKey = descriptionKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            int damage = PlayerBrainDamageData.getBrainDamage(serverPlayer);
            if (damage <= 0) {
                serverPlayer.m_5661_(
                        Component.m_237115_("message.jujutsukaisenzone.brain_damage.already_clear")
                                .m_130940_(ChatFormatting.GRAY), true);
                // 不消耗
                return InteractionResultHolder.m_19100_(stack);
            }

            // heal reports how much it actually removed; a non-positive result ends the call like
            // the zero-damage case, with no message and no shrink.
            int healed = PlayerBrainDamageData.heal(serverPlayer, healAmount.getAsInt());
            if (healed <= 0) {
                return InteractionResultHolder.m_19100_(stack);
            }

            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // Damage is read again after heal, so the message shows the value left after this use
            // rather than the one read before it.
            serverPlayer.m_5661_(
                    Component.m_237110_("message.jujutsukaisenzone.brain_damage.healed",
                                    healed, PlayerBrainDamageData.getBrainDamage(serverPlayer))
                            .m_130940_(ChatFormatting.GREEN), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reached when f_46443_ is true or the player is not a ServerPlayer; that flag is passed
        // straight through as the holder's second argument.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_(descriptionKey, healAmount.getAsInt())
                .m_130940_(ChatFormatting.GRAY));
    }
}
