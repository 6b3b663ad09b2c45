// Stand-in for yesman.epicfight.world.capabilities.EpicFightCapabilities: only the members this mod calls.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Finds the Epic Fight patch of an entity. Each entity gets its patch the first time it is asked
 * for: the one registered for its type (EntityPatchRegistryEvent), else a player or living patch.
 */
public class EpicFightCapabilities {
    /** Patch makers by entity type, filled by EntityPatchRegistryEvent. */
    @SuppressWarnings("rawtypes")
    public static final Map<EntityType<?>, Function<Entity, Supplier>> ENTITY_PATCH_PROVIDERS = new HashMap<>();
    private static final Map<Entity, EntityPatch<?>> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The entity's patch if it is of the given type, else null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        EntityPatch patch;
        synchronized (PATCHES) {
            patch = PATCHES.get(entity);
            if (patch == null) {
                patch = createPatch(entity);
                if (patch == null) {
                    return null;
                }
                PATCHES.put(entity, patch);
                patch.onConstructed(entity);
            }
        }
        return type.isInstance(patch) ? (T) patch : null;
    }

    public static PlayerPatch<?> getPlayerPatch(Player player) {
        return getEntityPatch(player, PlayerPatch.class);
    }

    @SuppressWarnings("rawtypes")
    private static EntityPatch<?> createPatch(Entity entity) {
        Function<Entity, Supplier> provider = ENTITY_PATCH_PROVIDERS.get(entity.m_6095_());
        if (provider != null) {
            return (EntityPatch<?>) provider.apply(entity).get();
        }
        if (entity instanceof ServerPlayer) {
            return new ServerPlayerPatch();
        }
        if (entity instanceof Player) {
            return new PlayerPatch<>();
        }
        if (entity instanceof LivingEntity) {
            return new LivingEntityPatch<>();
        }
        return null;
    }

    /** The item's Epic Fight capability; no item capability data is loaded here, so there is none. */
    public static Optional<CapabilityItem> getItemCapability(ItemStack stack) {
        return Optional.empty();
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return getItemCapability(stack).orElse(CapabilityItem.EMPTY);
    }
}
