// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** There is one mod here, so one context and one mod bus. */
public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
