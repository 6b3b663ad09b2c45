// Stand-in for yesman.epicfight.world.entity.eventlistener.PlayerEventListener: only the members this mod calls.
package yesman.epicfight.world.entity.eventlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/** A player's listeners for Epic Fight's player events, by event type and listener id. */
public class PlayerEventListener {
    public static final class EventType<T> {
        public static final EventType<DodgeSuccessEvent> DODGE_SUCCESS_EVENT = new EventType<>();
    }

    private final Map<EventType<?>, Map<UUID, Consumer<?>>> listeners = new HashMap<>();

    /** Adds the listener, replacing one added earlier under the same id. */
    public <T> void addEventListener(EventType<T> eventType, UUID uuid, Consumer<T> listener) {
        listeners.computeIfAbsent(eventType, type -> new LinkedHashMap<>()).put(uuid, listener);
    }

    /** Hands the event to every listener of its type, in the order they were added. */
    @SuppressWarnings("unchecked")
    public <T> void triggerEvents(EventType<T> eventType, T event) {
        Map<UUID, Consumer<?>> ofType = listeners.get(eventType);
        if (ofType == null) {
            return;
        }
        for (Consumer<?> listener : new ArrayList<>(ofType.values())) {
            ((Consumer<T>) listener).accept(event);
        }
    }
}
