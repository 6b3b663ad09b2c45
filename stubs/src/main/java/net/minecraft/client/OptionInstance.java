// Stand-in for net.minecraft.client.OptionInstance: only the members this mod calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    /** get */
    public T m_231551_() {
        return value;
    }
}
