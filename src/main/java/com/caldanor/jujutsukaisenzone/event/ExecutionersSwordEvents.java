package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 处刑者之剑（审判法槌）相关事件监听器。
 * <p>
 * 负责登录时物品规范化、周期性恢复原武器，以及在目标身上存在死刑
 * 宣告效果时，捕获攻击并将实际伤害替换为处刑伤害。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ExecutionersSwordEvents {

    /**
     * The weapon revert check runs once every 20 player ticks rather than on every tick.
     */
    private static final int REVERT_CHECK_INTERVAL_TICKS = 20;

    private ExecutionersSwordEvents() {
    }

    /**
     * 登录事件。
     * <p>
     * 规范化玩家背包中的法槌。
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        JudgmentWeaponLogic.normalizeInventoryGavels(player);
    }

    /**
     * 每tick执行。
     * <p>
     * 周期性检查并将到期的武器恢复为原武器。
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filtering on event.side and the END phase keeps the check to one server-side run per
        // player tick.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // For example, a player at tickCount 40 is checked and one at tickCount 41 is not.
        if (player.tickCount % REVERT_CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        JudgmentWeaponLogic.tickWeaponRevert(player);
    }

    /**
     * 处刑判定。
     * <p>
     * 若攻击者手持处刑者之剑且目标身上存在死刑宣告效果，则
     * 将本次攻击伤害设为足以击杀目标的数值，并播放处刑音效。
     * <p>
     * 本身并不直接致死目标——游戏照常施加伤害并
     * 触发正常的死亡流程。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Running at HIGHEST priority sets the lethal amount before lower-priority LivingHurtEvent
        // listeners act, so later listeners can still see and change it.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // The credited attacker from the damage source must be a ServerPlayer, and the target must
        // carry the death sentence effect before the held weapon is checked.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (!DeathSentenceEffect.isActive(target)) {
            return;
        }
        if (!JudgmentWeaponLogic.isWieldingExecutionersSword(attacker)) {
            return;
        }
        // The amount comes from lethalDamageAmount for this target, and the execution sound plays
        // only when the replacement happens.
        event.setAmount(JudgmentWeaponLogic.lethalDamageAmount(target));
        JudgmentSoundLogic.playExecution(attacker, target);
    }
}
