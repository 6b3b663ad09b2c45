/*
 * Empties the narrative village of all non-player living entities while the player is following
 * 1-1 toward it. tick applies the guards and then clears on every call that passes them.
 * clearNarrativeVillage resolves the village box, and clearLivingInBox loads the covered chunks
 * and removes each matching entity.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;
import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.NarrativeVillage;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/** 1-1：玩家追踪中且未完成、指引目标为最近村庄时，清除叙事村庄范围内的非玩家生物。 */
public final class MainQuest11VillageClear {
	private MainQuest11VillageClear() {
	}

	/**
	 * Runs only while 1-1 is tracked and not completed, the intro is not running, and guidance
	 * points at the nearest-village target.
	 */
	public static void tick(ServerPlayer player) {
		if (!"main_1_1".equals(PlayerQuestData.getTrackedId(player))) {
			return;
		}
		if (PlayerQuestData.isCompleted(player, "main_1_1")) {
			return;
		}
		if (MainQuest11Intro.isRunning(player)) {
			return;
		}
		PlayerLocateGuidance.Session session = PlayerLocateGuidance.get(player);
		if (session == null || !StructureLocateTarget.NEAREST_VILLAGE.id().equals(session.targetId())) {
			return;
		}

		clearNarrativeVillage(player);
	}

	/** 清除叙事村庄范围内所有非玩家生物。 */
	public static void clearNarrativeVillage(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		Optional<BoundingBox> bounds = NarrativeVillage.resolveBounds(player);
		if (bounds.isEmpty()) {
			return;
		}
		clearLivingInBox(level, bounds.get());
	}

	// 兼容旧调用。
	@Deprecated
	public static void clearNearestVillage(ServerPlayer player) {
		clearNarrativeVillage(player);
	}

	private static void clearLivingInBox(ServerLevel level, BoundingBox box) {
		// Block to chunk coordinates by shifting by 4, so x = -1 maps to chunk -1 and x = 31 to
		// chunk 1.
		int minCx = box.m_162395_() >> 4;
		int maxCx = box.m_162399_() >> 4;
		int minCz = box.m_162398_() >> 4;
		int maxCz = box.m_162401_() >> 4;
		// 先加载范围内区块，保证实体可被查询到
		for (int cx = minCx; cx <= maxCx; cx++) {
			for (int cz = minCz; cz <= maxCz; cz++) {
				level.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
			}
		}

		// One is added to each max because the box's max coordinates are inclusive block
		// positions; the AABB must reach the far edge of the last block.
		AABB aabb = new AABB(
				box.m_162395_(), box.m_162396_(), box.m_162398_(),
				box.m_162399_() + 1.0, box.m_162400_() + 1.0, box.m_162401_() + 1.0);
		List<LivingEntity> living = level.m_6443_(LivingEntity.class, aabb,
				e -> !(e instanceof Player));
		for (LivingEntity entity : living) {
			entity.m_146870_();
		}
	}

}
