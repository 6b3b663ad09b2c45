// Stand-in for Minecraft's HoverEvent: only the members this mod calls.
package net.minecraft.network.chat;

/**
 * Keeps action and value but, unlike vanilla, offers no getters.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        public static final Action<Component> SHOW_TEXT = f_130831_;

        private final String name;

        private Action(String name) {
            this.name = name;
        }
    }
}
