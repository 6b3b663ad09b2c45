/*
 * Keeps one village position per player in PlayerQuestData so mainline navigation and village
 * logic refer to the same place. pin stores it, pinnedPos reads it and clear removes it.
 * resolveBounds turns the pin into an area, preferring located structure bounds near the pin and
 * otherwise a fixed box around it.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.locate.StructureLocator;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * 主线任务导航用「锁定的最近村庄」。
 * <p>
 * 与 {@link com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget#NEAREST_VILLAGE} 不同：
 * 坐标锁定后保存在玩家数据中，不随玩家移动而刷新。
 */
public final class NarrativeVillage {

    private NarrativeVillage() {
    }

    @Nullable
    public static BlockPos pinnedPos(ServerPlayer player) {
        return PlayerQuestData.getNarrativeVillagePos(player);
    }

    public static void pin(ServerPlayer player, BlockPos pos) {
        // A null position is ignored, so pin never erases a stored pin; clear does that.
        if (pos == null) {
            return;
        }
        PlayerQuestData.setNarrativeVillagePos(player, pos.m_7949_());
    }

    public static void clear(ServerPlayer player) {
        PlayerQuestData.setNarrativeVillagePos(player, null);
    }

    /**
     * 返回锁定村庄的包围盒；优先用结构实例 {@link StructureLocator#findNearestBounds}，
     * 找不到时回退到以锁定坐标为中心的固定大小盒。
     */
    public static Optional<BoundingBox> resolveBounds(ServerPlayer player) {
        BlockPos pinned = pinnedPos(player);
        // Without a pin there is no area.
        if (pinned == null) {
            return Optional.empty();
        }
        ServerLevel level = player.m_284548_();
        // The search starts from the pinned position, not the player's current position.
        Optional<BoundingBox> bounds = StructureLocator.findNearestBounds(level, pinned,
                StructureLocateTarget.NEAREST_VILLAGE, 100);
        if (bounds.isPresent()) {
            return bounds;
        }
        return Optional.of(fallbackBox(pinned));
    }

    /**
     * Box spans 64 blocks each way on X and Z, 16 below and 48 above center; e.g. center (0, 70,
     * 0) gives (-64, 54, -64) to (64, 118, 64).
     */
    public static BoundingBox fallbackBox(BlockPos center) {
        return new BoundingBox(
                center.m_123341_() - 64,
                center.m_123342_() - 16,
                center.m_123343_() - 64,
                center.m_123341_() + 64,
                center.m_123342_() + 48,
                center.m_123343_() + 64);
    }
}
