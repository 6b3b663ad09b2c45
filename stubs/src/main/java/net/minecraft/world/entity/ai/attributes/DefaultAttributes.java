// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The default attributes of each living entity type: the game's own for the vanilla types the host
 * makes, as the attribute creation and modification events leave them.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        vanilla(EntityType.f_20532_, base(20.0, 0.1, 1.0));
        vanilla(EntityType.f_20499_, base(8.0, 0.3, 2.0));
        vanilla(EntityType.f_20509_, base(20.0, 0.7, 2.0));
        vanilla(EntityType.f_217012_, base(10.0, 1.0, 10.0));
        vanilla(EntityType.f_20554_, base(12.0, 0.3, 2.0));
        vanilla(EntityType.f_20518_, base(100.0, 0.3, 12.0).m_22268_(Attributes.f_22278_, 0.75));
        vanilla(EntityType.f_20517_, base(3.0, 0.3, 2.0));
        vanilla(EntityType.f_147035_, base(10.0, 0.2, 2.0));
        vanilla(EntityType.f_20456_, base(40.0, 0.3, 6.0).m_22268_(Attributes.f_22278_, 0.6));
        vanilla(EntityType.f_20514_, base(30.0, 0.25, 6.0).m_22268_(Attributes.f_22277_, 20.0));
        vanilla(EntityType.f_217015_, base(500.0, 0.3, 30.0).m_22268_(Attributes.f_22278_, 1.0));
    }

    /** A vanilla type's health, speed and attack damage; the rest stay at the attributes' defaults. */
    private static AttributeSupplier.Builder base(double health, double speed, double attack) {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22279_, speed)
                .m_22268_(Attributes.f_22281_, attack);
    }

    private static void vanilla(EntityType<?> type, AttributeSupplier.Builder builder) {
        SUPPLIERS.put(type, builder.m_22265_());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.get(type);
    }

    public static boolean m_22301_(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Where the host puts each type's supplier once the Forge attribute events have run: over the game's own, as Forge's are. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        AttributeSupplier vanilla = SUPPLIERS.get(type);
        SUPPLIERS.put(type, vanilla == null ? supplier : new AttributeSupplier.Builder(vanilla).addAll(supplier).m_22265_());
    }
}
