// Stand-in for net.minecraftforge.common.MinecraftForge: only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: gameplay events go here, registry and lifecycle events go to the mod bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
