// Stand-in for Minecraft's Clearable: only the members this mod calls.
package net.minecraft.world;

import javax.annotation.Nullable;

public interface Clearable {
    /** clearContent */
    void m_6211_();

    /** tryClear: empties the object when it is a Clearable. */
    static void m_18908_(@Nullable Object object) {
        if (object instanceof Clearable clearable) {
            clearable.m_6211_();
        }
    }
}
