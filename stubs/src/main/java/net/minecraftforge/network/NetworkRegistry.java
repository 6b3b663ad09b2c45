// Stand-in for net.minecraftforge.network.NetworkRegistry: only the members this mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** Both ends are this JVM, so the versions always agree; the checks are kept as given. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " rejects its own version " + version);
        }
        return new SimpleChannel(name);
    }
}
