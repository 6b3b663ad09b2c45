/*
 * Immutable wheel entry that pairs an id with four player-dependent functions. Each helper applies
 * its function anew, so the label, visibility, enabled state and highlight always follow the
 * player's current state.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** 一个滾轮条目。每个条目自带标签、可见性、可用性与激活高亮判定。 */
public record CommandWheelEntry(
        String id,
        Function<Player, Component> label,
        Predicate<Player> visible,
        Predicate<Player> enabled,
        Predicate<Player> active) {

    public Component labelFor(Player player) {
        return label.apply(player);
    }

    public boolean isVisible(Player player) {
        return visible.test(player);
    }

    public boolean isEnabled(Player player) {
        return enabled.test(player);
    }

    public boolean isActive(Player player) {
        return active.test(player);
    }
}
