// Stand-in for yesman.epicfight.client.events.engine.ControlEngine: only the members this mod calls.
package yesman.epicfight.client.events.engine;

import net.minecraft.client.KeyMapping;

public class ControlEngine {
    /** Releases the key so it no longer reads as held. */
    public static void makeUnpressed(KeyMapping keyMapping) {
        keyMapping.m_7249_(false);
    }
}
