/*
 * Describes one way of using shikigami: whether it is bound to a player, its full ability list,
 * how a slot index maps to a slot id, and whether a slot's shikigami is alive. The two default
 * methods derive the player and auto lookups the runtime uses from abilities() alone.
 * Implementations therefore only need to supply the list and the slot and field checks.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * <p>一种"式神运用方式"的描述：包含激活判定、可用能力清单、槽位↔ability 的映射。</p>
 */
public interface ShikigamiMode {

    /** 稳定模式 ID，用于冷却存储。 */
    String modeId();

    /** 该模式当前是否绑定在 player 身上。 */
    boolean isActive(Player player);

    /** 全量能力清单。 */
    List<ShikigamiAbility> abilities();

    /** 序号对应的槽位 id。 */
    Optional<String> slotId(int shikigamiIndex);

    /** 目前玩家场上是否存在该槽位式神的存活实体。 */
    boolean hasAliveOnField(ServerPlayer owner, String shikigamiSlotId);

    /** 按 slotId + 修饰键掩码匹配主动放能力。 */
    default Optional<ShikigamiAbility> findPlayerAbility(String shikigamiSlotId, int modifierMask) {
        // Linear scan in list order. If two abilities share a slot and mask, the earlier one
        // always wins.
        for (ShikigamiAbility ability : abilities()) {
            if (ability.shikigamiSlotId().equals(shikigamiSlotId)
                    && ability.castMode().allowsPlayer()
                    && ability.modifierMask() == modifierMask) {
                return Optional.of(ability);
            }
        }
        return Optional.empty();
    }

    /** 同槽位所有可参与自动招的能力（按 autoPriority 降序）。 */
    default List<ShikigamiAbility> autoAbilities(String shikigamiSlotId) {
        // Sorted highest priority first. Stream sorting on a list is stable, so priorities 5, 10,
        // 10 become 10, 10, 5, with the tied entries keeping their list order.
        return abilities().stream()
                .filter(a -> a.shikigamiSlotId().equals(shikigamiSlotId))
                .filter(a -> a.castMode().allowsAuto())
                .sorted((a, b) -> Integer.compare(b.autoPriority(), a.autoPriority()))
                .toList();
    }

}
