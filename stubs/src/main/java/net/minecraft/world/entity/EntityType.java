// Stand-in for net.minecraft.world.entity.EntityType: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An entity type: its factory, category and size. Vanilla types whose class has no stand-in
 * (phantom, frog, goat...) create a plain PathfinderMob of that type.
 */
public class EntityType<T extends Entity> {
    /** The vanilla types below by id, in order, for whoever fills the entity type registry. */
    public static final java.util.Map<ResourceLocation, EntityType<?>> BY_ID = new java.util.LinkedHashMap<>();

    public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<PathfinderMob> f_20509_ = vanilla("phantom", PathfinderMob::new, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<PathfinderMob> f_217012_ = vanilla("frog", PathfinderMob::new, MobCategory.CREATURE, 0.5F, 0.5F);
    public static final EntityType<PathfinderMob> f_20554_ = vanilla("cave_spider", PathfinderMob::new, MobCategory.MONSTER, 0.7F, 0.5F);
    public static final EntityType<Ravager> f_20518_ = vanilla("ravager", Ravager::new, MobCategory.MONSTER, 1.95F, 2.2F);
    public static final EntityType<PathfinderMob> f_20517_ = vanilla("rabbit", PathfinderMob::new, MobCategory.CREATURE, 0.4F, 0.5F);
    public static final EntityType<PathfinderMob> f_147035_ = vanilla("goat", PathfinderMob::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Hoglin> f_20456_ = vanilla("hoglin", Hoglin::new, MobCategory.MONSTER, 1.3965F, 1.4F);
    public static final EntityType<PolarBear> f_20514_ = vanilla("polar_bear", PolarBear::new, MobCategory.CREATURE, 1.4F, 1.4F);
    public static final EntityType<Warden> f_217015_ = vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<PathfinderMob> f_20501_ = vanilla("zombie", PathfinderMob::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<PrimedTnt> f_20515_ = vanilla("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Marker> f_147036_ = vanilla("marker", Marker::new, MobCategory.MISC, 0.0F, 0.0F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String builtId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String builtId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float width, float height) {
        // Every vanilla type here is fixed-size, so m_20388_ never scales it, and none is fire
        // immune; in the game these types are scalable and the warden is fire immune.
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(width, height), false, "minecraft:" + id);
        BY_ID.put(new ResourceLocation(id), type);
        return type;
    }

    /** The registry name: the Forge registry's key once registered, else the id the type was built with. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key : new ResourceLocation(type.builtId.contains(":") ? type.builtId : "minecraft:" + type.builtId);
    }

    public T m_20615_(Level level) {
        // The game also returns null when the type's feature flags are not enabled in the level;
        // no such check is made here.
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public T create(Level level) { return m_20615_(level); }

    public EntityDimensions m_20680_() { return dimensions; }
    public MobCategory m_20674_() { return category; }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        // The game's key also turns slashes in the path into dots; here the path is kept as it is.
        return "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20398_(width, height);
            return this;
        }

        /** Client tracking range: nothing is tracked here. */
        public Builder<T> m_20702_(int range) { return this; }

        /** Network update interval: nothing is sent here. */
        public Builder<T> m_20717_(int interval) { return this; }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, id);
        }
    }
}
