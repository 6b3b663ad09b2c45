// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
