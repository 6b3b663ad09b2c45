/*
 * Turns equipped SE penalties into attribute modifiers on the player. recompute first strips every
 * modifier whose UUID comes from a registered SE id, across max health and each PanelStat
 * attribute. It then adds one ADDITION modifier for each equipped entry whose penalty kind is
 * ATTRIBUTE_SUBTRACT. UUIDs are name-based from a fixed prefix plus the SE id, so the same SE
 * always maps to the same UUID and later runs find earlier modifiers.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectDef;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.RegistryObject;

/**
 * 【封装】SE 买断落地角色属性：清除后按已装备清单重算属性修饰符。
 */
public final class PlayerSePenaltyApplier {
    /**
     * Hashed together with the SE id to form modifier UUIDs. Changing it would make clearAll look
     * for UUIDs other than those already on players.
     */
    private static final String UUID_SALT = "jjkz_se_penalty:";

    private PlayerSePenaltyApplier() {
    }

    public static void recompute(ServerPlayer player) {
        // Clearing must come first: adding a modifier whose UUID is already present on an
        // attribute instance throws, and stale penalties from unequipped SEs would otherwise stay.
        clearAll(player);
        for (Map.Entry<String, SeEquippedEntry> e : PlayerSeLoadoutData.getEquippedMap(player).entrySet()) {
            SePenalty penalty = e.getValue().penalty;
            PanelStat.ApplyKind kind = penalty.stat().applyKind();
            // Other kinds are not attribute modifiers; PlayerSeLoadoutData.sumPenaltyAmount can
            // total them by kind.
            if (kind != PanelStat.ApplyKind.ATTRIBUTE_SUBTRACT) {
                continue;
            }
            AttributeInstance instance = resolveAttribute(player, penalty.stat());
            if (instance == null) {
                continue;
            }
            // The delta is added as-is with ADDITION, so its sign decides whether the attribute
            // goes down. The modifier name carries the SE id.
            instance.m_22118_(new AttributeModifier(
                    uuidFor(e.getKey()),
                    "jjkz_se_penalty_" + e.getKey(),
                    penalty.attributeDelta(),
                    AttributeModifier.Operation.ADDITION));
        }
    }

    private static AttributeInstance resolveAttribute(ServerPlayer player, PanelStat stat) {
        // Stats flagged for vanilla max health take precedence. Otherwise the stat's registered
        // attribute is used, and null means the stat has no attribute or the player lacks it.
        if (stat.usesVanillaMaxHealth()) {
            return player.m_21051_(Attributes.f_22276_);
        }
        RegistryObject<Attribute> attribute = stat.attribute();
        if (attribute == null) {
            return null;
        }
        return player.m_21051_(attribute.get());
    }

    private static void clearAll(ServerPlayer player) {
        // The stat used earlier is not recorded, so each SE's UUID is removed from max health and
        // from every stat attribute. Only SEs still in the registry are cleared.
        for (SeEffectDef def : SeEffectRegistry.all()) {
            UUID uuid = uuidFor(def.seId());
            AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
            if (maxHealth != null) {
                maxHealth.m_22120_(uuid);
            }
            for (PanelStat stat : PanelStat.values()) {
                RegistryObject<Attribute> attribute = stat.attribute();
                if (attribute != null) {
                    AttributeInstance instance = player.m_21051_(attribute.get());
                    if (instance != null) {
                        instance.m_22120_(uuid);
                    }
                }
            }
        }
    }

    private static UUID uuidFor(String seId) {
        // nameUUIDFromBytes gives a deterministic name-based UUID, so the same id gives the same
        // UUID across restarts.
        return UUID.nameUUIDFromBytes((UUID_SALT + seId).getBytes(StandardCharsets.UTF_8));
    }
}
