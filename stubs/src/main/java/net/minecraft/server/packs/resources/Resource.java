// Stand-in for Minecraft's Resource: only the members this mod calls.
// One file of a pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class Resource {
    private final Callable<InputStream> streamSupplier;

    public Resource(Callable<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        try {
            return new BufferedReader(new InputStreamReader(streamSupplier.call(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
