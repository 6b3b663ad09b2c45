/*
 * Turns lit SP nodes into attribute bonuses. recompute first strips whatever it added before, then
 * adds one ADDITION modifier per qualifying node. Each modifier's UUID is derived
 * deterministically from the node's instance ID, so the same node always maps to the same modifier
 * and can be removed later without keeping the modifier object. A WeakHashMap remembers which
 * instance IDs were applied for each player, so removal can reach modifiers whose nodes are no
 * longer lit. Removal tries every off-axis family's attribute, because the stored ID does not
 * record which attribute it went to.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.development.SpNodeFamily;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.RegistryObject;

/**
 * 根据已激活的 {@link SpNodeInstance}，为对应属性生成由实例 ID 派生固定 UUID 的 ADDITION 修饰符。
 */
public final class PlayerSpNodeAttributeApplier {

    private static final String UUID_SALT = "jjkz_sp_node:";
    /**
     * Weak keys let a player's entry disappear once that ServerPlayer object is no longer
     * referenced elsewhere.
     */
    private static final Map<ServerPlayer, Set<String>> APPLIED = new WeakHashMap<>();

    private PlayerSpNodeAttributeApplier() {
    }

    /** 根据当前已激活节点重建全部 SP 节点属性修饰符。 */
    public static void recompute(ServerPlayer player) {
        // Clearing first keeps each node to a single modifier across repeated recompute calls and
        // drops bonuses for nodes that are no longer lit.
        clearApplied(player);
        Set<String> now = new HashSet<>();
        for (SpNodeInstance node : PlayerSpNodeData.getLit(player)) {
            // Only off-axis families with a positive bonus get a modifier. Families without an
            // attribute, and attributes the player lacks, are skipped without error.
            if (!node.family().isOffAxis() || node.attributeBonus() <= 0) {
                continue;
            }
            RegistryObject<Attribute> attribute = node.family().attribute();
            if (attribute == null) {
                continue;
            }
            AttributeInstance instance = player.m_21051_(attribute.get());
            if (instance == null) {
                continue;
            }
            instance.m_22118_(new AttributeModifier(
                    uuidFor(node.instanceId()),
                    "jjkz_sp_node_" + node.family().id(),
                    node.attributeBonus(),
                    AttributeModifier.Operation.ADDITION));
            now.add(node.instanceId());
        }
        APPLIED.put(player, now);
    }

    /**
     * Removes modifiers for the given nodes, which lets a caller pass nodes already cleared from
     * storage, and then forgets the tracked set.
     */
    public static void clearInstances(ServerPlayer player, Iterable<SpNodeInstance> nodes) {
        for (SpNodeInstance node : nodes) {
            removeOne(player, node);
        }
        APPLIED.remove(player);
    }

    private static void clearApplied(ServerPlayer player) {
        Set<String> previous = APPLIED.get(player);
        if (previous != null) {
            for (String id : previous) {
                removeById(player, id);
            }
        }
        // Also removes by the currently lit nodes, covering a player whose tracked set is gone,
        // such as a new ServerPlayer object.
        for (SpNodeInstance node : PlayerSpNodeData.getLit(player)) {
            removeOne(player, node);
        }
        APPLIED.remove(player);
    }

    private static void removeOne(ServerPlayer player, SpNodeInstance node) {
        if (node == null || !node.family().isOffAxis()) {
            return;
        }
        removeById(player, node.instanceId());
    }

    private static void removeById(ServerPlayer player, String instanceId) {
        UUID uuid = uuidFor(instanceId);
        // The same UUID is removed from every off-axis family's attribute, because the ID alone
        // does not say which attribute holds it.
        for (SpNodeFamily family : SpNodeFamily.values()) {
            if (!family.isOffAxis() || family.attribute() == null) {
                continue;
            }
            AttributeInstance instance = player.m_21051_(family.attribute().get());
            if (instance != null) {
                instance.m_22120_(uuid);
            }
        }
    }

    private static UUID uuidFor(String instanceId) {
        // Builds a name-based UUID from salt plus ID, so "jjkz_sp_node:" + "abc" gives the same
        // UUID every time, including across restarts.
        return UUID.nameUUIDFromBytes((UUID_SALT + instanceId).getBytes(StandardCharsets.UTF_8));
    }
}
