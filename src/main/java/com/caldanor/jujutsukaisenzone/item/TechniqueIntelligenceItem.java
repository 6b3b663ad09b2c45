/*
 * Adds INTEL_PER_USE intel for the player's currently bound innate technique each time the item is
 * used. The technique id comes from PlayerTechniqueData, the amount is written and then read back
 * through PlayerTechniqueIntelData, and both the gain and the resulting total go to chat through
 * translation keys.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 术式情报：使用后增加当前绑定术式情报（默认每次 20）。
 */
public class TechniqueIntelligenceItem extends Item {

    /**
     * Serves as both the amount added and the first argument of the used message, so changing it
     * changes the two together.
     */
    public static final int INTEL_PER_USE = 20;

    public TechniqueIntelligenceItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(serverPlayer);
        // Blank or the literal "none" means nothing is bound: no intel is added and the stack is
        // kept.
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            serverPlayer.m_213846_(Component.m_237115_("message.jujutsukaisenzone.technique_intelligence.no_technique"));
            return InteractionResultHolder.m_19100_(stack);
        }
        PlayerTechniqueIntelData.addIntel(serverPlayer, techniqueId, INTEL_PER_USE);
        // Read after addIntel, so the message's second argument is the stored value including this
        // use.
        int total = PlayerTechniqueIntelData.getIntel(serverPlayer, techniqueId);
        serverPlayer.m_213846_(Component.m_237110_(
                "message.jujutsukaisenzone.technique_intelligence.used",
                new Object[]{INTEL_PER_USE, total}));
        // Only successful uses reach here; one item is removed unless player.m_150110_().f_35937_
        // is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
