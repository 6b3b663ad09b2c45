// Stand-in for net.minecraft.world.entity.LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

/**
 * A living entity: health, attributes with modifiers, effects, equipment and the Forge damage
 * chain (attack, hurt, damage, death events, each cancelable; armour and Resistance reduce the
 * damage). Each tick it travels: gravity, collision with blocks, friction.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    /** The attribute map effects put their modifiers on: this entity's own instances. */
    private final AttributeMap effectAttributes = new AttributeMap(null) {
        @Override public AttributeInstance m_22146_(Attribute attribute) { return m_21051_(attribute); }
    };
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private float speed;
    private LivingEntity lastHurtByMob;
    private ItemStack useItem = ItemStack.f_41583_;

    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    public float f_20883_;
    public float f_20885_;
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    // ---- health ----
    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public void setHealth(float health) { m_21153_(health); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float getMaxHealth() { return m_21233_(); }
    /**
     * Unlike Forge's heal, no LivingHealEvent is posted, so listeners can neither change nor
     * cancel the amount.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { this.absorption = Math.max(0.0F, amount); }
    public MobType m_6336_() { return MobType.UNDEFINED; }
    public MobType getMobType() { return m_6336_(); }

    // ---- attributes ----
    /** The instance for that attribute, made on first use with the type's registered base value, or the attribute's default. */
    @SuppressWarnings("unchecked")
    public AttributeInstance m_21051_(Attribute attribute) {
        // An attribute the type's supplier lacks gets an instance at the attribute's default; the
        // game gives null there and throws when that value is read.
        return attributes.computeIfAbsent(attribute, key -> {
            AttributeInstance instance = new AttributeInstance(key, changed -> { });
            EntityType<?> type = m_6095_();
            if (type != null && DefaultAttributes.m_22301_(type)) {
                AttributeSupplier supplier = DefaultAttributes.m_22297_((EntityType<? extends LivingEntity>) type);
                if (supplier.m_22258_(key)) instance.m_22100_(supplier.m_22253_(key));
            }
            return instance;
        });
    }
    public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }
    /** Host side: the attribute instances made so far (what the server has to send the client). */
    public Collection<AttributeInstance> attributeInstances() { return List.copyOf(attributes.values()); }
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean addEffect(MobEffectInstance effect) { return m_7292_(effect); }
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        // The game's check also refuses regeneration and poison on undead unless the Applicable
        // event allows them; here only a DENY result refuses.
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            if (!m_9236_().f_46443_) effect.m_19544_().m_6385_(this, effectAttributes, effect.m_19564_());
            return true;
        }
        if (!old.m_19558_(effect)) return false;
        if (!m_9236_().f_46443_) {
            old.m_19544_().m_6386_(this, effectAttributes, old.m_19564_());
            old.m_19544_().m_6385_(this, effectAttributes, old.m_19564_());
        }
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_21195_(MobEffect effect) {
        if (!activeEffects.containsKey(effect)) return false;
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (!m_9236_().f_46443_) effect.m_6386_(this, effectAttributes, removed.m_19564_());
        return true;
    }
    public boolean removeEffect(MobEffect effect) { return m_21195_(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    /** Counts every effect down one tick; one that runs out is removed. */
    protected void tickEffects() {
        // Here the client removes an expired effect too; the game does so only on the server.
        activeEffects.values().removeIf(effect -> {
            if (effect.m_19552_(this, () -> { })) return false;
            if (!m_9236_().f_46443_) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
                effect.m_19544_().m_6386_(this, effectAttributes, effect.m_19564_());
            }
            return true;
        });
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_6672_(InteractionHand hand) {
        // No use duration is kept and no Forge start event is posted, unlike the game, so use
        // lasts until m_5810_ is called.
        this.useItem = m_21120_(hand);
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public void m_5810_() { this.useItem = ItemStack.f_41583_; }
    public void m_7910_(float speed) { this.speed = speed; }
    public boolean m_21255_() { return false; }
    public float m_285755_() { return m_21023_(net.minecraft.world.effect.MobEffects.f_19603_) ? 0.1F * (m_21124_(net.minecraft.world.effect.MobEffects.f_19603_).m_19564_() + 1) : 0.0F; }
    public void m_21053_(net.minecraft.world.entity.item.ItemEntity item) { }
    public void m_7938_(Entity entity, int amount) { }

    // ---- rotation of head and body ----
    @Override public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    // ---- combat ----
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public LivingEntity getLastHurtByMob() { return m_21188_(); }
    public void m_6703_(LivingEntity attacker) { this.lastHurtByMob = attacker; }
    /** True when nothing blocks the straight line between the two eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        // The game also returns false when the eyes are more than 128 blocks apart; no distance
        // limit is applied here.
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }
    public boolean m_6097_() { return !m_20147_() && !m_5833_(); }
    /** As in the game: a living entity can be hit by a look ray until it is removed. */
    @Override
    public boolean isPickable() { return !m_213877_(); }
    public boolean m_6779_(LivingEntity target) { return target.m_6097_(); }
    public boolean m_7327_(Entity target) { return false; }

    /** Damage the Forge way: LivingAttackEvent, then actuallyHurt (hurt and damage events), then death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Unlike the game's, this skips the fire resistance check, shields, knockback and the hurt
        // sound.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent)) return;
        amount = hurtEvent.getAmount();
        if (amount <= 0.0F) return;
        amount = damageAfterArmor(source, amount);
        // The game's magic step also lowers damage by protection enchantments and honours the tag
        // that bypasses effects; neither happens here.
        amount = damageAfterResistance(source, amount);
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damageEvent)) return;
        amount = damageEvent.getAmount();
        if (amount != 0.0F) m_21153_(health - amount);
    }

    /** Armour absorbs part of the damage as the game's rule does (no armour toughness is kept here). */
    protected float damageAfterArmor(DamageSource source, float amount) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = m_21230_();
        float absorbing = Math.max(armor * 0.2F, Math.min(armor - amount / 2.0F, 20.0F));
        return amount * (1.0F - absorbing / 25.0F);
    }

    /** Each level of Resistance takes a fifth of the damage away. */
    protected float damageAfterResistance(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        if (resistance == null || source.m_269533_(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) return amount;
        return Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
    }

    /** Death: LivingDeathEvent (cancel keeps it alive); a non-player is removed 20 ticks later. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (dead) return;
        // Unlike the game, nothing drops and no killer is credited: only the flag is set.
        dead = true;
    }

    @Override public void m_6074_() { m_6469_(m_269291_().genericKill(), Float.MAX_VALUE); }

    public void m_147240_(double strength, double ratioX, double ratioZ) {
        // The event's changed strength and ratios are ignored here, unlike Forge, which applies
        // them.
        if (MinecraftForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ))) return;
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        double length = Math.sqrt(ratioX * ratioX + ratioZ * ratioZ);
        if (length < 1.0E-4) return;
        Vec3 motion = m_20184_();
        double pushX = ratioX / length * strength;
        double pushZ = ratioZ / length * strength;
        m_20334_(motion.f_82479_ / 2.0 - pushX, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - pushZ);
    }

    // ---- sounds: nothing plays here ----
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }
    public float m_6100_() { return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F; }

    // ---- tick ----
    /** Forge's living tick event comes first; cancelling it skips the whole tick. */
    @Override
    public void tick() {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        tickEffects();
        m_8107_();
        if (dead || m_21224_()) {
            f_20919_++;
            // The game removes the body only on the server; here the client removes it too.
            if (f_20919_ >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED);
        }
    }

    public void m_8107_() {
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        m_6138_();
    }

    /**
     * Travel as the game's: moves by the current motion (blocks stop it), then gravity pulls it down
     * 0.08 unless it has none, and ground or air friction slows it. A rider goes with its vehicle.
     */
    public void m_7023_(Vec3 input) {
        if (m_20159_()) return;
        // The input is ignored here, while the game turns it into acceleration, and ground
        // friction is fixed at 0.6 instead of the block's.
        float friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double fall = m_20068_() ? 0.0 : 0.08;
        m_20334_(motion.f_82479_ * friction, (motion.f_82480_ - fall) * 0.98, motion.f_82481_ * friction);
    }

    protected void m_6138_() { }
    protected void m_7324_(Entity entity) { }

    // ---- save ----
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only health is saved here; the game also saves absorption, effects, attributes and the
        // hurt and death timers.
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
    }
}
