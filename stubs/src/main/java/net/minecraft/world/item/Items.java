// Stand-in for Minecraft's Items: only the members this mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;

/**
 * Only these items exist, kept in BY_ID rather than the game's item registry, each with nothing
 * set but its max stack size.
 */
public final class Items {
    /** The vanilla items below by id, in order, for whoever fills the item registry. */
    public static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();

    public static final Item f_41852_ = register("air", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42388_ = register("diamond_sword", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42472_ = register("diamond_helmet", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42473_ = register("diamond_chestplate", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42474_ = register("diamond_leggings", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42475_ = register("diamond_boots", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42591_ = register("spider_eye", new Item(new Item.Properties().m_41487_(64)));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties().m_41487_(64)));

    static {
        // Tags are set by hand here; the game loads item tags from data.
        f_42388_.tags.add(ItemTags.f_271388_);
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        BY_ID.put(new ResourceLocation(name), item);
        return item;
    }
}
