/*
 * Connects the Ten Shadows shikigami to the shared ShikigamiModeRegistry through a single instance
 * that registers itself when the class is initialized. The mode is active only for a Ten Shadows
 * player with shikigami mode switched on. It exposes the TenShadowsAbilities list and converts
 * between shikigami indexes and ids through TenShadowsShikigami.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiMode;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiModeRegistry;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 「十影法术」传统式神模式。
 */
public final class TenShadowsShikigamiMode implements ShikigamiMode {

    public static final String MODE_ID = "ten_shadows";

    public static final TenShadowsShikigamiMode INSTANCE = new TenShadowsShikigamiMode();

    static {
        // This runs after INSTANCE is assigned because static initializers execute in textual
        // order; moving the block above that field would register null. Calling the empty
        // bootstrap() is enough to trigger class initialization and therefore this registration.
        ShikigamiModeRegistry.register(INSTANCE);
    }

    private TenShadowsShikigamiMode() {}

    // 预加载触发
    public static void bootstrap() {}

    @Override
    public String modeId() {
        return MODE_ID;
    }

    @Override
    public boolean isActive(Player player) {
        return PlayerTechniqueData.isTenShadows(player) && PlayerTenShadowsModeData.isShikigamiMode(player);
    }

    @Override
    public List<ShikigamiAbility> abilities() {
        return TenShadowsAbilities.ALL;
    }

    @Override
    public Optional<String> slotId(int shikigamiIndex) {
        TenShadowsShikigami s = TenShadowsShikigami.byIndex(shikigamiIndex);
        // An index that TenShadowsShikigami.byIndex cannot resolve comes back as null and becomes
        // an empty Optional.
        return s == null ? Optional.empty() : Optional.of(s.id());
    }

    /** 某式神是否主人场上有存活召唤物。 */
    @Override
    public boolean hasAliveOnField(ServerPlayer owner, String shikigamiSlotId) {
        TenShadowsShikigami s = TenShadowsShikigami.byId(shikigamiSlotId);
        if (s == null) return false;
        // Unlike TenShadowsFieldQuery.aliveMobs, any live owned entity counts here, not only a
        // Mob, and the loop returns at the first match. The owner is read for its level with no
        // null check, so callers must pass a non-null player.
        ServerLevel level = owner.m_284548_();
        for (UUID uuid : PlayerTenShadowsRosterData.get(owner, s.index())) {
            Entity e = level.m_8791_(uuid);
            if (e != null && e.m_6084_() && TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_())) {
                return true;
            }
        }
        return false;
    }
}
