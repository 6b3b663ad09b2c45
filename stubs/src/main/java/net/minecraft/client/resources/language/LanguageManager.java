// Stand-in for net.minecraft.client.resources.language.LanguageManager: only the members this mod calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    /** getSelected */
    public String m_264236_() {
        return currentCode;
    }
}
