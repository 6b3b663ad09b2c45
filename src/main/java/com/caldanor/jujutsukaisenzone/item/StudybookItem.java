/*
 * Base for usable books: on the server it runs a check supplied by the subclass for the using
 * player and, outside creative mode, shrinks the stack by one only when that check passes.
 */
package com.caldanor.jujutsukaisenzone.item;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 天赋学习书：使用时交给对应学习逻辑判定，判定成功才消耗一本（创造模式不消耗）。
 * 提示消息由学习逻辑发送。
 */
public abstract class StudybookItem extends Item {

    /**
     * Called once per server-side use; its result alone decides whether the use succeeds.
     */
    private final Predicate<ServerPlayer> read;

    protected StudybookItem(Properties properties, Predicate<ServerPlayer> read) {
        super(properties);
        this.read = read;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side and non-server players return early, so the check and the consumption
        // happen once, on the server.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (!read.test(serverPlayer)) {
            // A failed check leaves the stack as it was.
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
