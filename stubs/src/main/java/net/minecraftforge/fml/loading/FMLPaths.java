// Stand-in for net.minecraftforge.fml.loading.FMLPaths: only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Game folders; the host's game folder is run/ under the working directory. */
public enum FMLPaths {
    CONFIGDIR("run", "config");

    private final Path path;

    FMLPaths(String first, String... more) {
        this.path = Paths.get(first, more).toAbsolutePath();
    }

    /** The folder, made if missing (Forge makes them at start). */
    public Path get() {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
