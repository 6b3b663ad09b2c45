/*
 * Records theft from protected structure chests in two steps that share per-player state in
 * PlayerChestTheftData. A right click on a lootable block inside a protected structure stores its
 * position as the player's pending chest. The next container open fetches that position, rechecks
 * it, skips chests this player has already looted, and confirms that the opened ChestMenu belongs
 * to that chest. It then snapshots the slot counts and attaches a listener that fires once, on the
 * first drop in any chest slot's count, marking the chest looted and applying a THEFT crime
 * through SinfulOneEffect. The click must come before the open for anything to be recorded.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.ProtectedChestStructureRules;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerChestTheftData;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 侵占 / 盗窃：右键受保护结构中的箱子时记录箱子坐标；
 * 随后打开该箱子的容器时监听槽位，首次有物品数量减少即记罪，每个箱子只记一次。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneChestTheftEvents {

    private SinfulOneChestTheftEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Players rejected by isEligiblePlayer never get a pending chest, so a later open by them
        // finds nothing to act on.
        if (!isEligiblePlayer(player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!ProtectedChestStructureRules.isLootableChestBlock(state)) {
            return;
        }
        if (!ProtectedChestStructureRules.isProtectedStructureChest(level, pos)) {
            return;
        }
        // Replaces any earlier pending position, so only the most recent qualifying click is kept
        // for the next open.
        PlayerChestTheftData.setPendingChest(player, pos);
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The pending position is fetched before the remaining checks, so whatever
        // takePendingChest does with it happens even when a later check rejects this open.
        BlockPos chestPos = PlayerChestTheftData.takePendingChest(player);
        if (chestPos == null) {
            return;
        }
        // The structure rule is checked again at open time against the stored position, not the
        // clicked block state.
        if (!ProtectedChestStructureRules.isProtectedStructureChest(level, chestPos)) {
            return;
        }
        // A chest is charged at most once per player: after markLooted, later opens of it return
        // here and attach no listener.
        if (PlayerChestTheftData.hasLooted(player, chestPos)) {
            return;
        }
        if (!(event.getContainer() instanceof ChestMenu chestMenu)) {
            return;
        }
        // The opened menu must belong to the clicked chest, not to some unrelated container.
        if (!isMenuForChest(level, chestPos, chestMenu)) {
            return;
        }
        // Slots below this count are treated as the chest's. For example, a menu value of 3 gives
        // 27, so slots 0 to 26 are watched and higher indices are ignored.
        int chestSlots = chestMenu.m_39265_() * 9;
        // The baseline is taken before the listener exists, so each slot's first callback is
        // compared with its contents at open time.
        int[] previousCounts = snapshotSlotCounts(chestMenu, chestSlots);
        BlockPos immutablePos = chestPos.m_7949_();
        // This is a one-element array so the anonymous listener can set it. It belongs to this
        // menu only; on a later open hasLooted blocks the chest instead.
        boolean[] triggered = new boolean[] {false};

        chestMenu.m_38893_(new ContainerListener() {
            @Override
            public void m_7934_(AbstractContainerMenu menu, int slotIndex, ItemStack stack) {
                if (triggered[0] || slotIndex >= chestSlots) {
                    return;
                }
                // Uses the same count rule as snapshotSlotCounts, and the baseline is stored
                // before comparing. Additions raise it, and a removal is measured from the new
                // amount: for example 10, then 12, then 11 triggers on the step from 12 to 11.
                int newCount = stack.m_41619_() ? 0 : stack.m_41613_();
                int oldCount = previousCounts[slotIndex];
                previousCounts[slotIndex] = newCount;
                // Only a decrease counts as theft; an equal or higher count just returns.
                if (newCount >= oldCount) {
                    return;
                }
                // The flag is set first, so any further slot change in this menu returns at the
                // check above.
                triggered[0] = true;
                PlayerChestTheftData.markLooted(player, immutablePos);
                SinfulOneEffect.apply(
                        player,
                        PlayerCrimeRecordData.Category.THEFT,
                        "盗窃 / 侵占",
                        immutablePos);
            }

            @Override
            public void m_142153_(AbstractContainerMenu menu, int dataSlot, int value) {}
        });
    }

    /**
     * Reads the first chestSlots slots of the menu into an array indexed by slot, using the same
     * count rule the listener applies.
     */
    private static int[] snapshotSlotCounts(ChestMenu menu, int chestSlots) {
        int[] counts = new int[chestSlots];
        for (int i = 0; i < chestSlots; i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            counts[i] = stack.m_41619_() ? 0 : stack.m_41613_();
        }
        return counts;
    }

    /**
     * Returns true when the block entity at pos is a Container and the menu's container is that
     * same object, or is a CompoundContainer whose m_18927_ accepts it, which covers menus built
     * from joined containers. Returns false when there is no Container at pos.
     */
    private static boolean isMenuForChest(ServerLevel level, BlockPos pos, ChestMenu menu) {
        Container container = menu.m_39261_();
        if (!(level.m_7702_(pos) instanceof Container chest)) {
            return false;
        }
        return container == chest
                || (container instanceof CompoundContainer compound && compound.m_18927_(chest));
    }

    /**
     * A player is eligible only when both player flags tested here are false; each handler class
     * repeats this same check.
     */
    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
