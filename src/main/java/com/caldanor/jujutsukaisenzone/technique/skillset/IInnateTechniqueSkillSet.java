/*
 * Contract between key input and a technique's casting logic: client-side filters decide whether a
 * press is sent at all, and server-side entry points act on it, keyed either by hotbar slot or by
 * skill id. Max output and hold-release charging follow begin, then cancel or release, sequences.
 * Nearly every method has a no-op or neutral default, so a technique overrides only what it
 * supports, and a zero charge length means the feature is off.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelEntry;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 术式技能集接口：定义“客户端输入判定”和“服务端施放执行”两段入口。
 * 每个术式可自行实现客户端合法性判断。
 */
public interface IInnateTechniqueSkillSet {
    /**
     * 术式 id。
     */
    String techniqueId();

    /**
     * 客户端输入前可调用的判定：用于按下按键时做快速过滤。
     * 建议至少校验：战斗模式 + 当前术式归属。
     */
    boolean acceptsClientHotbarInput(Player player);

    /**
     * 是否接受客户端的特殊招式输入。
     * 默认沿用热键判定。
     */
    default boolean acceptsClientSpecialMoveInput(Player player) {
        // Defaults to the hotbar filter, so special-move keys obey the same acceptance rule as
        // hotbar keys.
        return acceptsClientHotbarInput(player);
    }

    /**
     * 服务端施放入口：由网络包触发，执行术式效果。
     * @param slot 热键槽位
     */
    void useSkillSlot(ServerPlayer player, int slot);

    /**
     * 服务端特殊招式入口。
     */
    default void useSpecialMove(ServerPlayer player, SpecialMoveInput input) {
    }

    /**
     * 热键最大输出蓄力所需 tick；0 表示该槽位不支持。
     */
    default int getMaxOutputChargeTicks(Player player, int slot) {
        // Returning 0 keeps max output off for implementations that do not override this;
        // supportsMaxOutput derives its answer from it.
        return 0;
    }

    /**
     * 当前槽位是否支持最大输出长按蓄力。
     */
    default boolean supportsMaxOutput(Player player, int slot) {
        return getMaxOutputChargeTicks(player, slot) > 0;
    }

    /**
     * 最大输出相对普通释放的咒力倍率。
     */
    default int getMaxOutputCursedEnergyMultiplier() {
        // Multiplies the normal cost for max output: with the default 2, a slot costing 15 needs
        // 30 cursed energy.
        return 2;
    }

    /**
     * 开始最大输出长按蓄力。
     */
    default void beginMaxOutputCharge(ServerPlayer player, int slot) {
    }

    /**
     * 取消最大输出蓄力。
     */
    default void cancelMaxOutputCharge(ServerPlayer player, int slot) {
    }

    /**
     * 结算最大输出。
     */
    default void castMaxOutput(ServerPlayer player, int slot) {
    }

    /**
     * 是否支持施放范围档位。
     */
    default boolean supportsCastRangeTiers() {
        return false;
    }

    /**
     * 按 delta 切换施放范围档位。
     * @return 切换后的档位
     */
    default int adjustCastRangeTier(ServerPlayer player, int delta) {
        // Ignores delta and reports the fixed tier, matching supportsCastRangeTiers returning
        // false.
        return getCastRangeTier(player);
    }

    /**
     * 获取当前施放范围档位，默认 4。
     */
    default int getCastRangeTier(ServerPlayer player) {
        return 4;
    }

    /**
     * 获取可配置技能列表，默认空列表。
     */
    default List<TechniqueSkill> getConfigurableSkills() {
        // With this empty default, skill-id lookups in AbstractInnateTechniqueSkillSet find
        // nothing and those casts are ignored.
        return Collections.emptyList();
    }

    /**
     * 以该技能为基础的特别招式，默认没有。
     */
    default List<TechniqueSpecialMove> getSpecialMoves(String baseSkillId) {
        return Collections.emptyList();
    }

    /**
     * 技能树上的机制节点（不进技能栏），默认没有。
     */
    default List<TechniqueSkill> getMechanicSkills() {
        return Collections.emptyList();
    }

    /**
     * 指令轮盘条目，默认没有。
     */
    default List<CommandWheelEntry> commandWheelEntries() {
        return Collections.emptyList();
    }

    /**
     * 客户端技能槽位展示名（用于技能栏渲染）。
     * 默认返回 null 表示未配置。
     */
    default String getSlotDisplayName(int slot) {
        return null;
    }

    /**
     * 客户端技能槽位图标路径，默认返回 null 表示无图标。
     */
    default String getSlotIconPath(int slot) {
        return null;
    }

    /**
     * 当前技能是否应在技能栏展示。
     * 默认全部展示。
     */
    default boolean isSkillVisibleInSkillBar(Player player, TechniqueSkill skill) {
        // Lets an implementation hide a skill from the skill bar per player; the default shows
        // every skill.
        return true;
    }

    /**
     * 可选技能树。
     */
    default Optional<TechniqueSkillTree> getSkillTree() {
        return Optional.empty();
    }

    /**
     * Skill-id entry points; the defaults do nothing, so only implementations with configurable
     * skills react to them.
     */
    default void useSkill(ServerPlayer player, String skillId) {
    }

    default void useSpecialMove(ServerPlayer player, String skillId, int modifierMask) {
    }

    default boolean supportsMaxOutputBySkill(Player player, String skillId) {
        return false;
    }

    default int getMaxOutputChargeTicksBySkill(Player player, String skillId) {
        return 0;
    }

    default void beginMaxOutputChargeBySkill(ServerPlayer player, String skillId, int slot) {
    }

    default void castMaxOutputBySkill(ServerPlayer player, String skillId, int slot) {
    }

    /**
     * Hold-release charging by skill: a 0 charge length marks the skill as not using it, and
     * begin, cancel and release default to no-ops.
     */
    default int getHoldReleaseChargeTicksBySkill(Player player, String skillId) {
        return 0;
    }

    default void beginHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
    }

    default void cancelHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
    }

    default void releaseHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
    }
}
