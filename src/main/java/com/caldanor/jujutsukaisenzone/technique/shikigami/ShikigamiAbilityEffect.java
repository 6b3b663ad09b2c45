/*
 * Defines the callback that performs an ability. The runtime refunds the energy it charged and
 * sets no cooldown unless this returns true.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami;

import net.minecraft.server.level.ServerPlayer;

/**
 * 式神能力执行器。返回 true 才会保留能耗并计 CD。
 */
@FunctionalInterface
public interface ShikigamiAbilityEffect {
    boolean execute(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source);
}
