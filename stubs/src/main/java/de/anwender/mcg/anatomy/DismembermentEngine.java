// Stand-in for de.anwender.mcg.anatomy.DismembermentEngine: only the members this mod calls.
package de.anwender.mcg.anatomy;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class DismembermentEngine {
    /** MCG's passive severing on hits; this mod's mixin cancels it whole, so it does nothing here. */
    public static void handleDamage(LivingHurtEvent event) {
    }
}
