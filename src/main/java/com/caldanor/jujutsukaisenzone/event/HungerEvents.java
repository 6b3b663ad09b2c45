/*
 * Scales down the hunger exhaustion gained each tick when the configured hunger mode has a
 * multiplier below 1. At the end of each player tick, the rise in exhaustion since the value
 * stored for that UUID in LAST_EXHAUSTION is measured, and part of it is taken back through
 * FoodData. The resulting level is then stored as the new baseline. Logging out drops the entry,
 * so the next session starts from a fresh baseline.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.gameplay.ModRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 饥饿消耗强度控制器：
 *
 * <p>每 tick 结算时按当前模式的倍率缩放本 tick 新增的疲劳值；倍率不小于 1 时不干预。
 *
 * 不影响 {@code setSaturation} / {@code setFoodLevel}（这些路径不经过
 * {@code FoodData.addExhaustion}），因此自愈、食物回复、剩余饱和度消耗都正常。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HungerEvents {

    /** 上一次 tick 结束时玩家的 {@code exhaustionLevel}，用于算 tick 增量。 */
    private static final Map<UUID, Float> LAST_EXHAUSTION = new ConcurrentHashMap<>();

    private HungerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_EXHAUSTION.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player.m_9236_().m_5776_()) {
            return;
        }
        Player player = event.player;
        UUID uuid = player.m_20148_();
        FoodData foodData = player.m_36324_();

        float current = foodData.m_150380_();
        // putIfAbsent returns null only when this UUID has no entry yet; previous then equals
        // current and the delta is 0.
        float previous = LAST_EXHAUSTION.putIfAbsent(uuid, current) == null
                ? current
                : LAST_EXHAUSTION.get(uuid);

        // 用于会话首 tick：LAST_EXHAUSTION 刚填充，previous == current，本 tick 增量为 0，跳过后续逻辑。
        float delta = current - previous;

        float multiplier = ModRules.HungerConsumption.getMode().multiplier();
        // Example: previous 1.0, current 1.4 and multiplier 0.25 give adjusted 1.1 and deduct
        // -0.3, so m_38703_ is passed a negative amount. A tick where the value fell gives delta
        // <= 0 and is left alone.
        if (delta > 0f && multiplier < 1f) {
            float adjusted = previous + delta * multiplier;
            float deduct = adjusted - current;
            foodData.m_38703_(deduct);
            // Re-reading after the change stores the value FoodData actually holds, so next tick's
            // delta is measured from it.
            current = foodData.m_150380_();
        }
        LAST_EXHAUSTION.put(uuid, current);
    }
}
