// Stand-in for net.minecraftforge.event.AttachCapabilitiesEvent: only the members this mod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.GenericEvent;

/** An object (ItemStack, Entity...) is being made; fired with its class as the generic type. */
public class AttachCapabilitiesEvent<T> extends GenericEvent<T> {
    private final T obj;

    public AttachCapabilitiesEvent(Class<T> type, T obj) {
        super(type);
        this.obj = obj;
    }

    public T getObject() {
        return obj;
    }
}
