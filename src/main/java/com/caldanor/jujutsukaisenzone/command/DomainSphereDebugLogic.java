/*
 * Places and removes one debug innate-domain sphere per player on the server. place validates the
 * radius and skybox path, closes any tracked sphere, asks DomainExpansionServerLogic to build the
 * arena at the player's block position, and stores the returned handle by player UUID. close
 * removes that handle and asks the same logic to dismantle it, and each outcome is sent to the
 * player as a chat message.
 */
package com.caldanor.jujutsukaisenzone.command;

import com.caldanor.jujutsukaisenzone.technique.DomainExpansionServerLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.AbstractDomainExpansion;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** 领域球（内置结界）调试放置/移除。 */
public final class DomainSphereDebugLogic {

	/**
	 * Entries are removed only by close, which place also calls before building.
	 */
	private static final ConcurrentMap<UUID, AbstractDomainExpansion.InnateArenaHandle> ACTIVE_BY_PLAYER = new ConcurrentHashMap<>();

	private DomainSphereDebugLogic() {
	}

	public static boolean place(ServerPlayer player, String skyboxArg, int radiusArg) {
		int r = radiusArg;
		// Bounds are inclusive and checked before any world change: 3 or 65 is rejected, while 4
		// and 64 pass.
		if (r < 4 || r > 64) {
			player.m_213846_(Component.m_237113_("半径需在 4～64 之间。"));
			return false;
		}
		ResourceLocation skybox = parseSkyboxTexture(skyboxArg);
		if (skybox == null) {
			player.m_213846_(Component.m_237113_("天空盒路径无效：" + skyboxArg));
			return false;
		}
		// Closing first keeps at most one tracked sphere per player, so a second place replaces
		// the first rather than orphaning it.
		close(player);
		ServerLevel level = player.m_284548_();
		BlockPos center = player.m_20183_();
		/** 收容球底面与脚底同高：脚踩在玩家方块 Y - 1 这层方块上。 */
		int playerFootY = player.m_146904_() - 1;
		AbstractDomainExpansion.InnateArenaHandle handle = DomainExpansionServerLogic.getInstance().buildInnateDomainArena(
				player, level, center, r, playerFootY, skybox
		);
		// On failure nothing is stored, and any earlier sphere has already been removed by close.
		if (handle == null) {
			player.m_213846_(Component.m_237113_("领域球放置失败。"));
			return false;
		}
		ACTIVE_BY_PLAYER.put(player.m_20148_(), handle);
		player.m_213846_(Component.m_237113_("已放置调试领域球：中心 "
				+ center.m_123344_() + "，半径 " + r + "，天空盒 " + skybox));
		return true;
	}

	public static boolean close(ServerPlayer player) {
		AbstractDomainExpansion.InnateArenaHandle handle = ACTIVE_BY_PLAYER.remove(player.m_20148_());
		if (handle == null) {
			player.m_213846_(Component.m_237113_("当前没有由调试命令放置的领域球。"));
			return false;
		}
		DomainExpansionServerLogic.getInstance().dismantleInnateDomainArena(player, handle);
		player.m_213846_(Component.m_237113_("已移除调试领域球。"));
		return true;
	}

	/**
	 * 24 lies inside place's accepted range of 4 to 64.
	 */
	public static int defaultRadius() {
		return 24;
	}

	/**
	 * 与领域展开贴图相同：完整 id（{@code jujutsukaisenzone:…}）、相对路径（自动补 {@code textures/environment/}）、
	 * 以 {@code assets/} 开头的仓库路径、或带 {@code textures/} 的相对路径。
	 */
	static ResourceLocation parseSkyboxTexture(String raw) {
		// Null or blank input yields null, which place reports as an invalid skybox path.
		if (raw == null || raw.isBlank()) {
			return null;
		}
		// Example: assets\jujutsukaisenzone\textures\sky.png becomes
		// jujutsukaisenzone/textures/sky.png, has no colon, splits at the first slash, and returns
		// jujutsukaisenzone:textures/sky.png.
		String s = raw.trim().replace('\\', '/');
		if (s.startsWith("assets/")) {
			s = s.substring("assets/".length());
		}
		// A colon means the text already holds a namespace, so it is parsed unchanged.
		if (s.contains(":")) {
			return ResourceLocation.m_135820_(s);
		}
		int slash = s.indexOf('/');
		if (slash > 0) {
			String namespace = s.substring(0, slash);
			String path = s.substring(slash + 1);
			// Only this namespace is split off; foo/bar.png falls through and becomes
			// jujutsukaisenzone:textures/environment/foo/bar.png.
			if (namespace.equals("jujutsukaisenzone")) {
				return ResourceLocation.m_135820_(namespace + ":" + path);
			}
		}
		// sky.png becomes jujutsukaisenzone:textures/environment/sky.png, while textures/sky.png
		// keeps its path.
		String path = s.startsWith("textures/") ? s : "textures/environment/" + s;
		return ResourceLocation.m_135820_("jujutsukaisenzone:" + path);
	}
}
