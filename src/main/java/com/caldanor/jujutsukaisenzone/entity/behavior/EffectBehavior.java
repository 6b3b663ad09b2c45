/*
 * The base type for behaviours driven by a SpecialEffectEntity. A subclass supplies an id,
 * per-tick logic and its own NBT read and write, and may clean up in onDiscard. A static registry
 * maps each id to a factory. Saved data can then be restored by calling createFromId on the stored
 * id and passing the tag to readFromNbt on the new instance. Two helpers turn a stored owner UUID
 * back into a living entity in the effect's server level, or into an online player.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * 特效实体的行为抽象。
 * <p>
 * 行为类负责：
 * <ul>
 *   <li>每 tick 执行的逻辑。</li>
 *   <li>销毁时的清理，通过 {@link #onDiscard(SpecialEffectEntity)} 钩子实现。</li>
 *   <li>持久化（NBT 序列化）。</li>
 * </ul>
 * <p>
 * 新增行为需要在 {@link #REGISTRY} 中注册它的工厂。
 */
public abstract class EffectBehavior {

    /** 用于 NBT 持久化的唯一标识；注册表中必须唯一。 */
    public abstract String id();

    /** 每 tick 调用。 */
    public abstract void tick(SpecialEffectEntity entity);

    /**
     * 实体被移除时调用。
     * <p>
     * <b>默认空</b>：行为如果没有需要回滚的副作用，无须 override。
     */
    public void onDiscard(SpecialEffectEntity entity) {
    }

    /**
     * Write only this behaviour's own fields. readFromNbt must read back the same keys and cope
     * with any of them missing.
     */
    public abstract void writeToNbt(CompoundTag tag);

    public abstract void readFromNbt(CompoundTag tag);

    // ===== 工厂注册表 =====

    private static final Map<String, Supplier<EffectBehavior>> REGISTRY = buildRegistry();

    /**
     * Built once during class initialization. Map.copyOf returns an unmodifiable map, so every new
     * behaviour must be added inside this method.
     */
    private static Map<String, Supplier<EffectBehavior>> buildRegistry() {
        Map<String, Supplier<EffectBehavior>> map = new HashMap<>();
        register(map, "limitless_blue", LimitlessBlueBehavior::new);
        register(map, "limitless_blue_strangle", LimitlessBlueStrangleBehavior::new);
        register(map, "limitless_red", LimitlessRedBehavior::new);
        register(map, "limitless_red_charge", LimitlessRedChargeBehavior::new);
        register(map, "limitless_purple", LimitlessPurpleBehavior::new);
        register(map, "shrine_kai_delay", ShrineKaiDelayBehavior::new);
        register(map, "shrine_kai_arrival", ShrineKaiArrivalBehavior::new);
        register(map, "shrine_hachi", ShrineHachiBehavior::new);
        register(map, BlackFlashFxBehavior.ID, BlackFlashFxBehavior::new);
        register(map, BlackFlashShockwaveBehavior.ID, BlackFlashShockwaveBehavior::new);
        register(map, "limitless_red_arrow", LimitlessRedArrowBehavior::new);
        register(map, "limitless_purple_arrow", LimitlessPurpleArrowBehavior::new);
        register(map, "limitless_remote_murasaki", LimitlessRemoteMurasakiBehavior::new);
        register(map, "limitless_remote_murasaki_start_orb", LimitlessRemoteMurasakiStartOrbBehavior::new);
        register(map, "shrine_kai_arrow", ShrineKaiArrowBehavior::new);
        register(map, "shrine_fuga", ShrineFugaBehavior::new);
        register(map, "shrine_fuga_boom", ShrineFugaBoomBehavior::new);
        return Map.copyOf(map);
    }

    private static void register(Map<String, Supplier<EffectBehavior>> map, String id, Supplier<EffectBehavior> factory) {
        // put returns the factory already stored under the id. A repeat throws during class
        // initialization, which makes the class fail to load.
        if (map.put(id, factory) != null) {
            throw new IllegalStateException("EffectBehavior id 重复: " + id);
        }
    }

    /**
     * 按 ID 创建对应行为的新实例；未注册时返回 null。
     */
    @Nullable
    public static EffectBehavior createFromId(String id) {
        // Each call builds a fresh instance. An unknown id gives null. A null id throws, because
        // maps from Map.copyOf reject null keys.
        Supplier<EffectBehavior> factory = REGISTRY.get(id);
        return factory == null ? null : factory.get();
    }

    /**
     * 工具：按 UUID 从服务端世界反查 Owner。
     */
    @Nullable
    protected static LivingEntity resolveOwner(SpecialEffectEntity entity, @Nullable UUID ownerUuid) {
        // Returns null when there is no UUID, when the effect is not in a server level, or when
        // the UUID matches no living entity in this same level.
        if (ownerUuid == null || !(entity.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        return level.m_8791_(ownerUuid) instanceof LivingEntity living ? living : null;
    }

    /**
     * 工具：按 UUID 反查在线的 ServerPlayer。
     */
    @Nullable
    protected static ServerPlayer resolveOwnerPlayer(SpecialEffectEntity entity, @Nullable UUID ownerUuid) {
        // This looks the player up through the server's player list rather than this level, so it
        // finds an online player in any dimension.
        if (ownerUuid == null || !(entity.m_9236_() instanceof ServerLevel level) || level.m_7654_() == null) {
            return null;
        }
        return level.m_7654_().m_6846_().m_11259_(ownerUuid);
    }
}
