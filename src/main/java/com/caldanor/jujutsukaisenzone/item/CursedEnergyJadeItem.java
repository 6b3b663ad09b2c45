/*
 * An edible item that gives the eater one innate talent drawn from a pool fixed at construction.
 * The constructor attaches the shared FOOD properties to the given Properties. The finish-eating
 * override lets the superclass handle the food first. Then, only for a ServerPlayer where f_46443_
 * is false and the pool is non-empty, it picks a talent with InnateTalent.pickEqual and the
 * player's random source, stores it through InnateTalentData.set as ACQUIRED, and messages the
 * player. The tooltip names the pool either as one talent or as a slash-joined list.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CursedEnergyJadeItem extends Item {

    /**
     * Built once and shared by every jade, because the constructor installs this same instance
     * through m_41489_.
     */
    public static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(1)
            .m_38758_(0.1F)
            .m_38765_()
            .m_38766_()
            .m_38767_();

    /**
     * The varargs array is stored as given; an empty pool makes the item a plain food that grants
     * no talent.
     */
    private final InnateTalent[] pool;

    public CursedEnergyJadeItem(Properties properties, InnateTalent... pool) {
        super(properties.m_41489_(FOOD));
        this.pool = pool;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The superclass result is captured first and returned unchanged, so the talent grant
        // never alters the stack the eater is left holding.
        ItemStack result = super.m_5922_(stack, level, entity);

        if (!level.f_46443_ && entity instanceof ServerPlayer player && pool.length != 0) {
            InnateTalent picked = InnateTalent.pickEqual(player.m_217043_(), pool);
            InnateTalentData.set(player, picked, InnateTalentSource.ACQUIRED);

            player.m_213846_(Component.m_237110_(
                    "message.jujutsukaisenzone.innate_talent.acquired", picked.displayComponent()
            ).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.jujutsukaisenzone.cursed_energy_jade.lore")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.jujutsukaisenzone.cursed_energy_jade.effect")
                .m_130940_(ChatFormatting.DARK_GRAY));

        // An empty pool falls to the else branch and adds an empty name list, which avoids
        // indexing pool[0].
        if (pool.length == 1) {
            tooltip.add(Component.m_237110_(
                    "item.jujutsukaisenzone.cursed_energy_jade.pool_single",
                    pool[0].displayComponent()
            ).m_130940_(ChatFormatting.GOLD));
        } else {
            // Names are flattened to plain strings with getString, so three talents become one
            // argument such as "A / B / C", and each name loses its own styling.
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < pool.length; i++) {
                if (i > 0) names.append(" / ");
                names.append(pool[i].displayComponent().getString());
            }
            tooltip.add(Component.m_237110_(
                    "item.jujutsukaisenzone.cursed_energy_jade.pool_multi",
                    names.toString()
            ).m_130940_(ChatFormatting.GOLD));
        }
    }
}
