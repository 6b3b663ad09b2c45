// Stand-in for yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.EnderDragonPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon;

import net.minecraft.world.entity.Mob;

import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

/** The ender dragon's patch. */
public class EnderDragonPatch extends MobPatch<Mob> {
    public EnderDragonPatch() {
        super(Factions.NEUTRAL);
    }
}
