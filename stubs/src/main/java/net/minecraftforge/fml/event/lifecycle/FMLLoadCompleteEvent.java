// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent: only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
