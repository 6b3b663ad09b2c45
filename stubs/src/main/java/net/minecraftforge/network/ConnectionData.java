// Stand-in for net.minecraftforge.network.ConnectionData: only the members this mod calls.
package net.minecraftforge.network;

import com.google.common.collect.ImmutableList;
import java.util.List;

/** What the other end reported at the handshake: its mod ids. */
public class ConnectionData {
    private final ImmutableList<String> modList;

    public ConnectionData(List<String> modList) {
        this.modList = ImmutableList.copyOf(modList);
    }

    public ImmutableList<String> getModList() {
        return modList;
    }
}
