// Stand-in for yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/** A humanoid mob that fights with attack motions chosen by the weapon in its main hand. */
public class HumanoidMobPatch<T extends PathfinderMob> extends MobPatch<T> {
    protected final Map<CapabilityItem.WeaponCategories, Map<CapabilityItem.Styles, CombatBehaviors.Builder<HumanoidMobPatch<?>>>> weaponAttackMotions = new HashMap<>();

    public HumanoidMobPatch(Factions faction) {
        super(faction);
        setWeaponMotions();
    }

    /** Fills weaponAttackMotions; Epic Fight's own weapon motion data is not loaded here. */
    protected void setWeaponMotions() {
    }

    /** The attack motions for the main-hand weapon's category, in the common style. */
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> getHoldingItemWeaponMotionBuilder() {
        CapabilityItem capability = getHoldingItemCapability(InteractionHand.MAIN_HAND);
        Map<CapabilityItem.Styles, CombatBehaviors.Builder<HumanoidMobPatch<?>>> byStyle = weaponAttackMotions.get(capability.getWeaponCategory());
        return byStyle == null ? null : byStyle.get(CapabilityItem.Styles.COMMON);
    }
}
