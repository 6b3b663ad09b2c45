// Stand-in for Minecraft's EnchantmentHelper: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getEnchantments: read from the stack's Enchantments list ({id, lvl} compounds). */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return map;
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            if (id != null) map.put(new Enchantment(id), entry.m_128451_("lvl"));
        }
        return map;
    }
}
