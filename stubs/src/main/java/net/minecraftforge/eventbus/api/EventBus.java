// Stand-in for Forge's event bus (net.minecraftforge.eventbus.EventBus, built there by BusBuilder): a plain implementation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /**
     * One listener. genericFilter is the X of a GenericEvent<X> parameter (null: any). A lambda added
     * without a class gets Event.class as its type; the event classes its own cast rejects are
     * remembered in rejected.
     */
    private static final class Listener {
        final Class<?> type;
        final Type genericFilter;
        final EventPriority priority;
        final boolean receiveCancelled;
        final Consumer<Event> action;
        final Object untypedLambda;
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, Type genericFilter, EventPriority priority, boolean receiveCancelled,
                Consumer<Event> action, Object untypedLambda) {
            this.type = type;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCancelled = receiveCancelled;
            this.action = action;
            this.untypedLambda = untypedLambda;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            // This scan takes the declared methods of each class up the chain and makes them
            // accessible, so private and protected @SubscribeEvent methods are registered too;
            // Forge looks only at public methods, through getMethods.
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires "
                            + params.length + " arguments. Event handler methods must require a single argument, which is an Event subtype.");
                }
                Type generic = null;
                Type declared = method.getGenericParameterTypes()[0];
                if (GenericEvent.class.isAssignableFrom(params[0]) && declared instanceof ParameterizedType parameterized) {
                    Type argument = parameterized.getActualTypeArguments()[0];
                    if (argument instanceof ParameterizedType inner) {
                        argument = inner.getRawType();
                    }
                    if (argument instanceof Class<?>) {
                        generic = argument;
                    }
                }
                method.setAccessible(true);
                Object instance = statics ? null : target;
                add(new Listener(params[0], generic, subscribe.priority(), subscribe.receiveCanceled(),
                        event -> invoke(method, instance, event), null));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(owner + " has no @SubscribeEvent methods, but register was called anyway.\n"
                    + "The event bus only recognizes listener methods that have the @SubscribeEvent annotation.");
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out a lambda's event type when the lambda is added. This stub cannot, so an
        // untyped lambda is filed under Event and first sees every posted event, and post learns
        // from failed casts which classes to skip.
        Class<?> type = typeOf(consumer);
        add(new Listener(type == null ? Event.class : type, null, EventPriority.NORMAL, false, cast(consumer),
                type == null ? consumer : null));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCancelled, cast(consumer), null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> cast(Consumer<T> consumer) {
        return (Consumer<Event>) (Consumer<?>) consumer;
    }

    /** The event type of a consumer class that names it (Consumer<X>); null for a lambda. */
    private static Class<?> typeOf(Consumer<?> consumer) {
        for (Type type : consumer.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Consumer.class
                    && parameterized.getActualTypeArguments()[0] instanceof Class<?> c) {
                return c;
            }
        }
        return null;
    }

    /** Keeps the list ordered by priority, in order of registration within one priority. */
    private synchronized void add(Listener listener) {
        int index = listeners.size();
        while (index > 0 && listeners.get(index - 1).priority.ordinal() > listener.priority.ordinal()) {
            index--;
        }
        listeners.add(index, listener);
    }

    @Override
    public boolean post(Event event) {
        Class<?> eventClass = event.getClass();
        // An exception from a listener leaves post straight away, and the listeners after it are
        // not run; Forge first hands it to the bus's exception handler, which logs it, and then
        // rethrows it.
        for (Listener listener : listeners) {
            if (!listener.type.isAssignableFrom(eventClass) || listener.rejected.contains(eventClass)) {
                continue;
            }
            if (listener.genericFilter != null
                    && !listener.genericFilter.equals(((GenericEvent<?>) event).getGenericType())) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCancelled) {
                continue;
            }
            if (listener.untypedLambda == null) {
                listener.action.accept(event);
                continue;
            }
            try {
                listener.action.accept(event);
            } catch (ClassCastException e) {
                // The lambda's own cast to its event type throws before its body runs; its frame is
                // hidden, so the top frame is this method. Anything else came from the body.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
                listener.rejected.add(eventClass);
            }
        }
        return event.isCanceled();
    }
}
