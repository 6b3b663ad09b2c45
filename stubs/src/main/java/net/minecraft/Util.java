// Stand-in for Minecraft's Util: only the members this mod calls.
package net.minecraft;

import java.io.File;
import java.util.Locale;

public class Util {
    public static OS m_137581_() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("solaris") || name.contains("sunos")) return OS.SOLARIS;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** There is no desktop to open the file in its own program: the host prints which file would open. */
        public void m_137644_(File file) {
            System.out.println("[host] open file " + file);
        }
    }
}
