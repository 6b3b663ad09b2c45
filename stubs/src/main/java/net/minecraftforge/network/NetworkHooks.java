// Stand-in for net.minecraftforge.network.NetworkHooks: only the members this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import net.minecraft.network.Connection;
import net.minecraftforge.fml.ModList;

public class NetworkHooks {
    /** The client is this JVM, so it has exactly the mods loaded here. */
    public static ConnectionData getConnectionData(Connection connection) {
        if (connection == null) {
            return null;
        }
        return new ConnectionData(new ArrayList<>(ModList.get().getModIds()));
    }
}
