// Stand-in for de.anwender.mcg.network.McgNetwork: only the members this mod calls.
package de.anwender.mcg.network;

import net.minecraft.world.entity.LivingEntity;

public class McgNetwork {
    /** Sends the entity's missing parts to clients; both sides share DismembermentData here. */
    public static void sync(LivingEntity entity) {
    }
}
