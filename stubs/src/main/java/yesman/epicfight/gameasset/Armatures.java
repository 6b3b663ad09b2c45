// Stand-in for yesman.epicfight.gameasset.Armatures: only the members this mod calls.
package yesman.epicfight.gameasset;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Armatures {
    private static final HumanoidArmature BIPED_ARMATURE = new HumanoidArmature("biped");
    public static final AssetAccessor<HumanoidArmature> BIPED = () -> BIPED_ARMATURE;

    private static final Map<EntityType<?>, AssetAccessor<? extends Armature>> ENTITY_TYPE_ARMATURE = new HashMap<>();

    public static void registerEntityTypeArmature(EntityType<?> entityType, AssetAccessor<? extends Armature> armature) {
        ENTITY_TYPE_ARMATURE.put(entityType, armature);
    }

    /** The armature registered for the entity's type; players use the biped one; others have none. */
    public static Armature getArmatureFor(LivingEntityPatch<?> patch) {
        AssetAccessor<? extends Armature> registered = ENTITY_TYPE_ARMATURE.get(patch.getOriginal().m_6095_());
        if (registered != null) {
            return registered.get();
        }
        return patch.getOriginal() instanceof Player ? BIPED.get() : null;
    }
}
