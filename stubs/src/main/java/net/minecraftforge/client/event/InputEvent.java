// Stand-in for net.minecraftforge.client.event.InputEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** A keyboard key is pressed (action 1), held (2) or released (0). */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }
}
