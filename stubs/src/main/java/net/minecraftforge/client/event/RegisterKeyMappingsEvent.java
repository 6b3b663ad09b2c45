// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: the mod's key mappings are added to the game's options. */
public class RegisterKeyMappingsEvent extends Event {
    private final Set<KeyMapping> registered = new LinkedHashSet<>();

    public RegisterKeyMappingsEvent(Options options) {
    }

    public void register(KeyMapping key) {
        registered.add(key);
    }

    /** What was registered (the host adds these to the options' key list). */
    public Set<KeyMapping> getKeyMappings() {
        return registered;
    }
}
